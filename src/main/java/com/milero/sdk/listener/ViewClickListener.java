/*
 * Click listener base that forwards a click to onViewClick only when at least one second has
 * passed since the last forwarded click.
 */
package com.milero.sdk.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：1秒内的重复点击被忽略
 */
public abstract class ViewClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starting at minus the interval lets the first click pass even when elapsedRealtime is still
     * below 1000.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Ignored clicks don't move lastClickTime: of clicks at 5000, 5600 and 6000 ms, the first
        // and the last are forwarded.
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View v);
}
