/*
 * Phone binding dialog with bind set to false, so every step uses unbind.
 */
package com.milero.sdk.account;

import android.content.Context;

/**
 * 解绑手机号：输入已绑定的手机号和验证码
 */
public class UnbindPhoneView extends BindPhoneView {
    public UnbindPhoneView(Context context) {
        super(context, false);
    }
}
