/*
 * Dialog for real-name verification through the shared account form. It checks that a name is
 * present and that the id number has the expected shape, then posts a signed realname_auth
 * request. On result it records the returned state on the cached user, updates the float window's
 * marker if that window is open, and rebuilds the menu.
 */
package com.milero.sdk.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.floatwindow.FloatWindowManager;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;

import java.util.Map;

/**
 * 实名认证：姓名和身份证号提交到服务端，成功后更新当前用户的is_idauth
 */
public class RealNameAuthView extends SdkBaseDialog {
    public EditText nameEdit, idEdit;

    public RealNameAuthView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        View v = BindPhoneView.initForm(this, "ppa_account_auth_title");
        nameEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "et_first"));
        idEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "et_second"));
        nameEdit.setHint(getStr("ppa_account_auth_name_hint"));
        idEdit.setHint(getStr("ppa_account_auth_id_hint"));
        v.findViewById(ResourceUtil.getId(context, "ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        show();
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        // Upper-cased so that a trailing lowercase x passes the check below and is sent as X.
        String idNumber = idEdit.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(mContext, getStr("ppa_account_auth_name_empty"));
            return;
        }
        // Exactly 17 digits followed by a digit or X, 18 characters in all: 12345678901234567X
        // passes, while 17 characters or a letter before the end fails.
        if (!idNumber.matches("\\d{17}[\\dX]")) {
            ToastUtil.show(mContext, getStr("ppa_account_auth_id_error"));
            return;
        }
        Map<String, Object> p = SignUtil.userParams(mContext, "realname_auth");
        p.put("real_name", name);
        p.put("id_number", idNumber);
        UserActivity.post(mContext, p, new UserActivity.ResultListener() {
            @Override
            public void onResult(JSONObject data) {
                if (AccountManager.get().getUser() != null) {
                    // 服务端可能返回2(审核中)
                    int state = data != null && data.containsKey("is_idauth") ? data.getIntValue("is_idauth") : 1;
                    AccountManager.get().getUser().setIs_idauth(state);
                    // 悬浮窗已打开时，和重新显示时一样更新"未实名"标记
                    if (FloatWindowManager.popupWindow != null) {
                        // Only state 1 hides the marker, and any other value keeps it visible.
                        // INVISIBLE keeps the marker's layout space, unlike GONE.
                        FloatWindowManager.popupWindow.getContentView().findViewById(ResourceUtil.getId(mContext, "auth"))
                                .setVisibility(state == 1 ? View.INVISIBLE : View.VISIBLE);
                    }
                }
                ToastUtil.show(mContext, getStr("ppa_account_auth_success"));
                dismiss();
                BindPhoneView.refreshMenu();
            }
        });
    }
}
