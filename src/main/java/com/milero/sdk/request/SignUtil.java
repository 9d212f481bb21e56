/*
 * Assembles the shared request fields and computes the request signature. Callers take
 * commonParams or userParams, add their own fields, then store the result of sign under "sign".
 * sign reads the app key from SdkCore's AppInfo.
 */
package com.milero.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求签名
 */
public class SignUtil {

    /**
     * 除sign外的参数按key升序拼成 k1=v1&k2=v2&，末尾加上 key=gamekey，取md5。
     * 值为null的参数不参与签名。
     */
    public static String sign(Map<String, Object> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Sorting by String order makes the text independent of HashMap order. For {time=100,
        // app_id=7, apitype=pay} the text is "apitype=pay&app_id=7&time=100&key=" followed by the
        // app key, since "api" sorts before "app".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            // An existing "sign" entry never feeds into a new signature. A null value drops its
            // key entirely, so a null field and an absent field give the same signature.
            if ("sign".equals(key) || value == null) {
                continue;
            }
            sb.append(key).append("=").append(value).append("&");
        }
        // The key pair follows the last "&" directly and has no trailing separator.
        sb.append("key=").append(SdkCore.get().getAppInfo().getAppKey());
        return MD5.md5sum(sb.toString());
    }

    /**
     * 公共参数：app_id、time、device，ext不为空时也带上
     */
    public static void addCommonParams(Map<String, Object> params, Context context, String time, String ext) {
        params.put("app_id", SdkCore.get().getAppInfo().getAppId());
        params.put("time", time);
        params.put("device", DeviceUtil.getUniqueIDFromFile());
        // An empty or null ext is not added, so it never appears in the signed text.
        if (!TextUtils.isEmpty(ext)) {
            params.put("ext", ext);
        }
    }

    /**
     * 请求参数：公共参数和apitype，业务参数由调用方补充后再签名
     */
    public static Map<String, Object> commonParams(Context context, String apitype) {
        Map<String, Object> params = new HashMap<>();
        // commonParams always passes "" as ext, so maps built here never carry "ext".
        addCommonParams(params, context, System.currentTimeMillis() / 1000 + "", "");
        params.put("apitype", apitype);
        return params;
    }

    /**
     * 当前用户的请求：commonParams再加上user_id
     */
    public static Map<String, Object> userParams(Context context, String apitype) {
        Map<String, Object> params = commonParams(context, apitype);
        // user_id is whatever AccountManager reports at the moment of the call.
        params.put("user_id", AccountManager.get().getUid());
        return params;
    }
}
