/*
 * Anti-addiction helpers. A process-wide flag records that the limit dialog has appeared, and
 * after that every pay attempt is blocked with a repeat dialog. Guest status is read from the
 * current user's id-auth field, which queryRealName refreshes from the server. showGuestTip offers
 * the real-name view to users who are not yet authenticated.
 */
package com.milero.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.account.RealNameAuthView;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.dialog.AntiAddictionDialog;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.CommonDialog;

import java.util.Map;

/**
 * 防沉迷：限制提示、游客提示与实名认证
 */
public class AntiAddictionUtil {
    /**
     * 本次运行是否已弹出过防沉迷限制弹框
     */
    private static boolean limitDialogShown = false;

    /**
     * Must be called when the limit dialog is shown; until then isPayLimited always returns false.
     */
    public static void onLimitDialogShown() {
        limitDialogShown = true;
    }

    /**
     * 弹出过限制弹框后不能再充值：再次提示并返回true
     */
    public static boolean isPayLimited(Activity activity) {
        // The flag is static and nothing here resets it, so the block lasts until the process
        // ends.
        if (!limitDialogShown) {
            return false;
        }
        new AntiAddictionDialog(activity, ResourceUtil.getString(activity, "ppa_core_fancenmi_dialog_title"),
                ResourceUtil.getString(activity, "ppa_anti_pay_limited"), 1, false).show();
        return true;
    }

    /**
     * 已实名认证的用户不是游客
     */
    public static boolean isNotGuest() {
        // Returns false both when nobody is logged in and when is_idauth holds any value other
        // than 1.
        return AccountManager.get().getUser() != null && AccountManager.get().getUser().getIs_idauth() == 1;
    }

    public static void showGuestTip(final Activity activity, String msg) {
        CommonDialog dialog = new CommonDialog(activity, ResourceUtil.getString(activity, "ppa_core_fancenmi_dialog_title"), msg, false);
        dialog.setLeftButtonText(ResourceUtil.getString(activity, "ppa_anti_guest_btn_later"));
        dialog.setRightButtonText(ResourceUtil.getString(activity, "ppa_anti_guest_btn_auth"));
        // Only the right button opens real-name authentication; the left one just closes the
        // dialog.
        dialog.setOnRightCliListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                showIdAuth(activity);
            }
        });
        dialog.show();
    }

    public static void showIdAuth(Activity activity) {
        new RealNameAuthView(activity);
    }

    /**
     * 向服务端查询实名状态并更新当前用户
     */
    public static void queryRealName() {
        if (AccountManager.get().getUser() == null) {
            return;
        }
        // The sign is added after every other parameter, so it is computed over all of them.
        Map<String, Object> params = SignUtil.userParams(SdkCore.get().getApp(), "realname_query");
        params.put("sign", SignUtil.sign(params));
        ApiHelper.postDefault(params, new HttpListener() {
            @Override
            public void onSucceed(int code, String tag, String body) {
                JSONObject result = JSON.parseObject(body);
                // The user is checked again because a logout may happen between sending the
                // request and getting the reply.
                if (result.getIntValue("ret") == 0 && AccountManager.get().getUser() != null) {
                    AccountManager.get().getUser().setIs_idauth(result.getJSONObject("data").getIntValue("is_idauth"));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("实名查询失败");
            }
        });
    }
}
