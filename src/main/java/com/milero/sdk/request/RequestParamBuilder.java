/*
 * Builds the signed account-and-password login map. It starts from SignUtil.commonParams rather
 * than userParams, so no user_id is sent.
 */
package com.milero.sdk.request;

import android.app.Activity;

import java.util.Map;

public class RequestParamBuilder {

    /**
     * 账号密码登录的参数，带签名；请求体由ApiClient加密
     */
    public static Map<String, Object> buildLoginParams(Activity activity, String account, String password) {
        Map<String, Object> params = SignUtil.commonParams(activity, "login");
        params.put("account", account);
        params.put("password", password);
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}
