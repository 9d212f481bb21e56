/*
 * Drives the payment flow against the test server. SdkCore.pay validates the Payinfo, runs
 * pay_limit_check and starts PayActivity. The cashier's buttons send a pay request with a pay
 * type, then either hand off to PayWebViewActivity or settle in platform currency. Orders kept in
 * AdReporter are later polled with pay_check and reported to the game once paid. Each test starts
 * from a launched game, usually logged in, and reads results from toasts, dialogs, started intents
 * and the requests the server recorded.
 */
package com.milero.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gardevex.commons.AppTestSupport;
import com.gardevex.commons.MainActivity;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.dialog.AntiAddictionDialog;
import com.milero.sdk.login.AntiAddictionUtil;
import com.milero.sdk.report.AdReporter;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.view.dialog.PayExitDialog;
import com.yp.mutil.MutilSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The SDK's cashier, platform currency and order reports. */
public class CashierTest extends AppTestSupport {

    /**
     * Builds an order with every field the pre-pay checks read, so a test can blank just one of
     * them. The amount is in yuan: 6 is shown as ¥6.00.
     */
    private static Payinfo payinfo(String cpOrderId, float amount) {
        Payinfo info = new Payinfo();
        info.setAmount(amount);
        info.setCpOrderId(cpOrderId);
        info.setProductId("p1");
        info.setProductName("Gold");
        info.setServerId("s1");
        info.setServerName("Server 1");
        info.setRoleId("r1");
        info.setRoleName("Hero");
        info.setRoleLevel(3);
        return info;
    }

