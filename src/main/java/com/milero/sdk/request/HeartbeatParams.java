/*
 * Holds one message report (code, content, msgId) and turns it into a signed request map. build
 * reads the app id from SdkCore and the user from AccountManager, stamps the time in seconds, and
 * signs last. A null content or msgId stays in the map but is skipped by SignUtil.sign.
 */
package com.milero.sdk.request;

import android.content.Context;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息上报参数：code为上报类型（1002已读、1003使用优惠券、1004已收到、1005点击链接）
 */
public class HeartbeatParams {
    public int code;
    public String content;
    public String msgId;

    public Map<String, Object> build(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", SdkCore.get().getAppInfo().getAppId());
        params.put("user_id", AccountManager.get().getUid());
        params.put("guid", AccountManager.get().getGuid());
        params.put("code", code);
        params.put("content", content);
        params.put("msg_id", msgId);
        // Whole seconds as text: 1700000123456 ms becomes "1700000123".
        params.put("time", System.currentTimeMillis() / 1000 + "");
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}
