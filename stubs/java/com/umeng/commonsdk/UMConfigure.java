// Stand-in for the Umeng analytics configuration (com.umeng.commonsdk.UMConfigure).
// This is NOT the real Umeng library: init only logs what it is given and keeps the last app
// key and channel readable for a run or a test.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String lastAppKey;
    private static String lastChannel;

    /**
     * Umeng's init starts the SDK; this one ignores context, and pushSecret is neither stored nor
     * logged.
     */
    public static synchronized void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        lastAppKey = appKey;
        lastChannel = channel;
        Log.i(TAG, "init appKey=" + appKey + ", channel=" + channel + ", deviceType=" + deviceType);
    }

    public static synchronized String getLastAppKey() {
        return lastAppKey;
    }

    public static synchronized String getLastChannel() {
        return lastChannel;
    }

    public static synchronized void clear() {
        lastAppKey = null;
        lastChannel = null;
    }
}
