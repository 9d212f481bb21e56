package com.milero.sdk.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

// Only the members its callers use so far; the screen is finished with its job.
public class MyFloatView extends ImageView {
    public MyFloatView(Activity activity, int x, int y, View.OnClickListener listener) {
        super(activity);
    }

    public void addToWindow() {
    }

    public void show() {
    }

    public void hide() {
    }

    public void remove() {
    }

    public void showTips(boolean show) {
    }
}
