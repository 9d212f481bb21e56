/*
 * Converts dp to whole pixels at the view's screen density, rounding half up: 3dp at density 1.5
 * gives 5.
 */
package com.milero.sdk.util;

import android.view.View;

public class ViewUtil {

    /**
     * 按view所在屏幕的密度把dp换算成像素
     */
    public static int dpToPx(int dp, View view) {
        float density = view.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
