/*
 * Base for channel adapters. The game calls its lifecycle and account methods, which mostly
 * forward to the SdkCore singleton, while subclasses override empty hooks such as login and pay to
 * drive their channel's own SDK. onCreate must run first, because it stores the activity in
 * mContext and registers the game's listener, and later server posts cast mContext to Activity.
 * Channel login and order creation are signed posts to the SDK server. An order's outcome goes
 * first to the game's listener and then to the abstract requestOrderResult.
 */
package com.yp.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SDKCode;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.listener.SdkListener;
import com.milero.sdk.floatwindow.OrientationUtil;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.request.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道适配的基类：把游戏的调用交给SdkCore，渠道子类在钩子里接入自己的SDK
 */
public abstract class PlatformBaseSdk {
    private static final String TAG = "PlatformBaseSdk";
    /**
     * Static and only incremented, so each order request in the process gets a distinct id: "1",
     * "2", "3" and so on.
     */
    private static int requestCount = 0;

    /**
     * 游戏主Activity
     */
    protected Context mContext;
    /**
     * 下单中的订单，key为requestId
     */
    protected Map<String, Payinfo> requestPayData = new HashMap<>();

    public void initApp(Context context) {
        SdkCore.get().initApp(context);
    }

    /**
     * Stores the activity for later casts and gives SdkCore the listener before calling its
     * onCreate with this adapter.
     */
    public void onCreate(Activity activity, Bundle bundle, SdkListener listener) {
        mContext = activity;
        SdkCore.get().setYPSdkListener(listener);
        SdkCore.get().onCreate(activity, this);
    }

    /**
     * 渠道初始化成功后初始化SDK
     */
    public void startInitSdk(Activity activity) {
        // Passes true for landscape, since it negates the portrait check; the last argument is
        // always empty here.
        SdkCore.get().initSdk(activity, !OrientationUtil.isPortrait(activity), "");
    }

    /**
     * 用渠道登录凭证换取SDK的用户与session
     */
    public void loginToYP(Map<String, Object> params, HttpListener listener) {
        // Writes into the caller's map, which is therefore changed. Time is in whole seconds, so
        // 1700000000123 ms becomes "1700000000".
        params.put("apitype", "platform_login");
        params.put("app_id", SdkCore.get().getAppInfo().getAppId());
        params.put("platform_id", getPlatformId());
        params.put("time", System.currentTimeMillis() / 1000 + "");
        // The signature is computed after every other field is in place, so it covers all of them;
        // a field added after this line would go unsigned.
        params.put("sign", SignUtil.sign(params));
        // Relies on mContext having been set by onCreate.
        ApiHelper.postWithDialog((Activity) mContext, params, "", listener);
    }

