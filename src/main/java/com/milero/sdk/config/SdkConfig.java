/*
 * Keeps two global float-window settings and fetches them from the server through a signed
 * msg_config request. Until the reply arrives, or if it fails, the defaults stay: activity off and
 * the default strategy background resource name.
 */
package com.milero.sdk.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.util.LogUtil;

import java.util.Map;

/**
 * 悬浮窗的活动与攻略配置
 */
public class SdkConfig {
    public static boolean activityEnabled = false;
    public static String strategyBackground = "ppa_strategy_bg";

    /**
     * 初始化成功后向服务端获取：activity 为1时显示活动入口，strategy_bg 为攻略背景图的资源名
     */
    public static void requestMsgConfig() {
        Map<String, Object> params = SignUtil.commonParams(SdkCore.get().getApp(), "msg_config");
        // The sign is computed over the common params before it is added, so it does not cover
        // itself.
        params.put("sign", SignUtil.sign(params));
        ApiHelper.postDefault(params, new HttpListener() {
            @Override
            public void onSucceed(int code, String tag, String body) {
                JSONObject result = JSON.parseObject(body);
                // A reply applies only with ret 0 and a data object. A missing strategy_bg keeps
                // the current background, and a missing activity reads as 0, turning activity off.
                if (result.getIntValue("ret") == 0 && result.getJSONObject("data") != null) {
                    JSONObject data = result.getJSONObject("data");
                    activityEnabled = data.getIntValue("activity") == 1;
                    if (data.getString("strategy_bg") != null) {
                        strategyBackground = data.getString("strategy_bg");
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("获取消息配置失败");
            }
        });
    }
}
