// Stand-in for the channel's sign-in/billing/ad SDK entry point (com.xingma.sdk.XmSdk).
// This is NOT the real library. It lets the project's code run without the channel:
// - init always succeeds; login builds a user from this device (a per-install id kept in
//   SharedPreferences, the current time and a computed MD5 sign);
// - pay is a billing stand-in and always answers UNPAID;
// - ads "play" and finish at once; extra action 98 answers the platform flag;
// - lifecycle forwards, role reports, pay requests and ad codes are recorded in public lists
//   so a run or a test can read them; reset() clears everything for tests.
package com.xingma.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.RoleInfo;
import com.xingma.sdk.bean.User;
import com.xingma.sdk.callback.AdPalyCallback;
import com.xingma.sdk.callback.ExitCallBack;
import com.xingma.sdk.callback.ExtraActionCallback;
import com.xingma.sdk.callback.InitCallback;
import com.xingma.sdk.callback.PayCallBack;
import com.xingma.sdk.callback.UserCallBack;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class XmSdk {

    private static final String TAG = "XmSdk";
    private static final String PREFS_NAME = "xm_sdk_stand_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String META_CHANNEL = "xm_channel";
    private static final String META_PLATFORM_FLAG = "xm_platform_flag";
    private static final String DEFAULT_CHANNEL = "default";

    /** The extra action that answers the platform flag. */
    public static final int ACTION_PLATFORM_FLAG = 98;

    private static XmSdk instance;

    public static synchronized XmSdk getInstance() {
        if (instance == null) {
            instance = new XmSdk();
        }
        return instance;
    }

    /**
     * One setRoleInfo call: the event tag and the role it reported.
     */
    public static class RoleReport {
        public final String event;
        public final RoleInfo role;

        public RoleReport(String event, RoleInfo role) {
            this.event = event;
            this.role = role;
        }

        @Override
        public String toString() {
            return event + ":" + role;
        }
    }

    /** Names of the lifecycle forwards received, oldest first (e.g. "onCreate", "onResume"). */
    public final List<String> lifecycleCalls = Collections.synchronizedList(new ArrayList<String>());
    /** Every setRoleInfo call, oldest first. */
    public final List<RoleReport> roleReports = Collections.synchronizedList(new ArrayList<RoleReport>());
    /** Every PayInfo given to pay, oldest first. */
    public final List<PayInfo> payRequests = Collections.synchronizedList(new ArrayList<PayInfo>());
    /** Every ad code given to showAd, oldest first. */
    public final List<String> adCodes = Collections.synchronizedList(new ArrayList<String>());

    private volatile Context appContext;
    private UserCallBack loginCallBack;
    /** null until set; then extraAction reads the manifest meta-data. */
    private String platformFlag;

    private XmSdk() {
    }

    /**
     * Sets the platform flag that extra action 98 answers; null goes back to the manifest value.
     */
    public synchronized void setPlatformFlag(String flag) {
        this.platformFlag = flag;
    }

    /**
     * Test-only: clears the recorded calls and every setting (context, login callback, platform
     * flag).
     */
    public synchronized void reset() {
        lifecycleCalls.clear();
        roleReports.clear();
        payRequests.clear();
        adCodes.clear();
        appContext = null;
        loginCallBack = null;
        platformFlag = null;
    }

    public void onCreate(Activity activity) {
        remember(activity);
        record("onCreate");
    }

    public void init(Context context, InitCallback callback) {
        remember(context);
        Log.i(TAG, "init: channel=" + getChannel());
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The manifest meta-data "xm_channel" when present, else "default".
     */
    public String getChannel() {
        String channel = readMetaData(appContext, META_CHANNEL);
        if (channel == null || channel.isEmpty()) {
            return DEFAULT_CHANNEL;
        }
        return channel;
    }

    public synchronized void setLoginCallBack(UserCallBack callBack) {
        this.loginCallBack = callBack;
    }

    public void login(Activity activity) {
        remember(activity);
        UserCallBack callBack;
        synchronized (this) {
            callBack = loginCallBack;
        }
        if (callBack == null) {
            Log.w(TAG, "login: no login callback set");
            return;
        }
        Context context = activity != null ? activity : appContext;
        if (context == null) {
            Log.w(TAG, "login failed: no context");
            callBack.onLoginFailed("login failed: no context");
            return;
        }
        String userId = getUserId(context);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        User user = new User();
        user.setUser_id(userId);
        user.setTimestamp(timestamp);
        user.setSign(md5Hex(userId + timestamp));
        user.setSdk_flag(getChannel());
        Log.i(TAG, "login success: " + user);
        callBack.onLoginSuccess(user);
    }

    public void logout(Activity activity) {
        UserCallBack callBack;
        synchronized (this) {
            callBack = loginCallBack;
        }
        Log.i(TAG, "logout");
        if (callBack != null) {
            callBack.onLogout();
        }
    }

    /**
     * Billing stand-in: records the request and always answers unpaid.
     */
    public void pay(Activity activity, PayInfo payInfo, PayCallBack callBack) {
        payRequests.add(payInfo);
        String msg = "unpaid: billing is not part of this build";
        Log.w(TAG, "pay: " + msg + " " + payInfo);
        if (callBack != null) {
            callBack.onError(msg);
        }
    }

    public void setRoleInfo(String event, RoleInfo role) {
        roleReports.add(new RoleReport(event, role));
        Log.i(TAG, "setRoleInfo " + event + " " + role);
    }

    public void exit(Activity activity, ExitCallBack callBack) {
        Log.i(TAG, "exit: handing exit to the game");
        if (callBack != null) {
            callBack.onGameExit();
        }
    }

    public boolean hasAd() {
        return true;
    }

    /**
     * The ad "plays" and finishes at once.
     */
    public void showAd(Activity activity, String code, AdPalyCallback callback) {
        adCodes.add(code);
        Log.i(TAG, "showAd " + code + ": finished");
        if (callback != null) {
            callback.onAdFinish();
        }
    }

    /**
     * Action 98 answers {"platform_flag":"<flag>"}; other actions answer onError "unsupported".
     */
    public void extraAction(Activity activity, int action, HashMap<String, Object> params, ExtraActionCallback callback) {
        remember(activity);
        if (action == ACTION_PLATFORM_FLAG) {
            String flag = getPlatformFlag();
            String json = "{\"platform_flag\":" + JSONObject.quote(flag) + "}";
            Log.i(TAG, "extraAction " + action + ": " + json);
            if (callback != null) {
                callback.onSuccess(action, json);
            }
        } else {
            Log.w(TAG, "extraAction " + action + ": unsupported");
            if (callback != null) {
                callback.onError(action, "unsupported");
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult");
    }

    public void onStart(Activity activity) {
        record("onStart");
    }

    public void onRestart(Activity activity) {
        record("onRestart");
    }

    public void onResume(Activity activity) {
        record("onResume");
    }

    public void onPause(Activity activity) {
        record("onPause");
    }

    public void onStop(Activity activity) {
        record("onStop");
    }

    public void onDestroy(Activity activity) {
        record("onDestroy");
    }

    public void onSaveInstanceState(Bundle outState) {
        record("onSaveInstanceState");
    }

    public void onNewIntent(Intent intent) {
        record("onNewIntent");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        record("onConfigurationChanged");
    }

    private void record(String name) {
        lifecycleCalls.add(name);
        Log.d(TAG, name);
    }

    private synchronized void remember(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    private synchronized String getPlatformFlag() {
        if (platformFlag != null) {
            return platformFlag;
        }
        String flag = readMetaData(appContext, META_PLATFORM_FLAG);
        return flag != null ? flag : "";
    }

    /**
     * The per-install user id: made once from a random UUID and kept in SharedPreferences.
     */
    private static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null || userId.isEmpty()) {
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_USER_ID, userId).commit();
        }
        return userId;
    }

    /**
     * The manifest meta-data value for key as text, or null when absent or unreadable.
     */
    private static String readMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value != null ? String.valueOf(value) : null;
        } catch (Exception e) {
            Log.w(TAG, "readMetaData " + key + ": " + e);
            return null;
        }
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
