/*
 * Abstract splash screen with a black background. Its onCreate lets the subclass prepare through
 * onSplashBefore, then shows the protocol dialog from YJSdk. The subclass's onSplashFinish runs
 * only after the user agrees.
 */
package com.lib.platform.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.xingma.sdk.ui.XMSplashActivity;
import com.yp.platform.ProtocolListener;

public abstract class YJSplashActivity extends XMSplashActivity {


    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public void onLoadingFinish() {

    }


    protected abstract void onSplashBefore(Context context, Bundle savedInstanceState);

    protected abstract void onSplashFinish();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSplashBefore(this, savedInstanceState);
        YJSdk.get().showProtocolDialog(this, new ProtocolListener() {
            @Override
            public void onFinish(boolean hadAgree) {
                // If the protocol is declined, onSplashFinish is never called from here.
                if (hadAgree) {
                    onSplashFinish();
                }
            }
        });

    }
}
