/*
 * Shows the official account name from the server-sent app config in a dialog whose right button
 * copies it to the clipboard. When the config has no such value, only a toast appears and no
 * dialog opens.
 */
package com.milero.sdk.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.view.dialog.CommonDialog;

import java.util.Map;

/**
 * 公众号：显示配置里的official_account，可复制名称
 */
public class OfficialAccountHelper {

    public static void show(final Context context) {
        final String name = getOfficialAccount();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(context, ResourceUtil.getString(context, "ppa_account_official_empty"));
            return;
        }
        CommonDialog dialog = new CommonDialog(context, ResourceUtil.getString(context, "ppa_account_official_title"),
                String.format(ResourceUtil.getString(context, "ppa_account_official_content"), name), false);
        dialog.setLeftButtonText(ResourceUtil.getString(context, "ppa_close"));
        dialog.setRightButtonText(ResourceUtil.getString(context, "ppa_account_official_copy"));
        dialog.setOnRightCliListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // "official_account" is only the clip's label; the copied text is the name.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("official_account", name));
                ToastUtil.show(context, ResourceUtil.getString(context, "ppa_account_official_copied"));
            }
        });
        dialog.show();
    }

    private static String getOfficialAccount() {
        // Each missing level yields an empty string, which show treats as nothing to display: app
        // info, config info, the map, or the key. Other value types go through String.valueOf and
        // are trimmed, so 12345 becomes "12345" and whitespace alone counts as empty.
        AppInfo appInfo = SdkCore.get().getAppInfo();
        if (appInfo == null || appInfo.getAppConfigInfo() == null) {
            return "";
        }
        Map<String, Object> config = appInfo.getAppConfigInfo().getConfig();
        Object value = config == null ? null : config.get("official_account");
        return value == null ? "" : String.valueOf(value).trim();
    }
}
