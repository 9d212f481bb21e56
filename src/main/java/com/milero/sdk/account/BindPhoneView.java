/*
 * Dialog that binds or unbinds the current user's phone, chosen by the bind flag fixed at
 * construction. It reuses the shared account form: it hides the second field, shows the code row,
 * and wires the code button to request a verification code for the chosen action. Submitting
 * checks the phone and the code and posts a signed user request. On result it updates the cached
 * user's bind state, closes, and rebuilds the float-window menu. initForm and refreshMenu are
 * shared with the other account dialogs.
 */
package com.milero.sdk.account;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.floatwindow.FloatWindowManager;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.ui.VerifyCodeTimer;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;

import java.util.Map;

/**
 * 绑定手机号：手机号+验证码提交到服务端，成功后更新当前用户的is_bindphone
 */
public class BindPhoneView extends SdkBaseDialog {
    /**
     * True for binding, false for unbinding. It picks the title, hint, code purpose, request
     * action and the value stored in is_bindphone.
     */
    public final boolean bind;
    public EditText phoneEdit, codeEdit;
    public VerifyCodeTimer codeTimer;

    public BindPhoneView(Context context) {
        this(context, true);
    }

    /**
     * Protected so the unbind variant can pass false, while the public constructor always binds.
     * The dialog shows itself at the end of construction, so callers only create it.
     */
    protected BindPhoneView(Context context, boolean bind) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        this.bind = bind;
        View v = initForm(this, bind ? "ppa_account_bind_title" : "ppa_account_unbind_title");
        phoneEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "et_first"));
        phoneEdit.setHint(getStr(bind ? "ppa_user_phone_hint" : "ppa_account_unbind_hint"));
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        v.findViewById(ResourceUtil.getId(context, "et_second")).setVisibility(View.GONE);
        v.findViewById(ResourceUtil.getId(context, "code_row")).setVisibility(View.VISIBLE);
        codeEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "et_code"));
        Button codeButton = (Button) v.findViewById(ResourceUtil.getId(context, "btn_code"));
        codeTimer = new VerifyCodeTimer(context, codeButton, "ppa_verifycode_btn_bg");
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo user = AccountManager.get().getUser();
                // With no user, an empty user name is sent. The phone is read at click time, so
                // the code goes to whatever number is typed now.
                codeTimer.sendVerifyCode(user == null ? "" : user.getUser_name(), phone(), bind ? "bind" : "unbind",
                        new VerifyCodeTimer.CountdownCallback() {
                            @Override
                            public void onCountdownStart() {
                                codeEdit.requestFocus();
                            }
                        });
            }
        });
        v.findViewById(ResourceUtil.getId(context, "ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        show();
    }

    private String phone() {
        return phoneEdit.getText().toString().trim();
    }

    private void submit() {
        // The phone is checked before the code, so with both fields empty only the phone check
        // runs.
        String code = codeEdit.getText().toString().trim();
        if (!Utils.checkPhone(mContext, phone())) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, getStr("ppa_user_code_empty"));
            return;
        }
        // The action is bind_phone or unbind_phone; phone and code are added to the base map that
        // SignUtil.userParams builds.
        Map<String, Object> p = SignUtil.userParams(mContext, bind ? "bind_phone" : "unbind_phone");
        p.put("phone", phone());
        p.put("code", code);
        UserActivity.post(mContext, p, new UserActivity.ResultListener() {
            @Override
            public void onResult(JSONObject data) {
                // The cached user may be gone when the result arrives, so the flag is set only if
                // one exists: bind stores 1, unbind stores 0.
                if (AccountManager.get().getUser() != null) {
                    AccountManager.get().getUser().setIs_bindphone(bind ? 1 : 0);
                }
                ToastUtil.show(mContext, getStr(bind ? "ppa_account_bind_success" : "ppa_account_unbind_success"));
                dismiss();
                refreshMenu();
            }
        });
    }

    @Override
    public void dismiss() {
        // Stops the verification countdown on every close path; the close button wired in initForm
        // also reaches this override.
        codeTimer.stopCountdown();
        super.dismiss();
    }

    /**
     * 表单弹框的公共部分：标题、关闭按钮，返回内容view
     */
    static View initForm(final SdkBaseDialog dialog, String titleName) {
        Context context = dialog.getContext();
        // The window feature must be requested before setContentView below, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_account_form"), null);
        dialog.setContentView(v);
        ((TextView) v.findViewById(ResourceUtil.getId(context, "title"))).setText(dialog.getStr(titleName));
        v.findViewById(ResourceUtil.getId(context, "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return v;
    }

    /**
     * 账号状态变了，悬浮窗菜单已打开时重建菜单项
     */
    static void refreshMenu() {
        if (FloatWindowManager.tabs != null) {
            FloatWindowManager.refreshTabs();
        }
    }
}
