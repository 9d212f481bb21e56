/*
 * Runs the SDK's account screens in one Activity, swapping layouts with setContentView instead of
 * starting new activities. onCreate picks the first page from the intent. showPage switches pages
 * and ends any verification-code countdown. Each page wires its buttons to local input checks
 * before sending anything. Registration goes through the static post helper, which signs and
 * submits, and on success reuses the same login path as the login page, guarded by loggingIn.
 */
package com.milero.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.login.UserViewType;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.ui.LoginManager;
import com.milero.sdk.ui.VerifyCodeTimer;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * SDK自己的账号页面：登录、快速注册、手机号注册，打开哪一页由intent里的UserViewType决定。
 * 登录都交给LoginManager.login，成功后关闭页面。
 */
public class UserActivity extends Activity {
    /**
     * The page travels as the enum's name string, so createIntent and onCreate must use this same
     * key.
     */
    private static final String EXTRA_VIEW_TYPE = "view_type";
    /**
     * Character set for generated passwords: 32 characters, the lowercase letters other than l and
     * o plus the digits 2 to 9, all of which pass checkPassword.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    /**
     * One shared SecureRandom serves both the suggested account number and the generated password.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The page currently shown. showPage sets it before building that page's layout.
     */
    public UserViewType viewType;
    /**
     * Non-null only while the phone-register page is shown. stopTimer clears it on a page change
     * and on destroy.
     */
    public VerifyCodeTimer codeTimer;
    /**
     * 登录请求未返回时不再发起，避免连点登录两次
     */
    public boolean loggingIn = false;

    public static Intent createIntent(Context context, UserViewType type) {
        // createIntent(ctx, UserViewType.RegisterPhoneView) stores "RegisterPhoneView", which
        // onCreate turns back into the enum with valueOf.
        return new Intent(context, UserActivity.class).putExtra(EXTRA_VIEW_TYPE, type.name());
    }

    /**
     * 请求成功(ret为0)时回调data，data可能为null
     */
    public interface ResultListener {
        void onResult(JSONObject data);
    }

