/*
 * Callbacks through which the game receives the results of init, login, logout, order creation,
 * payment, ad reward and quit, each with an SDKCode.
 */
package com.milero.sdk.cp.listener;

import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.SDKCode;

/**
 * 游戏接收SDK结果的回调
 */
public interface SdkListener {
    void onInit(SDKCode code);

    void onLogin(SDKCode code, LoginInfo info);

    void onLogout(SDKCode code);

    void onCreateOrder(SDKCode code, String orderId);

    void onPay(SDKCode code, String msg);

    void onAdReward(SDKCode code, String msg);

    void onQuit(SDKCode code, String msg);
}
