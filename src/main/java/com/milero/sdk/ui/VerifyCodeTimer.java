/*
 * Requests an SMS verification code and turns the send button into a countdown that ticks once a
 * second. sendVerifyCode checks the phone, posts a signed send_code request and, on ret 0, starts
 * the countdown and calls the stored callback. startCountdown posts a Runnable on a Handler that
 * decrements countdown, keeps the button gray and disabled, and shows the seconds left. When time
 * runs out it restores the button in its resend state. stopCountdown puts the button back in its
 * first state and drops the handler and runnable, so the next start builds them anew.
 */
package com.milero.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 获取验证码倒计时
 */
public class VerifyCodeTimer {
    /**
     * This holds the seconds remaining, and it is reset to 60 only when the countdown runs out.
     */
    public int countdown = 60;
    public Handler handler;
    public Runnable countdownRunnable;
    public Context context;
    public Button button;
    public String bgName = "ppa_verifycode_btn_bg";
    public CountdownCallback callback;

    public VerifyCodeTimer(Context context, Button button, String bgName) {
        this.context = context;
        this.button = button;
        this.bgName = bgName;
    }

    public final void startCountdown() {
        if (handler == null) {
            // A Handler built with no argument uses the calling thread's Looper, so every tick
            // runs on the thread that first started the countdown.
            handler = new Handler();
            countdownRunnable = new Runnable() {
                public void run() {
                    // Trace: the first run is immediate and turns 60 into 59, which is shown. Each
                    // later second shows one less, down to 1. The next run finds 1, resets the
                    // count to 60 and re-enables the button, so 59 through 1 are shown over about
                    // 59 seconds.
                    if (countdown > 1) {
                        countdown--;
                        updateButtonState(1);
                        String originText = ResourceUtil.getString(context, "ppa_verify_code_request_again");
                        button.setText(String.format(Locale.getDefault(), originText, countdown));
                        handler.postDelayed(this, 1000);
                    } else {
                        countdown = 60;
                        updateButtonState(2);
                    }
                }
            };
        }
        // A delay of 0 makes the first tick happen right away, and each later tick is scheduled by
        // the runnable itself.
        handler.postDelayed(countdownRunnable, 0);
    }

    /**
     * Type 0 is the first send state and type 1 is the disabled gray state, whose text the
     * runnable sets. Type 2 is the resend state after the countdown. Any other value, or a null
     * button, changes nothing.
     */
    public void updateButtonState(int type) {
        if (button != null) {
            if (0 == type) {
                button.setBackgroundResource(ResourceUtil.getDrawableId(context, bgName));
                button.setEnabled(true);
                button.setText(ResourceUtil.getString(context, "ppa_verify_code_btn_send"));
                button.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ppa_vc_color")));
            } else if (1 == type) {
                //表示倒计时内不可点击
                button.setBackgroundResource(ResourceUtil.getDrawableId(context, "ppa_verifycode_btn_gray_bg"));
                button.setEnabled(false);
                button.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ppa_gray_2")));
            } else if (2 == type) {
                button.setBackgroundResource(ResourceUtil.getDrawableId(context, bgName));
                button.setEnabled(true);
                button.setText(ResourceUtil.getString(context, "ppa_verify_code_btn_send2"));
                button.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ppa_vc_color")));
            }
        }
    }

    public void sendVerifyCode(String name, String phone, String codeType, CountdownCallback callback) {
        this.callback = callback;
        // If the phone check fails, no request is sent, but the callback is still stored.
        if (Utils.checkPhone(context, phone)) {
            String timeStamp = System.currentTimeMillis() / 1000 + "";
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("apitype", "send_code");
            paramMap.put("app_id", SdkCore.get().getAppInfo().getAppId());
            paramMap.put("device", DeviceUtil.getUniqueIDFromFile());
            paramMap.put("name", name);
            paramMap.put("phone", phone);
            paramMap.put("time", timeStamp);
            paramMap.put("type", codeType);
            // This map gets no common params, and the signature is computed over the seven fields
            // before sign is added.
            String sign = SignUtil.sign(paramMap);
            paramMap.put("sign", sign);
            // The context is cast to Activity, so the constructor must receive an Activity for
            // this method to work.
            ApiHelper.postWithDialog((Activity) context, paramMap, "", new HttpListener() {
                @Override
                public void onSucceed(int requestCode, String tag, String response) {
                    JSONObject resultObj = JSON.parseObject(response);
                    if (resultObj.getInteger("ret") == 0) {
                        SdkCore.get().showToast(ResourceUtil.getString(context, "ppa_verify_code_request_success"));
                        startCountdown();
                        // The callback runs after the countdown is scheduled, and it must be
                        // non-null at this point.
                        VerifyCodeTimer.this.callback.onCountdownStart();
                    } else {
                        SdkCore.get().showToast(resultObj.getString("msg"));
                    }
                }

                @Override
                public void onFailed(int requestCode, String msg) {
                    SdkCore.get().showToast(ResourceUtil.getString(context, "ppa_verify_code_request_fail"));
                }
            });
        }
    }

    public void stopCountdown() {
        updateButtonState(0);
        // countdown is not reset here, so a later startCountdown resumes from the remaining count.
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
            handler = null;
        }
    }

    public interface CountdownCallback {
        void onCountdownStart();
    }
}