    /** SdkCore.pay as the game calls it, up to the cashier screen it opens. */
    private PayActivity openCashier(MainActivity main, Payinfo info) {
        // Pay starts the cashier from the game activity asynchronously, so the intent is awaited
        // first. It is then consumed, so later peeks on the same activity see only newer starts.
        // Finally it is replayed into a fully set up PayActivity.
        SdkCore.get().pay(info);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static String text(PayActivity cashier, String id) {
        return ((TextView) find(cashier, id)).getText().toString();
    }

    /**
     * Validation stops at the first failure: blank role id, then null server id, then no logged-in
     * user. None of these reach pay_limit_check. Once a guest is logged in, the check carries the
     * 6-yuan amount, and its answer shows the anti-addiction dialog instead of starting the
     * cashier.
     */
    @Test
    public void payChecksTheOrderFirst() {
        MainActivity main = launchGame();
        Payinfo noRole = payinfo("cp-1", 6);
        noRole.setRoleId("");
        SdkCore.get().pay(noRole);
        waitFor(() -> true);
        assertEquals("请在Payinfo设置角色id", ShadowToast.getTextOfLatestToast());
        Payinfo noServer = payinfo("cp-1", 6);
        noServer.setServerId(null);
        SdkCore.get().pay(noServer);
        waitFor(() -> true);
        assertEquals("请在Payinfo设置服务器id", ShadowToast.getTextOfLatestToast());
        SdkCore.get().pay(payinfo("cp-1", 6));
        assertEquals(string("ppa_core_user_null"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("pay_limit_check").isEmpty());

        login(main, "guest01");
        SdkCore.get().pay(payinfo("cp-1", 6));
        waitFor(() -> latestDialog() instanceof AntiAddictionDialog);
        assertEquals(server.requests("pay_limit_check").get(0).params.getFloat("amount"), 6f, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the limit dialog is marked as shown, the next pay opens a new anti-addiction dialog
        // straight away. No second pay_limit_check is sent, so the count stays at 1.
        AntiAddictionUtil.onLimitDialogShown();
        Dialog before = latestDialog();
        SdkCore.get().pay(payinfo("cp-1", 6));
        assertTrue(latestDialog() != before && latestDialog() instanceof AntiAddictionDialog);
        assertEquals(1, server.requests("pay_limit_check").size());
    }

    /**
     * With the server stopped the limit check gets no answer, yet the cashier still opens. The
     * Payinfo travels in the orderInfo extra with its fields intact, role level 3 included.
     */
    @Test
    public void aFailedPayCheckStillOpensTheCashier() {
        MainActivity main = launchAndLogin("player01");
        server.stop();
        SdkCore.get().pay(payinfo("cp-9", 6));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Payinfo passed = shadowOf(main).getNextStartedActivity().getParcelableExtra("orderInfo");
        assertEquals("cp-9", passed.getCpOrderId());
        assertEquals(3, passed.getRoleLevel());
    }

    /**
     * The cashier shows the product name and the price with two decimals, and it fetches the
     * user's coupons once on opening.
     */
    @Test
    public void theCashierShowsTheOrderAndPaysByWechatOrAlipay() {
        MainActivity main = launchAndLogin("player01");
        PayActivity cashier = openCashier(main, payinfo("cp-2", 6));
        assertEquals("Gold", text(cashier, "tv_product_name"));
        assertEquals("¥6.00", text(cashier, "tv_rmb_price"));
        assertEquals(1, server.requests("user_coupon_list").size());
        assertEquals(View.VISIBLE, find(cashier, "layout3").getVisibility());

        // Choosing Alipay sends pay with pay_type 5 and opens the returned cashier URL in
        // PayWebViewActivity. It also finishes the cashier and keeps the order in AdReporter for
        // later checks.
        find(cashier, "ll_ali_pay").performClick();
        waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        assertEquals(5, server.requests("pay").get(0).params.getIntValue("pay_type"));
        Intent web = shadowOf(cashier).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains("cashier?out_trade_no="));
        assertTrue(cashier.isFinishing());
        assertNotNull(AdReporter.getInstance().getOrder("cp-2"));
    }

    /**
     * A package discount of 80 shows the 30-yuan order at 24.00, that is 30 × 80 / 100. Choosing a
     * coupon from the popup replaces that price, and removing the coupon chip brings 24.00 back.
     */
    @Test
    public void couponsAndThePackageDiscountChangeThePrice() {
        server.user("player01").pkgDiscount = 80;
        MainActivity main = launchAndLogin("player01");
        PayActivity cashier = openCashier(main, payinfo("cp-3", 30));
        assertEquals(View.VISIBLE, find(cashier, "tv_discount").getVisibility());
        assertTrue(text(cashier, "tv_rmb_price").contains("24.00"));
        assertEquals(View.GONE, find(cashier, "layout4").getVisibility());

        find(cashier, "more_coupon").performClick();
        waitFor(() -> true);
        View pop = cashier.getWindow().getDecorView().findViewWithTag("MoreCouponView");
        GridView grid = pop.findViewById(com.milero.sdk.util.ResourceUtil.getId(cashier, "grid"));
        // The first coupon's condition, 30, equals the order amount. The item at position 2 cannot
        // be chosen and only raises a toast.
        assertEquals(30, ((com.milero.sdk.bean.CouponInfo) grid.getAdapter().getItem(0)).getCondition());
        grid.performItemClick(null, 2, 2);
        assertEquals(string("ppa_toast_no_choose"), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        ViewGroup couponBox = (ViewGroup) find(cashier, "coupon_box");
        assertEquals(1, couponBox.getChildCount());
        assertTrue(text(cashier, "tv_rmb_price").contains("30.00"));
        couponBox.getChildAt(0).performClick();
        assertEquals(0, couponBox.getChildCount());
        assertTrue(text(cashier, "tv_rmb_price").contains("24.00"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(cashier, "more_coupon").performClick();
        waitFor(() -> true);
        ((GridView) cashier.getWindow().getDecorView().findViewWithTag("MoreCouponView")
                .findViewById(com.milero.sdk.util.ResourceUtil.getId(cashier, "grid"))).performItemClick(null, 0, 0);
        // The WeChat request carries pay_type 6, coupon_id 2 and pkg_discount 0, so coupon and
        // package discount are not combined here. The server settles the order at 25.00.
        find(cashier, "ll_wechat_pay").performClick();
        waitFor(() -> server.requests("pay").size() == 1);
        assertEquals(6, server.requests("pay").get(0).params.getIntValue("pay_type"));
        assertEquals("2", server.requests("pay").get(0).params.getString("coupon_id"));
        assertEquals(0, server.requests("pay").get(0).params.getIntValue("pkg_discount"));
        assertEquals("25.00", server.order("cp-3").finalAmount.setScale(2).toPlainString());
    }

    /**
     * Both the close icon and the back key ask for confirmation first. In that dialog, left keeps
     * the cashier open and right finishes it.
     */
    @Test
    public void closingTheCashierAsksFirst() {
        MainActivity main = launchAndLogin("player01");
        PayActivity cashier = openCashier(main, payinfo("cp-4", 6));
        find(cashier, "iv_close").performClick();
        find(latestDialog(), "left").performClick();
        assertFalse(cashier.isFinishing());
        // With the app removed on the server, the pay request fails with a toast and the cashier
        // stays open. The later back press therefore still has a live cashier to close.
        server.removeApp("10086");
        find(cashier, "ll_wechat_pay").performClick();
        waitFor(() -> "应用不存在或已下线".equals(ShadowToast.getTextOfLatestToast()));
        cashier.onBackPressed();
        find(latestDialog(), "right").performClick();
        assertTrue(cashier.isFinishing());
    }

    /**
     * This standalone exit dialog works the other way round from the cashier's confirmation.
     * btn_right only dismisses it, and btn_left finishes the host activity.
     */
    @Test
    public void thePayExitDialogLeavesOrStays() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new PayExitDialog().show(host.getSupportFragmentManager(), "exit");
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog exit = latestDialog();
        assertEquals(string("ppa_pay_exit_dialog_title"), text(exit, "tv_title"));
        find(exit, "btn_right").performClick();
        assertFalse(exit.isShowing());
        assertFalse(host.isFinishing());

        new PayExitDialog().show(host.getSupportFragmentManager(), "exit");
        host.getSupportFragmentManager().executePendingTransactions();
        find(latestDialog(), "btn_left").performClick();
        assertTrue(host.isFinishing());
    }

    /**
     * The label shows a balance of 1000. The 30-yuan order gets the pay-fail dialog, while the
     * 6-yuan order asks for a password. The drop to 400 after paying 6 yuan means 100 units per
     * yuan, so 30 yuan would need 3000.
     */
    @Test
    public void platformCurrencyNeedsTheBalanceAndThePasswordAndAPaidOrder() {
        MainActivity main = launchAndLogin("player01");
        PayActivity big = openCashier(main, payinfo("cp-5", 30));
        assertTrue(text(big, "currence").contains("1000"));
        find(big, "yppay").performClick();
        assertEquals(string("ppa_pay_fail_dialog_title"), text(latestDialog(), "title"));

        PayActivity cashier = openCashier(main, payinfo("cp-6", 6));
        find(cashier, "yppay").performClick();
        Dialog passwd = latestDialog();
        ((EditText) find(passwd, "et_passwd")).setText("1");
        // A password of "1" is rejected locally with a toast, before any pay request goes out.
        find(passwd, "ok").performClick();
        assertEquals(string("ppa_toast_password_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("pay").isEmpty());

        ((EditText) find(passwd, "et_passwd")).setText("abc123");
        // A valid password sends pay with pay_type 9. While the server has not marked the order
        // paid, the dialog stays open and shows a tip.
        find(passwd, "ok").performClick();
        waitFor(() -> find(passwd, "tips").getVisibility() == View.VISIBLE);
        assertEquals(9, server.requests("pay").get(0).params.getIntValue("pay_type"));
        assertFalse(text(passwd, "tips").isEmpty());

        server.markPaid("cp-6");
        // Pressing ok again after the order is paid closes the password dialog and sets the
        // balance to 1000 - 600 = 400. The success dialog then appears, and its left button
        // finishes the cashier.
        find(passwd, "ok").performClick();
        waitFor(() -> !passwd.isShowing());
        assertEquals(400, com.milero.sdk.manager.AccountManager.get().getUser().getPlatform_currency());
        Dialog success = latestDialog();
        assertEquals(string("ppa_pay_dialog_title"), text(success, "title"));
        find(success, "left").performClick();
        assertTrue(cashier.isFinishing());
    }

    /**
     * Setting heartbeat_time to 0 stops the heartbeat, so every pay_check counted here comes from
     * the kept-order checker.
     */
    @Test
    public void keptOrdersAreCheckedReportedRetriedOrDropped() {
        server.config("10086").put("heartbeat_time", 0);
        MainActivity main = launchAndLogin("player01");
        find(openCashier(main, payinfo("cp-7", 6)), "ll_ali_pay").performClick();
        waitFor(() -> AdReporter.getInstance().getOrder("cp-7") != null);
        // The first check runs about a minute after the order is kept. The order is marked paid
        // only afterwards, so that check finds it unpaid and the order stays kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> server.requests("pay_check").size() == 1);
        waitFor(() -> true);
        server.markPaid("cp-7");
        // 59 more seconds bring no second check, but 2 more do. That check finds the order paid,
        // sends the success callback to the game, reports 6 to MutilSdk and drops the kept order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1, server.requests("pay_check").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> unityMessages().contains("yj_pay_callback_success:cp-7"));
        assertEquals(6f, MutilSdk.get().payReports.get(0).getMoney(), 0);
        assertNull(AdReporter.getInstance().peekOrder());

        // An order the server does not know is checked once and then dropped.
        AdReporter.AdEventBuilder unknown = new AdReporter.AdEventBuilder();
        unknown.setOrderId("cp-unknown");
        AdReporter.getInstance().reportPay(unknown);
        SdkCore.get().checkOrder();
        waitFor(() -> AdReporter.getInstance().peekOrder() == null);

        // An order kept 25 hours ago is past one day, so it is dropped without a server check.
        // pay_check stays at 3: two for cp-7 and one for cp-unknown.
        long dayAndHourAgo = System.currentTimeMillis() / 1000 - 25 * 3600;
        SharePrefUtil.putString("ppa_report_orders", "[{\"orderId\":\"cp-old\",\"time\":" + dayAndHourAgo + "}]");
        SdkCore.get().checkOrder();
        assertNull(AdReporter.getInstance().peekOrder());
        assertEquals(3, server.requests("pay_check").size());
    }
}
