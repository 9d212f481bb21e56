/*
 * Builds the signed customer work-order map on top of userParams with apitype "work_order".
 * connectInfo is sent under the key "contact". Any null text field stays in the map but is left
 * out of the signature.
 */
package com.milero.sdk.request;

import android.app.Activity;


import java.util.Map;

/**
 * 客服工单参数
 */
public class WorkOrderParams {

    public static Map<String, Object> build(Activity activity, String account, int orderType, String connectInfo,
                                            String phone, String email, String content) {
        Map<String, Object> params = SignUtil.userParams(activity, "work_order");
        params.put("account", account);
        params.put("order_type", orderType);
        params.put("contact", connectInfo);
        params.put("phone", phone);
        params.put("email", email);
        params.put("content", content);
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}
