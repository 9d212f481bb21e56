/*
 * Scrolls one line of text a single time across the view, from right to left, and then calls the
 * listener. It moves the scroll position 4 pixels every 16 ms through a runnable that posts itself
 * again until the text has gone. startScroll resets offset and starts that loop.
 */
package com.milero.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯：文字从右向左滚动一遍，结束后回调CompleteListener
 */
public class MarqueeView extends TextView {
    private static final int STEP_PX = 4;
    private static final int FRAME_MS = 16;
    private CompleteListener completeListener;
    private int offset;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            int textWidth = (int) getPaint().measureText(getText().toString());
            offset += STEP_PX;
            // 从控件右边进入，直到文字完全移出左边
            scrollTo(offset - getWidth(), 0);
            // The loop ends once offset reaches the view width plus the text width. For example, a
            // 300px view with 200px of text stops after 125 steps, which is about 2 seconds.
            if (offset < getWidth() + textWidth) {
                postDelayed(this, FRAME_MS);
            } else if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    };

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    public void startScroll() {
        // Drops any pending step so that a restart never runs two loops at once.
        removeCallbacks(scrollStep);
        offset = 0;
        postDelayed(scrollStep, FRAME_MS);
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public interface CompleteListener {
        void onComplete();
    }
}
