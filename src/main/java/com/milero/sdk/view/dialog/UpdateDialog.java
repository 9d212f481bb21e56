/*
 * Shows an update prompt whose title and body come from server config values. On confirm it
 * downloads update_url into the app's files directory and hands the file to ApkInstaller. The
 * download runs on the HTTP client's own thread, and its result is posted back to the main looper
 * through handler. onDownloadResult then re-enables the button and either shows a toast on failure
 * or dismisses the dialog and installs the file.
 */
package com.milero.sdk.view.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.net.okhttp3.client.Call;
import com.milero.sdk.net.okhttp3.client.Callback;
import com.milero.sdk.net.okhttp3.client.OkHttpClient;
import com.milero.sdk.net.okhttp3.client.Request;
import com.milero.sdk.net.okhttp3.client.Response;
import com.milero.sdk.ui.ApkInstaller;
import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * 版本更新弹框：显示服务端配置的新版本(update_version/update_content)，
 * 下载update_url到应用存储后交给ApkInstaller安装。
 */
public class UpdateDialog extends SdkBaseDialog {
    public final Activity activity;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Button okButton;

    public UpdateDialog(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "ppa_waite_dialog"));
        this.activity = activity;
    }

    /**
     * okButton is assigned only here, so download and onDownloadResult need this method to have
     * run first.
     */
    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "ppa_update_dialog"), null);
        setContentView(v);
        TextView title = (TextView) v.findViewById(ResourceUtil.getId(activity, "title"));
        TextView content = (TextView) v.findViewById(ResourceUtil.getId(activity, "content"));
        okButton = (Button) v.findViewById(ResourceUtil.getId(activity, "ok"));
        // The title string resource is a format that receives the update_version value as its
        // argument.
        title.setText(activity.getString(ResourceUtil.getStringId(activity, "ppa_update_title"), config("update_version")));
        content.setText(config("update_content"));
        // Lets long release notes scroll inside the text view.
        content.setMovementMethod(new ScrollingMovementMethod());

        v.findViewById(ResourceUtil.getId(activity, "cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    /**
     * Returns "" when the app info, config info, config map or key is missing; otherwise it
     * returns String.valueOf of the value, so a numeric version 2 becomes "2".
     */
    private static String config(String key) {
        AppInfo appInfo = SdkCore.get().getAppInfo();
        Map<String, Object> config = appInfo == null || appInfo.getAppConfigInfo() == null ? null
                : appInfo.getAppConfigInfo().getConfig();
        Object value = config == null ? null : config.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 下载到files目录（ppa_file_paths的files-path；support-v4 23的FileProvider不认external-files-path）
     */
    public void download() {
        final File file = new File(activity.getFilesDir(), "ppa_update.apk");
        Request request;
        // If building the request throws IllegalArgumentException, for example because update_url
        // is missing or malformed, failure is reported at once on the calling thread and the
        // button is never disabled.
        try {
            request = new Request.Builder().get().url(config("update_url")).build();
        } catch (IllegalArgumentException e) {
            onDownloadResult(null);
            return;
        }
        // Disabled while the request is in flight so that a second tap cannot start a parallel
        // download into the same file.
        okButton.setEnabled(false);
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("update download fail: " + e);
                postDownloadResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 先读完响应体（读取后关闭连接）
                byte[] body = response.body() == null ? null : response.body().bytes();
                // Success needs a successful HTTP status, a body and a completed file write. Any
                // other outcome passes null, which leads to the failure toast.
                postDownloadResult(response.isSuccessful() && body != null && save(body, file) ? file : null);
            }
        });
    }

    /**
     * Overwrites any earlier file and returns false on IOException instead of throwing, so callers
     * see only true or false.
     */
    private static boolean save(byte[] body, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(body);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Network callbacks arrive off the main thread; posting through handler keeps the button,
     * toast and dialog work on the main looper.
     */
    private void postDownloadResult(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDownloadResult(file);
            }
        });
    }

    private void onDownloadResult(File file) {
        okButton.setEnabled(true);
        if (file == null) {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "ppa_update_download_fail"));
            return;
        }
        dismiss();
        // The installer is given the activity through its field before checkAndInstall is called.
        ApkInstaller.getInstance().activity = activity;
        ApkInstaller.getInstance().checkAndInstall(file.getAbsolutePath());
    }
}
