/*
 * Anti-addiction notice with a title, a message and one button; the caller must call show(). With
 * exit set, the button dismisses the dialog, finishes the host Activity if the context is one,
 * then ends the process.
 */
package com.milero.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.util.ResourceUtil;

/**
 * 防沉迷提示。mode 1 为充值限制，可返回键关闭；mode 2 为时长限制，只能点按钮关闭。
 * exit 为true时按钮结束游戏。
 */
public class AntiAddictionDialog extends SdkBaseDialog {

    public AntiAddictionDialog(final Context context, String title, String msg, int mode, final boolean exit) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Mode 1 with exit false is cancelable. Mode 1 with exit true, mode 2, or any other mode
        // can only be closed with the button.
        setCancelable(mode == 1 && !exit);
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_msg_dialog"), null);
        setContentView(v);
        ((TextView) v.findViewById(ResourceUtil.getId(context, "title"))).setText(title);
        ((TextView) v.findViewById(ResourceUtil.getId(context, "content"))).setText(msg);
        Button ok = (Button) v.findViewById(ResourceUtil.getId(context, "ok"));
        ok.setText(getStr(exit ? "ppa_anti_btn_exit" : "ppa_anti_btn_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (exit) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    // Ends the process even when the context is not an Activity, so the game
                    // closes either way.
                    System.exit(0);
                }
            }
        });
    }
}