    /**
     * 向SDK服务端下单，结果通过onCreateOrder告诉游戏，再交给requestOrderResult调起渠道支付
     */
    public void requestOrderFromYP(final Payinfo payinfo, Map<String, Object> params) {
        // Pre-increment makes the first id "1". The payinfo stays stored under this id unless the
        // order fails, so on success a subclass can look it up by requestId in requestOrderResult.
        final String requestId = String.valueOf(++requestCount);
        requestPayData.put(requestId, payinfo);
        AppInfo appInfo = SdkCore.get().getAppInfo();
        params.put("apitype", "create_order");
        params.put("app_id", appInfo.getAppId());
        params.put("user_id", AccountManager.get().getUid());
        params.put("platform_id", getPlatformId());
        params.put("amount", payinfo.getAmount());
        params.put("game_order_id", payinfo.getCpOrderId());
        params.put("product_id", payinfo.getProductId());
        params.put("product_name", payinfo.getProductName());
        params.put("server_id", payinfo.getServerId());
        params.put("role_id", payinfo.getRoleId());
        params.put("extend", payinfo.getExtend());
        params.put("time", System.currentTimeMillis() / 1000 + "");
        params.put("sign", SignUtil.sign(params));
        ApiHelper.postWithDialog((Activity) mContext, params, "", new HttpListener() {
            @Override
            public void onSucceed(int code, String tag, String body) {
                // A ret of 0 marks success. The game receives out_trade_no first, and then the
                // subclass receives the same number together with the whole data object.
                JSONObject result = JSON.parseObject(body);
                SdkListener listener = SdkCore.get().getYPSdkListener();
                if (result.getIntValue("ret") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    String outTradeNo = data.getString("out_trade_no");
                    if (listener != null) {
                        listener.onCreateOrder(SDKCode.CODE_SUCCESS, outTradeNo);
                    }
                    requestOrderResult(requestId, outTradeNo, data);
                } else {
                    // On a server refusal the entry is removed. The game gets the server's msg,
                    // and the subclass gets requestId "-1", an empty trade number and the full
                    // response.
                    requestPayData.remove(requestId);
                    if (listener != null) {
                        listener.onCreateOrder(SDKCode.CODE_FAIL, result.getString("msg"));
                    }
                    requestOrderResult("-1", "", result);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A network failure takes the same path but passes null as rs, so rs can be null
                // in requestOrderResult.
                requestPayData.remove(requestId);
                SdkListener listener = SdkCore.get().getYPSdkListener();
                if (listener != null) {
                    listener.onCreateOrder(SDKCode.CODE_FAIL, msg);
                }
                requestOrderResult("-1", "", null);
            }
        });
    }

    /**
     * Called after every order attempt; a requestId of "-1" marks a failed one.
     */
    protected abstract void requestOrderResult(String requestId, String out_trade_no, JSONObject rs);

    protected abstract void handleMainThreadCallBack(int what, String msg);

    public abstract String getPlatformVersion();

    public abstract String getPlatformId();

    public abstract String getPlatformPayType();

    public abstract String getPlatformName();

    public abstract boolean isFanchenmi();

    /**
     * 服务端配置的值，没有时返回""
     */
    public String getConfig(String key) {
        // A number stored as 5 comes back as "5", because the value goes through String.valueOf.
        AppInfo appInfo = SdkCore.get().getAppInfo();
        if (appInfo == null || appInfo.getAppConfigInfo() == null || appInfo.getAppConfigInfo().getConfig() == null) {
            return "";
        }
        Object value = appInfo.getAppConfigInfo().getConfig().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Prefixes every line with the channel's name in brackets, under the tag PlatformBaseSdk.
     */
    public void log(String msg) {
        Log.d(TAG, "[" + getPlatformName() + "] " + msg);
    }

    public void onStart(Activity activity) {
        SdkCore.get().onStart();
    }

    /**
     * Restart, saved state and configuration changes reach nothing in SdkCore unless a subclass
     * overrides them.
     */
    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
        SdkCore.get().onResume();
    }

    public void onPause(Activity activity) {
        SdkCore.get().onPause();
    }

    public void onStop(Activity activity) {
        SdkCore.get().onStop();
    }

    public void onDestroy(Activity activity) {
        SdkCore.get().onDestroy();
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SdkCore.get().onNewIntent(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkCore.get().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkCore.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void enterGame(RoleInfo info) {
        SdkCore.get().setRole(info);
    }

    public void roleUpgrade(int level) {
        SdkCore.get().updateRoleLevel(level);
    }

    /**
     * Only clears SdkCore's login flag here.
     */
    public void logout() {
        SdkCore.get().setLogin(false);
    }

    /**
     * 渠道没有自己的退出界面时由SDK弹出
     */
    public boolean hadQuitUI() {
        return false;
    }

    public void quit() {
        SdkCore.get().quit((Activity) mContext);
    }

    public void showProtocolDialog(Activity activity, ProtocolListener listener) {
        SdkCore.get().showProtocolDialog(activity, listener);
    }

    /**
     * login, pay, share and the other empty hooks do nothing unless a subclass overrides them.
     */
    public void login() {
    }

    public void pay(Payinfo payinfo) {
    }

    public void share(Activity activity, String title, String contents, ShareListener listener) {
    }

    public void isShowShareBtn(Activity activity, NeedShareListener listener) {
    }

    public void adReward() {
    }

    public void roleCreate(RoleInfo roleInfo) {
    }

    public void onDispatchTouchEvent(MotionEvent event) {
    }
}
