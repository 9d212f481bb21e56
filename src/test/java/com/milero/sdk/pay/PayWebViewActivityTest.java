/*
 * Covers PayWebViewActivity, the in-app page for agreement pages and pay URLs. Clickable spans in
 * the splash's protocol dialog start it with a title and a page URL. Its back button walks the
 * WebView history before finishing. Its WebViewClient loads https pages in place and hands app
 * schemes to the system as ACTION_VIEW intents. A pay URL that is already an app link is handed
 * off at once, without loading anything.
 */
package com.milero.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.gardevex.commons.AppTestSupport;
import com.gardevex.commons.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The protocol dialog's links open the agreement pages; app schemes leave the WebView. */
public class PayWebViewActivityTest extends AppTestSupport {

    /**
     * The two links sit at characters 12–18 and 19–25 of text1, and each starts a page with its
     * own title and html file.
     */
    @Test
    public void protocolLinksOpenTheAgreementPagesAndBackWalksTheHistory() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView text1 = (TextView) find(latestDialog(), "text1");

        PayWebViewActivity protocol = openLink(splash, text1, 12, 18);
        assertEquals("用户协议", text(protocol));
        assertTrue(shadowOf(protocol.webView).getLastLoadedUrl().endsWith("/protocol.html"));

        PayWebViewActivity privacy = openLink(splash, text1, 19, 25);
        assertEquals("隐私政策", text(privacy));
        ShadowWebView web = shadowOf(privacy.webView);
        assertTrue(web.getLastLoadedUrl().endsWith("/private.html"));

        // Back calls goBack while the WebView reports history, and finishes the page only when
        // there is none.
        web.setCanGoBack(true);
        find(privacy, "back").performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(privacy.isFinishing());
        web.setCanGoBack(false);
        find(privacy, "back").performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void appSchemesOpenTheAppInsteadOfLoading() {
        PayWebViewActivity page = Robolectric.buildActivity(PayWebViewActivity.class,
                PayWebViewActivity.createIntent(app, "https://pay.example.com/cashier", "支付宝")).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        // Returning false for an https URL lets the WebView load it itself, and no intent is
        // started.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://pay.example.com/next"));
        assertNull(shadowOf(page).getNextStartedActivity());

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "weixin://wap/pay?prepayid=1"));
        Intent wx = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", wx.getDataString());
        assertFalse(page.isFinishing());

        // a pay_url that is itself an app link opens the app and closes the page
        PayWebViewActivity direct = Robolectric.buildActivity(PayWebViewActivity.class,
                PayWebViewActivity.createIntent(app, "alipays://platformapi/startapp?x=1", "支付宝")).setup().get();
        assertEquals("alipays://platformapi/startapp?x=1", shadowOf(direct).getNextStartedActivity().getDataString());
        assertNull(shadowOf(direct.webView).getLastLoadedUrl());
        assertTrue(direct.isFinishing());
    }

    /**
     * Requires exactly one ClickableSpan in the range, so a shifted link text fails here instead
     * of opening the wrong page. The span's click starts the page from the splash, and that intent
     * is replayed into a set-up activity.
     */
    private static PayWebViewActivity openLink(SplashActivity splash, TextView text1, int start, int end) {
        ClickableSpan[] spans = ((Spanned) text1.getText()).getSpans(start, end, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text1);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
    }

    private static String text(PayWebViewActivity page) {
        return ((TextView) find(page, "title")).getText().toString();
    }
}
