/*
 * Hosts one web page with a title bar and a back button. The url and the title arrive as intent
 * extras built by createIntent. Navigation inside the page goes through openApp, which lets http
 * and https load in the WebView and hands every other scheme to the system. Back steps through the
 * WebView history before closing, and onDestroy releases the WebView.
 */
package com.milero.sdk.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;

/**
 * SDK的网页页面（协议、收银台）：标题、返回按钮和一个WebView。
 * http/https以外的链接（weixin://、alipays://等）交给对应的应用打开。
 */
public class PayWebViewActivity extends Activity {
    /**
     * Set to null in onDestroy, which onBackPressed checks for.
     */
    public WebView webView;

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, PayWebViewActivity.class).putExtra("url", url).putExtra("title", title);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "ppa_webview"));
        ((TextView) findViewById(ResourceUtil.getId(this, "title"))).setText(getIntent().getStringExtra("title"));
        findViewById(ResourceUtil.getId(this, "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(ResourceUtil.getId(this, "webview"));
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the pages loaded here.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回true表示页面不再自己加载
                return openApp(url);
            }
        });

        String url = getIntent().getStringExtra("url");
        // When the first url is itself a non-web scheme, the app is launched and this page closes
        // at once; a null url leaves the page blank.
        if (openApp(url)) {
            finish();
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 不是http/https的地址用ACTION_VIEW打开对应的应用，返回是否已处理
     */
    public boolean openApp(String url) {
        // A url without a scheme, such as a relative path, yields a null scheme and is left to the
        // WebView.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this, ResourceUtil.getString(this, "ppa_webview_no_app"));
        }
        // Returns true even when no app could open the url, so the WebView never tries to load
        // that scheme itself.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy runs.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
