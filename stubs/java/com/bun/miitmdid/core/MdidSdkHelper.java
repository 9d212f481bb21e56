// Stand-in for the device-id (OAID) service helper (com.bun.miitmdid).
// This is NOT the real library: InitSdk answers at once with an id derived from this device's
// ANDROID_ID (lowercase hex MD5 of it), or, when ANDROID_ID is missing, from the package name.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";

    /** Returned when the id was delivered to the listener. */
    public static final int RESULT_OK = 0;
    /** Returned when context or listener is null; nothing is delivered. */
    public static final int RESULT_BAD_ARGUMENT = -1;

    /**
     * Delivers the id to listener.OnSupport(true, supplier) before returning. Returns 0 on
     * success.
     */
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        if (context == null || listener == null) {
            Log.w(TAG, "InitSdk: context or listener is null");
            return RESULT_BAD_ARGUMENT;
        }
        final String oaid = deriveOaid(context);
        if (logEnabled) {
            Log.i(TAG, "InitSdk: oaid=" + oaid);
        }
        // This stub always reports support and hashes ANDROID_ID; the real library reads the OAID
        // from the device maker's identifier service and can report no support.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return RESULT_OK;
    }

    private static String deriveOaid(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.w(TAG, "ANDROID_ID unreadable: " + e);
        }
        if (androidId == null || androidId.isEmpty()) {
            return md5Hex("package:" + context.getPackageName());
        }
        return md5Hex(androidId);
    }

    private static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }
}
