/*
 * Builds signed request parameters for the anti-addiction check and for the pay limit check, both
 * starting from the user parameter set.
 */
package com.milero.sdk.params;

import android.app.Activity;

import com.milero.sdk.request.SignUtil;

import java.util.Map;

/**
 * 防沉迷检查参数
 */
public class AntiAddictionParams {

    public static Map<String, Object> getCheckParams(Activity activity) {
        Map<String, Object> params = SignUtil.userParams(activity, "anti_addiction_check");
        params.put("sign", SignUtil.sign(params));
        return params;
    }

    public static Map<String, Object> getPayCheckParams(Activity activity, float amount) {
        Map<String, Object> params = SignUtil.userParams(activity, "pay_limit_check");
        // The amount is put in before signing so that the signature covers it.
        params.put("amount", amount);
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}
