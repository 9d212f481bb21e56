/*
 * Callback pair for a network request: success with a body, or failure with a message.
 */
package com.milero.sdk.net;

/**
 * 网络请求回调
 */
public interface HttpListener {
    void onSucceed(int code, String tag, String body);

    void onFailed(int code, String msg);
}
