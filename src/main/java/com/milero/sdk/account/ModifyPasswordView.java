package com.milero.sdk.account;

import android.content.Context;

// Only the members its callers use so far; the screen is finished with its job.
public class ModifyPasswordView {
    public ModifyPasswordView(Context context) {
    }
}
