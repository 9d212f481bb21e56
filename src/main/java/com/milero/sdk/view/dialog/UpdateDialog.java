package com.milero.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;

// Only the members its callers use so far; the screen is finished with its job.
public class UpdateDialog extends Dialog {
    public UpdateDialog(Activity activity) {
        super(activity);
    }

    public void initView() {
    }
}
