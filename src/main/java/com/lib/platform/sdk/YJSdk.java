/*
 * Adapts XmSdk to the PlatformBaseSdk contract. It forwards activity lifecycle calls, runs init
 * and login, turns platform orders into XmSdk payments, and reports role events, sharing and
 * rewarded ads through the SdkListener held by SdkCore. Login runs from XmSdk.login through the
 * UserCallBack registered in onCreate to loginyp, which verifies the user through loginToYP and
 * reports onLogin. Payment runs from pay through requestOrderFromYP to requestOrderResult, which
 * builds the XmSdk PayInfo. The shared fields lcUid (set at login) and mRoleinfo (set by
 * enterGame) gate and fill later reports, and the login, pay, quit, logout and ad calls cast the
 * inherited mContext to Activity.
 */
package com.lib.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SDKCode;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.listener.SdkListener;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.util.ToastUtil;
import com.taptapshare.TapTapShareBuilder;
import com.xingma.sdk.XmSdk;
import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.User;
import com.xingma.sdk.callback.AdPalyCallback;
import com.xingma.sdk.callback.ExitCallBack;
import com.xingma.sdk.callback.ExtraActionCallback;
import com.xingma.sdk.callback.InitCallback;
import com.xingma.sdk.callback.PayCallBack;
import com.xingma.sdk.callback.UserCallBack;
import com.yp.platform.NeedShareListener;
import com.yp.platform.PlatformBaseSdk;
import com.yp.platform.ShareListener;

import java.util.HashMap;
import java.util.Map;

public class YJSdk extends PlatformBaseSdk {

    private final String TAG = "YJSdk";
    private static YJSdk instance;

    /**
     * Creates the shared instance on the first call and returns it afterwards; YJApplication and
     * YJSplashActivity both reach the SDK through this method.
     */
    public static YJSdk get() {

        if (instance == null) {
            synchronized (YJSdk.class) {
                instance = new YJSdk();
            }
        }
        return instance;
    }

    @Override
    public void onCreate(final Activity context, Bundle bundle, SdkListener listener) {
        super.onCreate(context, bundle, listener);
        XmSdk.getInstance().onCreate(context);

        log("初始化lechen");

        // An init failure is reported to the listener as CODE_FAIL. On success, startInitSdk from
        // the base class takes over, so the base init begins only after XmSdk has reported
        // success.
        XmSdk.getInstance().init(context, new InitCallback() {

            @Override
            public void onError(String msg) {
                log("初始化失败：" + msg);
                SdkListener ypSdkListener = SdkCore.get().getYPSdkListener();
                if (ypSdkListener != null) {
                    ypSdkListener.onInit(SDKCode.CODE_FAIL);
                }
            }

            @Override
            public void onSuccess() {
                XmSdk.getInstance().getChannel();
                startInitSdk(context);
            }
        });


        // Results of login() reach loginyp only through this callback, so onCreate has to run
        // before login(). A success passes the XmSdk uid, sign and timestamp on for server
        // verification.
        UserCallBack userCallBack = new UserCallBack() {
            @Override
            public void onLoginFailed(String msg) {
                log("登录失败:" + msg);
            }

            @Override
            public void onLoginSuccess(User user) {

                String uid = user.getUser_id();
                String sign = user.getSign();
                String timestamp = user.getTimestamp();
                user.getSdk_flag();
                loginyp(uid, sign, timestamp);
            }

            @Override
            public void onLogout() {
                // A logout from XmSdk is passed on as CODE_SUCCESS without touching the login flag
                // or lcUid.
                SdkListener ypSdkListener = SdkCore.get().getYPSdkListener();
                if (ypSdkListener != null) {
                    ypSdkListener.onLogout(SDKCode.CODE_SUCCESS);
                }
            }
        };
        XmSdk.getInstance().setLoginCallBack(userCallBack);
    }

    /**
     * Set from the XmSdk user before the server check, so it stays filled even if the server
     * rejects the login. enterGame reports roles only while it is non-empty and uses it as the
     * fallback role id.
     */
    private String lcUid = "";

