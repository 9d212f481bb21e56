// Stand-in for the Umeng analytics configuration (com.umeng.commonsdk.UMConfigure).
// This is NOT the real Umeng library: init only records and logs what it is given, and the
// last app key and channel stay readable for a run or a test.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String lastAppKey;
    private static String lastChannel;
    private static int lastDeviceType;
    private static String lastPushSecret;
    private static int initCount;

    public static synchronized void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        lastAppKey = appKey;
        lastChannel = channel;
        lastDeviceType = deviceType;
        lastPushSecret = pushSecret;
        initCount++;
        Log.i(TAG, "init appKey=" + appKey + ", channel=" + channel + ", deviceType=" + deviceType);
    }

    public static synchronized String getLastAppKey() {
        return lastAppKey;
    }

    public static synchronized String getLastChannel() {
        return lastChannel;
    }

    public static synchronized int getLastDeviceType() {
        return lastDeviceType;
    }

    public static synchronized String getLastPushSecret() {
        return lastPushSecret;
    }

    /** How many times init has been called since the last clear(). */
    public static synchronized int getInitCount() {
        return initCount;
    }

    public static synchronized void clear() {
        lastAppKey = null;
        lastChannel = null;
        lastDeviceType = 0;
        lastPushSecret = null;
        initCount = 0;
    }
}
