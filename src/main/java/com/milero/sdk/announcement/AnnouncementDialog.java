package com.milero.sdk.announcement;

import android.app.Dialog;
import android.content.Context;

// Only the members its callers use so far; the screen is finished with its job.
public class AnnouncementDialog extends Dialog {
    public AnnouncementDialog(Context context) {
        super(context);
    }
}
