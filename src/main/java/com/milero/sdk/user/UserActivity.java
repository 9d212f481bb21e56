package com.milero.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.milero.sdk.login.UserViewType;

// Only the members its callers use so far; the screen is finished with its job.
public class UserActivity extends Activity {
    public static Intent createIntent(Context context, UserViewType type) {
        return new Intent(context, UserActivity.class).putExtra("view_type", type.name());
    }
}
