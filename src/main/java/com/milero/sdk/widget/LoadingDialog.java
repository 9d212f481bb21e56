/*
 * Dialog that shows a spinner by default. showLoading instead shows a welcome message with the
 * current user's name and dismisses it itself after two seconds on the main looper. However the
 * dialog closes, the caller's DismissListener is reached through the dialog's own dismiss
 * listener.
 */
package com.milero.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;

/**
 * 请求时的加载框；showLoading 显示登录成功后短暂停留的欢迎提示
 */
public class LoadingDialog extends Dialog {
    private static final long WELCOME_MS = 2000;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Window features must be requested before content is set, so no-title comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }

    public static LoadingDialog showLoading(Activity activity, final DismissListener listener) {
        final LoadingDialog dialog = new LoadingDialog(activity, ResourceUtil.getStyleId(activity, "ppa_waite_dialog"));
        TextView welcome = new TextView(activity);
        // With no logged-in user the name argument is empty rather than null, so the welcome text
        // never shows "null".
        String name = AccountManager.get().getUser() == null ? "" : AccountManager.get().getUser().getUser_name();
        welcome.setText(String.format(ResourceUtil.getString(activity, "ppa_login_welcome"), name));
        welcome.setTextColor(Color.WHITE);
        // Alpha 204 of 255 makes the backdrop 80% opaque black.
        welcome.setBackgroundColor(Color.argb(204, 0, 0, 0));
        welcome.setPadding(40, 24, 40, 24);
        // Replaces the constructor's spinner with the welcome text.
        dialog.setContentView(welcome);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        dialog.show();
        // The timer is posted after show; if the user already closed the dialog, dismissLoading
        // finds it not showing and does nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismissLoading();
            }
        }, WELCOME_MS);
        return dialog;
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
