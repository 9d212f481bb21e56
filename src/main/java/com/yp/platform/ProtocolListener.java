/*
 * Callback interface reporting, through one boolean, whether the user agreed.
 */
package com.yp.platform;

/**
 * 用户协议弹框结束
 */
public interface ProtocolListener {
    void onFinish(boolean hadAgree);
}
