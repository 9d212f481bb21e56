package com.milero.sdk.request;

import android.app.Activity;

import java.util.Map;

public class RequestParamBuilder {

    /**
     * 账号密码登录，请求体整体加密后发送
     */
    public static Map<String, Object> buildLoginParams(Activity activity, String account, String password) {
        Map<String, Object> params = SignUtil.commonParams(activity, "login");
        params.put("account", account);
        params.put("password", password);
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}
