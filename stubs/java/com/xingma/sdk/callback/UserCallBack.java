// Stand-in for the channel SDK's callback (sign-in/billing/ad SDK, com.xingma.sdk).
// This is NOT the real library: only the methods the project calls.
package com.xingma.sdk.callback;

import com.xingma.sdk.bean.User;

public interface UserCallBack {

    void onLoginFailed(String msg);

    void onLoginSuccess(User user);

    void onLogout();
}
