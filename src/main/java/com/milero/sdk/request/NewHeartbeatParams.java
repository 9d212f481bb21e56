/*
 * Builds the signed parameters for pulling messages for the logged-in user. user_id and guid come
 * from the UserInfo object, not from AccountManager's uid getters. Callers must handle the null
 * that is returned when no user is logged in.
 */
package com.milero.sdk.request;

import android.content.Context;

import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 拉取消息的参数，没有登录用户时返回null
 */
public class NewHeartbeatParams {

    public static Map<String, Object> build(Context context) {
        UserInfo user = AccountManager.get().getUser();
        if (user == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", SdkCore.get().getAppInfo().getAppId());
        params.put("user_id", user.getUser_id());
        params.put("guid", user.getGuid());
        params.put("time", System.currentTimeMillis() / 1000 + "");
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}
