/*
 * Typed get and put helpers over one private preferences file named ppa_sdk_pref. The file is
 * opened through SdkCore's Application on every call, so SdkCore must be set up before any use.
 * Writes use apply, which updates memory at once and saves to disk in the background, so a get
 * right after a put sees the new value.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.milero.sdk.cp.SdkCore;

/**
 * SDK的本地存储，使用SdkCore.initApp传入的Application
 */
public class SharePrefUtil {
    private static final String NAME = "ppa_sdk_pref";

    private static SharedPreferences prefs() {
        return SdkCore.get().getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
