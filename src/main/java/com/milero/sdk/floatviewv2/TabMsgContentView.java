package com.milero.sdk.floatviewv2;

import android.content.Context;
import android.widget.RelativeLayout;

// Only the members its callers use so far; the screen is finished with its job.
public class TabMsgContentView extends RelativeLayout {
    public TabMsgContentView(Context context, String title, String text, String time, String id, String type) {
        super(context);
    }
}