    private void loginyp(String uid, String sign, String timestamp) {
        this.lcUid = uid;
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("lc_timestamp", timestamp);
        map.put("lc_sign", sign);
        // loginToYP comes from the base class; its HttpListener reports the HTTP outcome, and only
        // onSucceed reads the body.
        loginToYP(map, new HttpListener() {
            @Override
            public void onSucceed(int what, String responseCode, String responseBody) {
                Log.i(TAG, "onSucceed: " + responseBody);
                // Only ret 0 sets the login flag, stores the user and reports onLogin as a
                // success; any other ret clears the flag and reports CODE_FAIL.
                JSONObject res = JSONObject.parseObject(responseBody);
                SdkCore.get().setLogin(res.getInteger("ret") == 0);
                SdkListener ypSdkListener = SdkCore.get().getYPSdkListener();
                if (res.getInteger("ret") == 0) {
                    JSONObject data = res.getJSONObject("data");

                    // The data object is serialized back to text and parsed as UserInfo. Its user
                    // id and session id become the LoginInfo handed to the listener.
                    UserInfo userInfo = JSONObject.parseObject(data.toJSONString(), UserInfo.class);
                    AccountManager.get().setUser(userInfo);
                    if (ypSdkListener != null)
                        ypSdkListener.onLogin(SDKCode.CODE_SUCCESS, new LoginInfo(userInfo.getUser_id(), userInfo.getSession_id()));
                } else if (ypSdkListener != null) {
                    ypSdkListener.onLogin(SDKCode.CODE_FAIL, null);
                }
            }

            @Override
            public void onFailed(int what, String responseCode) {
                Log.i(TAG, "onFailed: " + responseCode);
                // A transport failure clears the login flag but sends no onLogin to the listener.
                SdkCore.get().setLogin(false);
            }
        });
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // The base class handles the result first and XmSdk afterwards; onStart through
        // onNewIntent and onConfigurationChanged keep the same order.
        XmSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Here the order is reversed: XmSdk sees the permission result before the base class.
        XmSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void handleMainThreadCallBack(int what, String msg) {

    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        XmSdk.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        XmSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        XmSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        XmSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        XmSdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        XmSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        super.onSaveInstanceState(activity, outState);
        XmSdk.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        XmSdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void login() {
        super.login();
        // The inherited mContext must be an Activity, or this cast throws ClassCastException.
        // Login results come back through the UserCallBack registered in onCreate.
        XmSdk.getInstance().login((Activity) mContext);
    }

    @Override
    protected void requestOrderResult(String requestId, String out_trade_no, JSONObject rs) {
        // A requestId of "-1" marks a failed order and is only logged. Any other id must match a
        // Payinfo held in the inherited requestPayData.
        if ("-1".equals(requestId)) {
            Log.i(TAG, "requestOrderResult: 创建订单失败");
        } else {
            if (requestPayData.containsKey(requestId)) {
                Payinfo pending = requestPayData.get(requestId);
                PayInfo payInfo = new PayInfo();
                // The amount is multiplied by 100 and truncated to int, so 6.5 becomes 650 and any
                // fraction below a hundredth is dropped.
                payInfo.setAmount((int) (100 * pending.getAmount()));
                payInfo.setProductId(pending.getProductId());
                payInfo.setProductName(pending.getProductName());

                // The order is sent as a single item whose description repeats the product name.
                payInfo.setCount(1);
                payInfo.setProductDesc(pending.getProductName());
                // Extra info joins the app id and the server order number with a comma; for
                // example, app id 12 and order A1 give "12,A1".
                payInfo.setExtraInfo(String.format("%s,%s",
                        SdkCore.get().getAppInfo().getAppId(), out_trade_no));


                com.xingma.sdk.bean.RoleInfo role = new com.xingma.sdk.bean.RoleInfo();
                role.setRoleId(pending.getRoleId());
                role.setRoleName(pending.getRoleName());
                role.setRoleLevel(pending.getRoleLevel());
                role.setZoneId(pending.getServerId());
                role.setZoneName(pending.getServerName());
                role.setBalance(0);
                // The VIP level and creation time come from the last stored enterGame role;
                // without one they are left unset on this role.
                if (mRoleinfo != null) {
                    role.setVip(getIntegerVal(mRoleinfo.getVipLevel()));
                    role.setCreateTime(mRoleinfo.getRoleCreateTime());
                }
                role.setPartyName("");

                payInfo.setRoleInfo(role);
                // A failure is only logged and a success does nothing, so no pay result reaches
                // the SDK listener from here.
                XmSdk.getInstance().pay((Activity) mContext, payInfo, new PayCallBack() {
                    @Override
                    public void onError(String message) {
                        log("支付失败:" + message);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                // An id that matches no stored Payinfo ends with a toast and no payment.
                ToastUtil.show(mContext, "通过requestid获取不到支付数据");
            }
        }
    }

    /**
     * Holds the role from the last enterGame made while lcUid was set. roleUpgrade needs it, and
     * requestOrderResult reads the VIP level and creation time from it.
     */
    private RoleInfo mRoleinfo;

    @Override
    public void enterGame(RoleInfo info) {
        super.enterGame(info);
        // Until XmSdk has reported a login, nothing is stored or reported, and mRoleinfo keeps its
        // previous value.
        if (!TextUtils.isEmpty(lcUid)) {
            mRoleinfo = info;
            com.xingma.sdk.bean.RoleInfo role = new com.xingma.sdk.bean.RoleInfo();
            // An empty role id or the value "1" is replaced by lcUid, so role id "1" with lcUid
            // "u9" is reported as "u9".
            if (!TextUtils.isEmpty(info.getRoleId()) && !"1".equals(info.getRoleId()))
                role.setRoleId(info.getRoleId());
            else
                role.setRoleId(lcUid);
            // A role name of exactly "1" is replaced by the fixed text "无".
            if ("1".equals(info.getRoleName())) {
                role.setRoleName("无");
            } else {
                role.setRoleName(info.getRoleName());
            }
            role.setRoleLevel(info.getRoleLevel());
            role.setRoleLevelStr("");
            role.setZoneId(info.getServerId());
            role.setZoneName(info.getServerName());
            role.setBalance(0);
            role.setVip(getIntegerVal(info.getVipLevel()));
            role.setPartyName("");

            // The first argument names the event; this class sends enterServer, levelUp and
            // createRole.
            XmSdk.getInstance().setRoleInfo("enterServer", role);
        }
    }

    /**
     * Parses a decimal number and returns 0 for null, empty or non-numeric text: "12" gives 12,
     * "v3" gives 0.
     */
    public int getIntegerVal(String level) {
        try {
            return Integer.parseInt(level);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void roleUpgrade(int level) {
        super.roleUpgrade(level);
        // Level changes are reported only after enterGame has stored a role. Apart from the new
        // level and levelTime, every field is copied from that role, and mRoleinfo itself keeps
        // its old level.
        if (mRoleinfo != null) {
            com.xingma.sdk.bean.RoleInfo role = new com.xingma.sdk.bean.RoleInfo();
            role.setRoleId(mRoleinfo.getRoleId());
            role.setRoleName(mRoleinfo.getRoleName());
            role.setRoleLevel(level);
            role.setRoleLevelStr("");
            role.setZoneId(mRoleinfo.getServerId());
            role.setZoneName(mRoleinfo.getServerName());
            role.setBalance(0);
            role.setVip(getIntegerVal(mRoleinfo.getVipLevel()));
            role.setPartyName("");
            // levelTime is in whole seconds; for example, 5,500 ms becomes 5.
            role.setLevelTime(System.currentTimeMillis() / 1000);
            XmSdk.getInstance().setRoleInfo("levelUp", role);
        }
    }

    /**
     * 游戏外展示退出接口
     */
    @Override
    public boolean hadQuitUI() {
        // quit() below delegates the exit flow to XmSdk.exit.
        return true;
    }

    @Override
    public void quit() {
        // onGameExit ends the game through SdkCore.quit, while onSdkExit only reports a successful
        // onQuit to the listener.
        XmSdk.getInstance().exit((Activity) mContext, new ExitCallBack() {
            @Override
            public void onGameExit() {

                SdkCore.get().quit((Activity) mContext);
            }

            @Override
            public void onSdkExit() {
                SdkListener ypSdkListener = SdkCore.get().getYPSdkListener();
                if (ypSdkListener != null) {
                    ypSdkListener.onQuit(SDKCode.CODE_SUCCESS, "success");
                }
            }
        });
    }

    @Override
    public void roleCreate(RoleInfo roleInfo) {
        super.roleCreate(roleInfo);
        // Unlike enterGame, this reports without checking lcUid and does not store the role in
        // mRoleinfo; it also passes on the creation time.
        com.xingma.sdk.bean.RoleInfo role = new com.xingma.sdk.bean.RoleInfo();
        role.setRoleId(roleInfo.getRoleId());
        role.setRoleName(roleInfo.getRoleName());
        role.setRoleLevel(roleInfo.getRoleLevel());
        role.setRoleLevelStr("");
        role.setZoneId(roleInfo.getServerId());
        role.setZoneName(roleInfo.getServerName());
        role.setBalance(0);
        role.setVip(getIntegerVal(roleInfo.getVipLevel()));
        role.setPartyName("");
        role.setCreateTime(roleInfo.getRoleCreateTime());
        XmSdk.getInstance().setRoleInfo("createRole", role);
    }

    /**
     * 分享
     */
    @Override
    public void share(Activity activity, String title, String contents, final ShareListener listener) {
        super.share(activity, title, contents, listener);
        TapTapShareBuilder builder = new TapTapShareBuilder();

        // share returns an int status where 0 means success. Any other value is passed to the
        // listener as the code, with the message "fail".
        int result = builder.addTitle(title)
                .addContents(contents)
                .addAppId(getShareAppid())
                .build()
                .share(activity);


        if (result == 0) {
            if (listener != null) {
                listener.onComplete(0, "success");
            }
        } else {
            if (listener != null) {
                listener.onComplete(result, "fail");
            }
        }


    }

    private String shareAppid = "";

    /**
     * Caches the trimmed lc_share_appid config value; while the cache is empty, the config is read
     * again on each call.
     */
    private String getShareAppid() {
        if (TextUtils.isEmpty(shareAppid)) {
            shareAppid = getConfig("lc_share_appid").trim();
        }
        return shareAppid;
    }

    @Override
    public String getPlatformVersion() {
        return "2.6.3";
    }

    @Override
    public String getPlatformId() {
        return "56";
    }

    @Override
    public String getPlatformPayType() {
        // The pay type reuses the platform id.
        return getPlatformId();
    }

    @Override
    public String getPlatformName() {
        return "lechen";
    }

    /**
     * Returns the lc_adreward entry of the app config as text, or an empty string when the config,
     * its map or the key is missing. The string concatenation turns a null value into "null".
     */
    public static String getAdRewardCode() {

        String adRewardCode = "";
        if (SdkCore.get().getAppInfo().getAppConfigInfo() != null) {
            Map config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
            if (config != null) {
                if (config.containsKey("lc_adreward")) {
                    adRewardCode = "" + config.get("lc_adreward");
                }
            }
        }
        return adRewardCode;
    }


    /**
     * 是否是防沉迷渠道
     */
    @Override
    public boolean isFanchenmi() {
        return false;
    }

    @Override
    public void adReward() {
        super.adReward();
        // A rewarded ad is shown only when XmSdk has ads and a reward code is configured;
        // otherwise the listener gets no callback. Only onAdFinish is reported, as CODE_SUCCESS.
        if (XmSdk.getInstance().hasAd()) {
            String code = getAdRewardCode();
            log("[platform]:adReward: " + code);

            if (!TextUtils.isEmpty(code)) {
                XmSdk.getInstance().showAd((Activity) mContext, code, new AdPalyCallback() {
                    @Override
                    public void onAdFinish() {
                        SdkListener ypSdkListener = SdkCore.get().getYPSdkListener();
                        if (ypSdkListener != null) {
                            ypSdkListener.onAdReward(SDKCode.CODE_SUCCESS, "成功");
                        }
                    }
                });
            }
        }
    }

    /**
     * 是否有分享按钮
     */
    @Override
    public void isShowShareBtn(Activity activity, final NeedShareListener listener) {
        super.isShowShareBtn(activity, listener);

        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Sends XmSdk extra action 98 with no parameters. The listener hears onNeed(true) only
            // when platform_flag is "tap", and hears nothing for other flags or on error.
            XmSdk.getInstance().extraAction(activity, 98, params, new ExtraActionCallback() {

                @Override
                public void onSuccess(int state, String json) {
                    JSONObject ret = JSON.parseObject(json);

                    if ("tap".equals(ret.getString("platform_flag"))) {
                        listener.onNeed(true);
                    }

                }

                @Override
                public void onError(int state, String msg) {
                }
            });
        } catch (Throwable e) {
            // Throwables raised while starting the request are printed and swallowed.
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        super.logout();
        XmSdk.getInstance().logout((Activity) mContext);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
        XmSdk.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void initApp(Context context) {
        // Only the base setup runs here; YJApplication calls this from Application.onCreate.
        super.initApp(context);
    }

    @Override
    public void pay(Payinfo payinfo) {
        super.pay(payinfo);

        Map<String, Object> mapData = new HashMap<>();

        // Order creation is delegated to the base class with an empty extra map.
        // requestOrderResult then expects this payment in requestPayData under its request id.
        requestOrderFromYP(payinfo, mapData);

    }
}
