/*
 * Turns one checkout into a signed request map, built on SignUtil.userParams with apitype "pay".
 * The caller's arguments are mapped onto the server's keys, for example cpOrderId to game_order_id
 * and packageDiscount to pkg_discount. Signing happens only after every field is in place, so any
 * key added afterwards falls outside the signature.
 */
package com.milero.sdk.request;

import android.app.Activity;


import java.util.Map;

/**
 * 收银台支付参数。payType 5支付宝 6微信 9平台币；payExtend为平台币支付的密码摘要，其它方式为空
 */
public class PayParams {

    public static Map<String, Object> build(Activity activity, float amount, String cpOrderId, String productName,
                                            int payType, String serverId, String serverName, String roleId,
                                            String roleName, int roleLevel, String extend, String payExtend,
                                            int packageDiscount, String couponId) {
        Map<String, Object> params = SignUtil.userParams(activity, "pay");
        // The float is stored boxed, so the signed text uses Float.toString: 6.0f signs as
        // "amount=6.0".
        params.put("amount", amount);
        params.put("game_order_id", cpOrderId);
        params.put("product_name", productName);
        params.put("pay_type", payType);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        params.put("extend", extend);
        // A null payExtend or couponId stays in the map but is left out of the signature.
        params.put("pay_extend", payExtend);
        params.put("pkg_discount", packageDiscount);
        params.put("coupon_id", couponId);
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}
