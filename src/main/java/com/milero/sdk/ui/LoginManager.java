/*
 * Signs a user in with account and password, and on success spreads the session across the rest of
 * the SDK. login posts the parameters with the tag "account|password", which the HTTP layer hands
 * back to handleLoginResult. On ret 0 that method stores the user, token and account, shows the
 * float view, and reports to MutilSdk. It then answers the callback and the SDK listener and
 * starts the heartbeat. Any other ret logs the account out, marks the SDK as logged out and shows
 * the server's msg.
 */
package com.milero.sdk.ui;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.SDKCode;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.cp.listener.SdkListener;
import com.milero.sdk.floatwindow.OrientationUtil;
import com.milero.sdk.request.RequestParamBuilder;
import com.milero.sdk.widget.LoadingDialog;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;
import com.yp.mutil.MutilSdk;

public class LoginManager {
    public static LoginManager instance;
    /**
     * This is the shared loading dialog, null while none is showing.
     */
    public LoadingDialog dialog;

    public static LoginManager getInstance() {
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
        }
        return instance;
    }

    public interface LoginCallback {
        void onComplete(boolean isSuccess);
    }

    public void showDialog(Activity activity) {
        dialog = LoadingDialog.showLoading(activity, new LoadingDialog.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismissLoading();
            // The field is cleared so that a second dismissDialog call does nothing.
            dialog = null;
        }
    }

    /**
     * Closes any loading dialog and then reports the logout to the SDK listener; no account data
     * is touched here.
     */
    public void logout(Activity activity) {
        dismissDialog();
        SdkCore.get().getYPSdkListener().onLogout(SDKCode.CODE_SUCCESS);
    }

    public void login(final Activity activity, final String account, String pwd, final LoginCallback callback) {
        // The tag carries the account and password through to onSucceed, because handleLoginResult
        // reads them from the tag rather than from these parameters.
        ApiHelper.postWithDialog(activity, RequestParamBuilder.buildLoginParams(activity, account, pwd), account + "|" + pwd, new HttpListener() {
            @Override
            public void onSucceed(int requestCode, String tag, String response) {
                handleLoginResult(activity, tag, response, callback);
            }

            @Override
            public void onFailed(int requestCode, String msg) {

                callback.onComplete(false);
            }
        });
    }

    public void handleLoginResult(Activity activity, String tag, String response, LoginCallback callback) {
        JSONObject resultObj = JSON.parseObject(response);
        // Only ret 0 counts as success.
        if (resultObj.getInteger("ret") == 0) {
            JSONObject dataObj = resultObj.getJSONObject("data");
            UserInfo user = JSON.parseObject(dataObj.toJSONString(), UserInfo.class);
            LogUtil.e("登录成功！");
            AccountManager.get().setUser(user);
            // Split at the first '|' only, so an empty password or one holding '|' still gives
            // two parts; a tag without '|' gives one, and then nothing is saved and login is not
            // flagged.
            String[] accountInfo = tag.split("\\|", 2);
            if (accountInfo.length != 2) {
                SdkCore.get().showToast("登陆后异常");
            } else {
                String account = accountInfo[0];
                String pwd = accountInfo[1];
                LogUtil.e(user.getGuid() + "");
                AccountManager.get().saveToken(user.getSession_id());
                // The login time is stored in whole seconds, and account is passed in two argument
                // positions.
                AccountManager.get().saveAccount(user.getUser_id(), account, pwd, System.currentTimeMillis() / 1000 + "", account, 0);
                // The float view is added to the window before it is shown, and its tips appear
                // only when there is a new message.
                if (Utils.isShowFloatView()) {
                    SdkCore.get().addMyFloatViewToWindow();
                    SdkCore.get().showFloatView();
                    if (OrientationUtil.hasNewMessage()) {
                        SdkCore.get().showMyFloatViewTips();
                    }
                }
                MutilSdk.get().setUserUniqueID(user.getUser_id());
                MutilSdk.get().loginReport(user.getUser_id());
                if (callback != null) {
                    callback.onComplete(true);
                }
                // The callback is answered before the login flag is set and before the SDK
                // listener hears of the login.
                SdkCore.get().setLogin(true);
                SdkListener sdkListener = SdkCore.get().getYPSdkListener();
                if (sdkListener != null) {
                    sdkListener.onLogin(SDKCode.CODE_SUCCESS, new LoginInfo(user.getUser_id(), user.getSession_id()));
                }
                // 登录成功后启动心跳
                SdkCore.get().getHandler().sendEmptyMessage(SdkCore.HANDLER_CODE_START_HEATBEAT);
            }
        } else {
            if (callback != null) {
                callback.onComplete(false);
            }
            // On failure the stored account is logged out and the login flag is set to false
            // before the server's msg is shown.
            AccountManager.get().logout();
            SdkCore.get().setLogin(false);
            SdkCore.get().showToast(resultObj.getString("msg"));
        }
    }
}
