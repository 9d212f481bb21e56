/*
 * Builds the signed config request. It starts from the common parameter set, not the user one, and
 * adds the platform name before signing.
 */
package com.milero.sdk.params;

import android.app.Activity;

import com.milero.sdk.request.SignUtil;

import java.util.Map;

public class ConfigParamsBuilder {

    /**
     * 获取游戏配置
     */
    public static Map<String, Object> getConfigParams(Activity activity, String platformName) {
        Map<String, Object> params = SignUtil.commonParams(activity, "config");
        params.put("platform", platformName);
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}
