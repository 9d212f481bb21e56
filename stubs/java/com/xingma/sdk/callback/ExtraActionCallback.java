// Stand-in for the channel SDK's callback (sign-in/billing/ad SDK, com.xingma.sdk).
// This is NOT the real library: only the methods the project calls.
package com.xingma.sdk.callback;

public interface ExtraActionCallback {

    void onSuccess(int state, String json);

    void onError(int state, String msg);
}
