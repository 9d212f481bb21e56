/*
 * Dialog for changing the current user's password through the shared account form. Both fields are
 * masked password inputs. submit validates the old and new passwords with Utils.checkPassword and
 * posts a signed modify_password request. On result it rewrites the most recent saved account with
 * the new password, then closes.
 */
package com.milero.sdk.account;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * 修改密码：原密码和新密码提交到服务端，成功后更新本地保存的密码
 */
public class ModifyPasswordView extends SdkBaseDialog {
    public EditText oldEdit, newEdit;

    public ModifyPasswordView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        View v = BindPhoneView.initForm(this, "ppa_account_pwd_title");
        oldEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "et_first"));
        newEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "et_second"));
        oldEdit.setHint(getStr("ppa_account_pwd_old_hint"));
        newEdit.setHint(getStr("ppa_account_pwd_new_hint"));
        oldEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        v.findViewById(ResourceUtil.getId(context, "ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        show();
    }

    private void submit() {
        // Passwords are not trimmed, unlike the fields in the other forms, so leading or trailing
        // spaces are sent as typed.
        String oldPwd = oldEdit.getText().toString();
        // Final because the result callback stores it.
        final String newPwd = newEdit.getText().toString();
        if (!Utils.checkPassword(mContext, oldPwd) || !Utils.checkPassword(mContext, newPwd)) {
            return;
        }
        Map<String, Object> p = SignUtil.userParams(mContext, "modify_password");
        p.put("old_password", oldPwd);
        p.put("new_password", newPwd);
        UserActivity.post(mContext, p, new UserActivity.ResultListener() {
            @Override
            public void onResult(JSONObject data) {
                // 最近登录的账号就是当前账号，换成新密码，下次自动登录才能成功
                List<String> accounts = AccountManager.get().getAccounts();
                // Skipped when no account is saved or no uid is known. The entry at index 0 is
                // used as both the account and the nickname. The login time is now in whole
                // seconds as a string, so 12345678 ms gives "12345". The last argument is 0.
                if (!accounts.isEmpty() && !TextUtils.isEmpty(AccountManager.get().getUid())) {
                    String account = accounts.get(0);
                    AccountManager.get().saveAccount(AccountManager.get().getUid(), account, newPwd,
                            System.currentTimeMillis() / 1000 + "", account, 0);
                }
                ToastUtil.show(mContext, getStr("ppa_account_pwd_success"));
                dismiss();
            }
        });
    }
}
