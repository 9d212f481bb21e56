/*
 * Static helpers for talking to the Unity side: debug logging under one tag, sending string
 * messages to one fixed receiver object, and turning any value into loggable text.
 */
package com.gardevex.commons.util;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Bridge helpers between the Android side and the Unity game.
 */
public class ToydogUtil {
    private static final String TAG = "Unity3d";
    /**
     * The Unity game object that receives every callback sent through Call.
     */
    public static final String RECEIVER = "ToydogSdk";
    public static String WX_APPID = "";
    public static int roomid = 0;

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Invokes method on the Unity receiver object with arg as its single string parameter.
     */
    public static void Call(String method, String arg) {
        // The call is logged before it is sent, so every message sent to Unity appears in the
        // debug log.
        Log("Call " + method + "(" + arg + ")");
        UnityPlayer.UnitySendMessage(RECEIVER, method, arg);
    }

    /**
     * A Throwable gives its stack trace, an array its elements, anything else String.valueOf.
     */
    public static String ToString(Object obj) {
        if (obj instanceof Throwable) {
            StringWriter writer = new StringWriter();
            ((Throwable) obj).printStackTrace(new PrintWriter(writer));
            return writer.toString();
        }
        // Only arrays of reference types match here; a primitive array such as int[] falls through
        // to String.valueOf. deepToString also expands nested arrays.
        if (obj instanceof Object[]) {
            return Arrays.deepToString((Object[]) obj);
        }
        return String.valueOf(obj);
    }
}
