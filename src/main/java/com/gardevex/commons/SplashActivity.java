/*
 * Splash screen built on YJSplashActivity. Nothing extra runs before the splash, and when it
 * finishes MainActivity is started and this activity finishes, so back does not return to it.
 */
package com.gardevex.commons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lib.platform.sdk.YJSplashActivity;

public class SplashActivity extends YJSplashActivity {
    @Override
    public void onSplashBefore(Context context, Bundle bundle) {

    }

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
