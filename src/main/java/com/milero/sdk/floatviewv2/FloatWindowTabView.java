package com.milero.sdk.floatviewv2;

import android.content.Context;
import android.widget.LinearLayout;

// Only the members its callers use so far; the screen is finished with its job.
public class FloatWindowTabView extends LinearLayout {
    public FloatWindowTabView(Context context) {
        super(context);
    }

    public void setSelect(boolean select) {
    }

    public void setText(String text) {
    }

    public void setIconName(Context context, String iconName) {
    }

    public void setHasMessage(boolean hasMessage) {
    }
}
