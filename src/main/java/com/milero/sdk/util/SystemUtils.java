/*
 * Reads the screen size in pixels from the activity's current display metrics.
 */
package com.milero.sdk.util;

import android.app.Activity;

public class SystemUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
