/*
 * Application subclass that hands itself to YJSdk.initApp after the parent's onCreate.
 */
package com.lib.platform.sdk;

import com.xingma.sdk.XMApplication;

public class YJApplication extends XMApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        YJSdk.get().initApp(this);
    }

}
