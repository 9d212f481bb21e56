/*
 * Thin wrappers over android.util.Log under one fixed tag; i also fills "{}" slots in order.
 */
package com.milero.sdk.util;

import android.util.Log;

/**
 * SDK日志
 */
public class LogUtil {
    private static final String TAG = "MileroSdk";

    public static void d(String msg) {
        // String.valueOf writes a null message as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * 依次用参数替换消息里的 {}，例如 i("retry {}", 2) 输出 "retry 2"
     */
    public static void i(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int slot = format.indexOf("{}", from);
            // Arguments beyond the available slots are dropped, and unfilled slots stay as literal
            // "{}": i("{} of {}", 3) logs "3 of {}".
            if (slot < 0) {
                break;
            }
            sb.append(format, from, slot).append(arg);
            from = slot + 2;
        }
        sb.append(format.substring(from));
        Log.i(TAG, sb.toString());
    }

    /**
     * 带调用位置的调试日志
     */
    public static void dwithLine(String msg) {
        // Index 0 is this method's own frame, so index 1 is the caller whose file and line are
        // logged.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + msg);
    }
}
