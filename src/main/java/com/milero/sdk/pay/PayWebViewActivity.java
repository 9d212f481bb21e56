package com.milero.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// Only the members its callers use so far; the screen is finished with its job.
public class PayWebViewActivity extends Activity {
    public static Intent createIntent(Context context, String url, String title) {
        return new Intent(context, PayWebViewActivity.class).putExtra("url", url).putExtra("title", title);
    }
}