    /**
     * 签名后提交；ret不为0时提示服务端的msg，网络失败时提示网络异常
     */
    public static void post(final Context context, Map<String, Object> params, final ResultListener listener) {
        // Any existing sign is replaced by one computed over the current fields, so callers must
        // add every field before calling.
        params.put("sign", SignUtil.sign(params));
        // Only an Activity context is passed to postWithDialog; any other context passes null
        // there. Toasts still use the original context.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        ApiHelper.postWithDialog(activity, params, "", new HttpListener() {
            @Override
            public void onSucceed(int code, String tag, String body) {
                // The body is read as a JSON object. With fastjson, a missing "ret" reads as 0
                // through getIntValue and takes the success branch.
                JSONObject result = JSON.parseObject(body);
                if (result.getIntValue("ret") == 0) {
                    listener.onResult(result.getJSONObject("data"));
                } else {
                    ToastUtil.show(context, result.getString("msg"));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Every network failure shows the same localized text; the HTTP code and message
                // are not shown to the player.
                ToastUtil.show(context, ResourceUtil.getString(context, "ppa_user_request_fail"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the activity's window does not close the screen.
        setFinishOnTouchOutside(false);
        // A missing extra and a name that valueOf rejects with IllegalArgumentException both end
        // on the login page.
        UserViewType type = UserViewType.LoginView;
        String name = getIntent().getStringExtra(EXTRA_VIEW_TYPE);
        if (name != null) {
            try {
                type = UserViewType.valueOf(name);
            } catch (IllegalArgumentException e) {
                // 未知的页面按登录页处理
            }
        }
        showPage(type);
    }

    @Override
    protected void onDestroy() {
        // Ends any running countdown before the activity goes away.
        stopTimer();
        super.onDestroy();
    }

    /**
     * 切换页面
     */
    public void showPage(UserViewType type) {
        // Ends the phone page's countdown before its button is replaced by a new layout.
        stopTimer();
        viewType = type;
        // Every other type, including LoginView, builds the login page.
        if (type == UserViewType.RegisterQuickView) {
            initQuickRegister();
        } else if (type == UserViewType.RegisterPhoneView) {
            initPhoneRegister();
        } else {
            initLogin();
        }
    }

    private void initLogin() {
        setContentView(ResourceUtil.getLayoutId(this, "ppa_user_login"));
        final EditText account = edit("et_account");
        final EditText password = edit("et_password");
        // 默认填上最近登录的账号
        List<String> accounts = AccountManager.get().getAccounts();
        if (!accounts.isEmpty()) {
            account.setText(accounts.get(0));
            password.setText(AccountManager.get().getPassword(accounts.get(0)));
        }
        view("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is not, so a space in the password fails
                // checkPassword's letters-and-digits pattern. checkPassword shows its own toast.
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    toast("ppa_user_account_empty");
                } else if (Utils.checkPassword(UserActivity.this, pwd)) {
                    login(name, pwd);
                }
            }
        });
        view("tv_to_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server flag quick_register must be exactly 1 to open quick register; any
                // other value, or no config at all, opens phone register.
                showPage(Utils.isQuickRegisterValid()
                        ? UserViewType.RegisterQuickView : UserViewType.RegisterPhoneView);
            }
        });
    }

    private void initQuickRegister() {
        setContentView(ResourceUtil.getLayoutId(this, "ppa_user_register_quick"));
        final EditText account = edit("et_account");
        final EditText password = edit("et_password");
        // 推荐一个账号和密码，玩家可以修改
        account.setText("yp" + (100000 + RANDOM.nextInt(900000)));
        // Eight characters from CHARS always satisfy the 6 to 20 letters-or-digits rule.
        password.setText(randomPassword(8));
        view("btn_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                // 4 to 20 letters, digits or underscores. An edited name outside this shows an
                // error and sends nothing. The login page only checks that the name is non-empty.
                if (!name.matches("[A-Za-z0-9_]{4,20}")) {
                    toast("ppa_user_account_error");
                } else if (Utils.checkPassword(UserActivity.this, pwd)) {
                    // Registration is built from commonParams, so no user_id is sent; post adds
                    // the signature.
                    Map<String, Object> p = SignUtil.commonParams(UserActivity.this, "register");
                    p.put("account", name);
                    p.put("password", pwd);
                    postThenLogin(p, name, pwd);
                }
            }
        });
        showLoginOnTap();
    }

    private void initPhoneRegister() {
        setContentView(ResourceUtil.getLayoutId(this, "ppa_user_register_phone"));
        final EditText phone = edit("et_phone");
        final EditText code = edit("et_code");
        final EditText password = edit("et_password");
        Button codeButton = (Button) view("btn_code");
        // A new timer is made on every visit to this page; the previous one was already stopped by
        // showPage.
        codeTimer = new VerifyCodeTimer(this, codeButton, "ppa_verifycode_btn_bg");
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                codeTimer.sendVerifyCode(number, number, "register", new VerifyCodeTimer.CountdownCallback() {
                    @Override
                    public void onCountdownStart() {
                        // Focus moves to the code field once the countdown starts, ready for the
                        // SMS code.
                        code.requestFocus();
                    }
                });
            }
        });
        view("btn_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                String smsCode = code.getText().toString().trim();
                String pwd = password.getText().toString();
                // checkPhone shows its own toast, so returning here needs no further message.
                if (!Utils.checkPhone(UserActivity.this, number)) {
                    return;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    toast("ppa_user_code_empty");
                } else if (Utils.checkPassword(UserActivity.this, pwd)) {
                    Map<String, Object> p = SignUtil.commonParams(UserActivity.this, "register_phone");
                    p.put("phone", number);
                    p.put("code", smsCode);
                    p.put("password", pwd);
                    // 手机号就是账号名
                    postThenLogin(p, number, pwd);
                }
            }
        });
        showLoginOnTap();
    }

    /**
     * 注册成功后用新账号登录
     */
    private void postThenLogin(Map<String, Object> p, final String account, final String pwd) {
        // The response data is ignored, and the typed name and password are used to log in. On a
        // failed request, post has already shown a toast and no login happens.
        post(this, p, new ResultListener() {
            @Override
            public void onResult(JSONObject data) {
                login(account, pwd);
            }
        });
    }

    private void showLoginOnTap() {
        view("tv_to_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(UserViewType.LoginView);
            }
        });
    }

    /**
     * 登录成功后关闭页面，显示登录成功提示，游客6秒后提示实名
     */
    private void login(String account, String pwd) {
        // Extra taps are dropped while a login is in flight.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        LoginManager.getInstance().login(this, account, pwd, new LoginManager.LoginCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                // Cleared whether the login succeeded or failed, so a failed attempt can be
                // retried.
                loggingIn = false;
                if (isSuccess) {
                    // The activity finishes first. Both follow-up messages are handled by
                    // SdkCore's handler rather than by this activity, the second one 6000 ms
                    // later.
                    finish();
                    SdkCore.YPSdkHandler handler = SdkCore.get().getHandler();
                    handler.sendEmptyMessage(SdkCore.HANDLER_CODE_SHOW_SUCCESS_VIEW);
                    handler.sendEmptyMessageDelayed(SdkCore.HANDLER_CODE_SHOW_IDAUTH, 6000);
                }
            }
        });
    }

    private void stopTimer() {
        // The null check lets showPage and onDestroy call this on any page. Clearing the field
        // makes a second call do nothing.
        if (codeTimer != null) {
            codeTimer.stopCountdown();
            codeTimer = null;
        }
    }

    private static String randomPassword(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(32) gives an index from 0 to 31, so each character is drawn uniformly from
            // CHARS.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private View view(String idName) {
        // Looks the view up by resource name in the current layout, so it must run after the
        // page's setContentView.
        return findViewById(ResourceUtil.getId(this, idName));
    }

    private EditText edit(String idName) {
        return (EditText) view(idName);
    }

    private void toast(String stringName) {
        ToastUtil.show(this, ResourceUtil.getString(this, stringName));
    }
}
