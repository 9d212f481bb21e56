/*
 * A floating button added straight onto an activity's decor view. Clicking it runs the given
 * listener or, when there is none, opens the float window for that activity. addToWindow places it
 * once, and show and hide toggle its visibility without detaching it. remove detaches it so that a
 * later addToWindow can place it again, and showTips toggles the red dot inside the inflated
 * layout.
 */
package com.milero.sdk.floatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.milero.sdk.floatwindow.FloatWindowManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ViewUtil;

/**
 * 悬浮球：挂在游戏Activity的DecorView上，点击打开悬浮窗，有未读消息时显示红点
 */
public class MyFloatView extends FrameLayout {
    private final Activity activity;
    /**
     * Left margin in pixels, used by addToWindow.
     */
    private final int x;
    /**
     * Vertical centre in pixels; addToWindow subtracts half the button size from it to get the top
     * margin.
     */
    private final int y;
    private final View dotView;

    /**
     * @param listener 点击回调，为null时点击打开悬浮窗
     */
    public MyFloatView(final Activity activity, int x, int y, final View.OnClickListener listener) {
        super(activity);
        this.activity = activity;
        this.x = x;
        this.y = y;
        View content = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "ppa_floatview_button"), this, false);
        addView(content);
        dotView = content.findViewById(ResourceUtil.getId(activity, "ppa_float_dot"));
        // The listener is captured at construction and cannot be swapped later; a null listener
        // falls back to opening the float window.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    FloatWindowManager.showFloatWindow(MyFloatView.this.activity, true);
                }
            }
        });
    }

    /**
     * 加到游戏窗口上，已经在窗口上时不重复添加
     */
    public void addToWindow() {
        if (getParent() != null) {
            return;
        }
        // Example: at a density of 3 the size is 144 px, so y = 50 gives 50 - 72 = -22, which is
        // clamped to a top margin of 0.
        int size = ViewUtil.dpToPx(48, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = x;
        lp.topMargin = Math.max(0, y - size / 2);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Raises the button above views added to the decor view after it.
        bringToFront();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void remove() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void showTips(boolean show) {
        dotView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
