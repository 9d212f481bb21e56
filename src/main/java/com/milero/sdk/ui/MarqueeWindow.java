/*
 * Shows a one-shot scrolling text strip across the top of an activity. show inflates the marquee
 * layout, starts MarqueeView scrolling, and adds the layout through the activity's window manager
 * as a panel attached to the activity's window token. When the view reports completion, the layout
 * is removed at once. createLayoutParams builds the window parameters, and adjustFlags supplies
 * their flags.
 */
package com.milero.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.MarqueeView;

/**
 * 跑马灯窗口管理类
 */
public class MarqueeWindow {
    public static MarqueeWindow instance;
    /**
     * The completion listener uses this field to remove the view, and each show call replaces it.
     */
    public WindowManager windowManager;

    public static MarqueeWindow getInstance() {
        synchronized (MarqueeWindow.class) {
            if (instance == null) {
                instance = new MarqueeWindow();
            }
        }
        return instance;
    }

    // 清除部分焦点与触摸相关的标志后，加上跑马灯窗口所需的标志
    public final int adjustFlags(int flags) {
        // AND binds tighter than OR, so this returns the input with the first seven bits cleared,
        // ORed with the last seven. As a result NOT_TOUCHABLE, NOT_FOCUSABLE and
        // IGNORE_CHEEK_PRESSES always end up cleared, and the other four cleared bits are set
        // again.
        return ~(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) & flags
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;
    }

    public WindowManager.LayoutParams createLayoutParams(IBinder windowToken) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.TOP;

        lp.flags = adjustFlags(lp.flags);

        // A panel window must sit on top of an existing application window, which is why the
        // activity's token is set below.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        // Attach to the activity's window
        lp.token = windowToken;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        lp.windowAnimations = -1;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width, content height and top gravity together make a strip along the top edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        return lp;
    }

    /**
     * 显示跑马灯
     *
     * @param activity 活动
     * @param text     文本
     */
    public void show(final Activity activity, String text) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The decor view's application window token names the activity window the panel attaches
        // to, so that window must already be attached when show runs.
        final WindowManager.LayoutParams layoutParams = createLayoutParams(activity.getWindow().getDecorView().getApplicationWindowToken());
        LayoutInflater inflater = LayoutInflater.from(activity);
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId(activity, "ppa_marquee_view"), null);
        MarqueeView marqueeView = (MarqueeView) layout.findViewById(ResourceUtil.getId(activity, "title"));
        marqueeView.setText(text);
        marqueeView.startScroll();
        // The listener is set before addView, and on completion removeViewImmediate detaches the
        // layout synchronously through the windowManager field.
        marqueeView.setCompleteListener(new MarqueeView.CompleteListener() {
            @Override
            public void onComplete() {
                windowManager.removeViewImmediate(layout);
            }
        });
        windowManager.addView(layout, layoutParams);
    }
}
