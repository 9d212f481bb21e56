// Stand-in for the channel SDK's splash activity (sign-in/billing/ad SDK, com.xingma.sdk).
// This is NOT the real library: it shows a plain full-screen view in getBackgroundColor() and
// then reports that loading has finished.
package com.xingma.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class XMSplashActivity extends Activity {

    private static final String TAG = "XMSplashActivity";

    public abstract int getBackgroundColor();

    public abstract void onLoadingFinish();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getBackgroundColor());
        setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i(TAG, "onCreate: splash shown, loading finished");
        onLoadingFinish();
    }
}
