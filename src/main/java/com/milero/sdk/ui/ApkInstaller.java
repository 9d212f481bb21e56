/*
 * Installs an APK through the system package installer, first asking for the unknown-sources
 * permission where the platform needs it. A caller sets activity and then calls checkAndInstall,
 * which stores the path in apkPath. On Android 8.0 and later it either installs at once or shows a
 * dialog that opens this app's unknown-sources settings page for a result. The host activity must
 * forward its activity results to handleActivityResult, which retries checkAndInstall with the
 * stored apkPath. It must also forward its permission results to handlePermissionResult, which
 * calls installApk directly.
 */
package com.milero.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.milero.sdk.provider.FileProviderHelper;
import com.milero.sdk.util.LogUtil;

import java.io.File;

public class ApkInstaller {
    public static ApkInstaller instance;
    /**
     * These are the request codes the two result handlers match on, so other requests in the host
     * activity must not reuse them.
     */
    private final int REQUEST_PERMISS_CODE = 12545;
    private final int INSTALL_PERMISS_CODE = 12546;
    public String apkPath = "";
    public Activity activity;

    public static ApkInstaller getInstance() {
        synchronized (ApkInstaller.class) {
            if (instance == null) {
                instance = new ApkInstaller();
            }
        }
        return instance;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.dwithLine("INSTALL_PERMISS_CODE");
        // Only a RESULT_OK return from the settings page retries the install; any other result
        // leaves it undone.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INSTALL_PERMISS_CODE:
                    checkAndInstall(apkPath);
                    break;
            }
        }
    }

    /**
     * 动态权限回调
     */

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_PERMISS_CODE:
                // Only the first grant result is checked, and an empty array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk(apkPath);
                }
                break;
        }
    }

    public void showConfirmDialog(Context context, String title, String msg, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", clickListener);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public final void installApk(String apkPath) {
        LogUtil.dwithLine("apkPath = " + apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //适配安卓7.0
            File file = (new File(apkPath));
            Uri contentUri = FileProviderHelper.getUriForFile(activity, file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    public void checkAndInstall(String apkPath) {
        this.apkPath = apkPath;
        // From Android 8.0 an app needs permission per source to install packages; earlier
        // versions go straight to installApk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = this.activity.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                showConfirmDialog(this.activity, "安装权限", "需要打开允许来自此来源，请去设置中开启此权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens the settings page for this app only, and the
                        // result returns to handleActivityResult under INSTALL_PERMISS_CODE.
                        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        activity.startActivityForResult(intent, INSTALL_PERMISS_CODE);
                    }
                });
            } else {
                installApk(apkPath);
            }
        } else {
            installApk(apkPath);
        }
    }
}
