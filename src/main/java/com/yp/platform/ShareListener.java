/*
 * Callback interface reporting a share attempt's outcome as code and message.
 */
package com.yp.platform;

/**
 * 分享结果，code 0 为成功
 */
public interface ShareListener {
    void onComplete(int code, String msg);
}
