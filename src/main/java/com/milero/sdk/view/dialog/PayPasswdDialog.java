/*
 * Asks for a password and pays an order with payType 9. The OK button checks the entry with
 * Utils.checkPassword. If it passes, startPay reports the purchase, builds the request parameters
 * and posts them with a progress dialog through ApiHelper. On ret 0 the server's platform_currency
 * is stored on the current user, the dialog closes and PayCallback.onSucceed runs. Other ret
 * values show the server message in the tips view and leave the dialog open. The close icon only
 * dismisses, and back and outside taps are disabled.
 */
package com.milero.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.config.ApiConfig;
import com.milero.sdk.report.AdReporter;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.request.PayParams;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.MD5;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.Map;

public class PayPasswdDialog extends SdkBaseDialog {

    public Payinfo mPayinfo;
    public PayCallback listener;
    public TextView tipsTv;

    /**
     * context must be an Activity, because the OK handler casts it for startPay.
     */
    public PayPasswdDialog(final Context context, Payinfo payinfo, PayCallback listener) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_pay_passwd_dialog"), null);
        setContentView(v);
        mPayinfo = payinfo;
        this.listener = listener;

        tipsTv = (TextView) v.findViewById(ResourceUtil.getId(context, "tips"));
        ImageView closeView = (ImageView) v.findViewById(ResourceUtil.getId(context, "close"));
        Button okButton = (Button) v.findViewById(ResourceUtil.getId(context, "ok"));
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final EditText passwdEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "et_passwd"));
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String password = passwdEdit.getText().toString();
                if(Utils.checkPassword(context,password)){
                    // 9 is passed as the pay type both to the ad report and to PayParams.
                    startPay((Activity)context,mPayinfo,9,password);
                }
            }
        });


    }

    private void startPay(Activity activity, Payinfo mPayinfo, int payType, String password) {


        AdReporter.AdEventBuilder builder = new AdReporter.AdEventBuilder();
        builder.setUserId(AccountManager.get().getUid());
        builder.setOrderId(mPayinfo.getCpOrderId());
        builder.setProductName(mPayinfo.getProductName());
        builder.setProductId(mPayinfo.getProductId());
        builder.setProductType("gift");
        builder.setPayType(payType + "");
        builder.setAmount(mPayinfo.getAmount());


        // Only amounts at or above the limit are reported and trigger checkPayDelay(60). With a
        // limit of 6, an amount of 6 is reported and 5 is not.
        int jrttReportLimit = Utils.getJRTTReportLimit();
        if (mPayinfo.getAmount() >= jrttReportLimit) {
            AdReporter.getInstance().reportPay(builder);
            SdkCore.get().checkPayDelay(60);
        }

        // The request carries an MD5 of the password with a fixed suffix appended, not the
        // password itself.
        String md5Password = MD5.md5sum(password + "YOUR_PLATFORM_KEY");
        Map<String, Object> params = PayParams.build(activity, mPayinfo.getAmount(), mPayinfo.getCpOrderId(), mPayinfo.getProductName(),
                payType, mPayinfo.getServerId(), mPayinfo.getServerName(), mPayinfo.getRoleId(), mPayinfo.getRoleName(),
                mPayinfo.getRoleLevel(), mPayinfo.getExtend(),md5Password,0, "");

        StringBuilder msb = new StringBuilder();
        msb.append(ApiConfig.getPayUrl()).append("?");
        for (String key : params.keySet()) {
            msb.append(key).append("=");
            msb.append(params.get(key)).append("&");
        }

        // Only code 0 is parsed. onFailed changes nothing, so the dialog stays open as it was.
        ApiHelper.postWithDialog(activity, params,"", new HttpListener() {
            @Override
            public void onSucceed(int code, String tag, final String content) {
                LogUtil.e(content);
                if (code == 0) {
                    JSONObject jsonObject = JSON.parseObject(content);
                    // The containsKey check comes before getInteger, because getInteger returns
                    // null for a missing key and unboxing that null would throw.
                    if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 0) {
                        LogUtil.e(jsonObject.getString("msg"));
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // The new balance is stored on the user before dismissing, so it is
                        // already set when onSucceed runs.
                        int currency = jsonObjectData.getInteger("platform_currency");
                        AccountManager.get().getUser().setPlatform_currency(currency);
                        dismiss();
                        if(listener != null){
                            listener.onSucceed();
                        }
                    }else{
                        // A non-zero ret without a msg key shows nothing.
                        if(jsonObject.containsKey("msg")){
                            tipsTv.setVisibility(View.VISIBLE);
                            tipsTv.setText(jsonObject.getString("msg"));
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * Only success is reported to the caller. Server errors show up inside the dialog instead.
     */
    public interface PayCallback{
        void onSucceed();
    }

}
