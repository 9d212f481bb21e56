// Stand-in for the channel SDK's application class (sign-in/billing/ad SDK, com.xingma.sdk).
// This is NOT the real library: it is a plain Application that only logs its creation.
package com.xingma.sdk;

import android.app.Application;
import android.util.Log;

public class XMApplication extends Application {

    private static final String TAG = "XMApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }
}
