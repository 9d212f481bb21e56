/*
 * Shows a consent dialog for the user protocol and the privacy policy until it is accepted.
 * showProtocolDialog checks the protocol_show preference. While it is true, which is the default,
 * the method creates and shows the dialog and keeps it in the static dialog field; otherwise it
 * calls onAgree(true) at once. Agreeing writes false to the preference and calls onAgree(true).
 * Declining calls onAgree(false) and writes nothing. Neither button closes the dialog, so the
 * listener or hideDialog has to do that.
 */
package com.milero.sdk.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.util.Utils;

public class ProtocolDialog extends SdkBaseDialog {

    public final ProtocolDialogListener clickListener;
    public static ProtocolDialog dialog;
    public static boolean isShowLogin;
    public ProtocolDialog(Context context, ProtocolDialogListener clickListener) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        this.clickListener = clickListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_protocol"), null);
        setContentView(v);

        TextView titleView = (TextView) v.findViewById(ResourceUtil.getId(mContext, "title"));
        titleView.setText(getStr("ppa_protocol_dialog_title"));
        // The back key can't close it either, matching the disabled outside touch.
        setCancelable(false);

        TextView content = (TextView) v.findViewById(ResourceUtil.getId(mContext, "text1"));
        // The four lines are joined with newlines, so the span offsets below count across all of
        // them.
        StringBuilder sb = new StringBuilder();
        sb.append(getStr("ppa_protocol_dialog_content1")).append("\n");
        sb.append(getStr("ppa_protocol_dialog_content2")).append("\n");
        sb.append(getStr("ppa_protocol_dialog_content3")).append("\n");
        sb.append(getStr("ppa_protocol_dialog_content4"));

        SpannableStringBuilder spannableStr = new SpannableStringBuilder();
        spannableStr.append(sb.toString());
        ProtocolLinkSpan protocolLinkSpan = new ProtocolLinkSpan(mContext,0);
        ProtocolLinkSpan privatLinkSpan = new ProtocolLinkSpan(mContext,1);
        // 12 to 18 and 19 to 25 are fixed character ranges in the joined text, end exclusive. They
        // hit the right words only while the string resources keep that exact text; a longer first
        // line shifts both links.
        spannableStr.setSpan(protocolLinkSpan,12,18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(privatLinkSpan,19,25,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannableStr);
        content.setMovementMethod(LinkMovementMethod.getInstance());


        Button okButton = (Button) v.findViewById(ResourceUtil.getId(mContext, "ok"));
        Button cancelBtn = (Button) v.findViewById(ResourceUtil.getId(mContext, "cancel"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving false first means later showProtocolDialog calls skip the dialog and
                // agree at once.
                setProtocolShow(false);
                if(clickListener != null){
                    clickListener.onAgree(true);
                }

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onAgree(false);
                }
            }
        });
    }

    /**
     * linkType 0 opens the protocol screen, and any other value opens the privacy screen.
     */
    public static class ProtocolLinkSpan extends ClickableSpan {

        public Context context;
        public int linkType = 0;
        public ProtocolLinkSpan(Context context,int type) {
            this.context = context;
            this.linkType = type;
        }

        @Override
        public void onClick(View widget) {
            if(linkType == 0){
                Utils.openProtocolActivity(context);
            }else{
                Utils.openPrivatActivity(context);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }
    }

    /**
     * 是否显示协议弹框
     */
    public static boolean isShow(){
        return SharePrefUtil.getBoolean("protocol_show",true);
    }

    /**
     * Cancels and clears only a dialog that is showing; one that was created but is not showing
     * stays referenced.
     */
    public static void hideDialog() {
        if(isShowDialog()) {
            dialog.cancel();
            dialog = null;
        }
    }

    private void setProtocolShow(boolean show){
        SharePrefUtil.putBoolean("protocol_show",show);
    }

    public static boolean isShowDialog(){
        return dialog != null && dialog.isShowing();
    }

    public static void showProtocolDialog(Context context,ProtocolDialogListener clickListener) {
        if(isShow()) {
            dialog = new ProtocolDialog(context,clickListener);
            dialog.show();
        }else{
            // Here clickListener is called without a null check, unlike in the dialog's button
            // handlers.
            clickListener.onAgree(true);
        }
    }
}
