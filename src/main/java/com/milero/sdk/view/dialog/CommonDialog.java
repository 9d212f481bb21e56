/*
 * Shows a two-button confirm dialog built from the ppa_common_dialog layout. The constructors
 * inflate the layout, fill the title and content, and wire the buttons; the fluent setters then
 * change the labels and listeners. Each button click cancels the dialog and then calls its stored
 * DialogInterface.OnClickListener, if one is set, with which always 0. When iscancelable is true
 * only the left button is shown, centred, and the right button gets no click handler. Listener
 * fields are read at click time, so they can be set after construction.
 */
package com.milero.sdk.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.util.ResourceUtil;

public class CommonDialog extends SdkBaseDialog {
    public Button leftButton, rightButton;
    public TextView titleTextView, contentTextView;
    public DialogInterface.OnClickListener leftListener;
    public DialogInterface.OnClickListener rightListener;

    /**
     * Same as the four-argument form with iscancelable false, so both buttons are shown.
     */
    public CommonDialog(Context context, String title, String content) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        InitCommonDialog(context,title,content,false);
    }

    public CommonDialog(Context context, String title, String content, boolean iscancelable) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        InitCommonDialog(context,title,content,iscancelable);
    }

    public void InitCommonDialog(Context context, String title, String content, boolean iscancelable){
        // requestWindowFeature has to come before setContentView, or the Dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_common_dialog"), null);
        setContentView(v);
        // The views are looked up by the names title, content, left and right. A layout missing
        // one yields null and a NullPointerException at the setText or listener calls below.
        titleTextView = (TextView) v.findViewById(ResourceUtil.getId(context, "title"));
        contentTextView = (TextView) v.findViewById(ResourceUtil.getId(context, "content"));
        leftButton = (Button) v.findViewById(ResourceUtil.getId(context, "left"));
        rightButton = (Button) v.findViewById(ResourceUtil.getId(context, "right"));
        titleTextView.setText(title);
        contentTextView.setText(content);

        // 设置单方面点击的回调
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the listener is called, so a listener that wants
                // to keep it open has to show it again.
                cancel();
                if (leftListener != null) {
                    leftListener.onClick(CommonDialog.this, 0);
                }
            }
        });

        if (iscancelable) {
            // The cast assumes the left button sits in a RelativeLayout. CENTER_HORIZONTAL centres
            // it once the right button is GONE.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            leftButton.setLayoutParams(layoutParams);
            rightButton.setVisibility(View.GONE);
        } else {
            // 设置单方面点击的回调
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancel();
                    if (rightListener != null) {
                        rightListener.onClick(CommonDialog.this, 0);
                    }
                }
            });
        }
    }

    public CommonDialog setLeftButtonText(int resid) {
        // mContext comes from SdkBaseDialog. The id must be a string resource, or getString
        // throws.
        String msg = mContext.getResources().getString(resid);
        return setLeftButtonText(msg);
    }

    public CommonDialog setLeftButtonText(String txt) {
        leftButton.setText(txt);
        return this;
    }

    public CommonDialog setOnLeftCliListener(DialogInterface.OnClickListener listener) {
        leftListener = listener;
        return this;
    }

    /**
     * Has no effect when the dialog was built with iscancelable true, because the right button
     * then has no click handler and is hidden.
     */
    public CommonDialog setOnRightCliListener(DialogInterface.OnClickListener listener) {
        rightListener = listener;
        return this;
    }

    public CommonDialog setRightButtonText(int resid) {
        String msg = mContext.getResources().getString(resid);
        return setRightButtonText(msg);
    }

    public CommonDialog setRightButtonText(String txt) {
        rightButton.setText(txt);
        return this;
    }

}
