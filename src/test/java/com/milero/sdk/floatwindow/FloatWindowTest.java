/*
 * Drives the float button and its popup through a logged-in game. playAs launches the game and
 * logs in, which puts SdkCore's MyFloatView on the activity's decor view. Tapping the button shows
 * the popup held by FloatWindowManager, whose tabs and content views the tests reach through
 * static fields. Menu items are found by label in the grid's adapter and tapped with the main
 * looper idled, so the dialog or activity they start can be read at once. Server state that login
 * itself fetches is set up before login.
 */
package com.milero.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gardevex.commons.AppTestSupport;
import com.milero.sdk.account.BindPhoneView;
import com.milero.sdk.account.ModifyPasswordView;
import com.milero.sdk.account.RealNameAuthView;
import com.milero.sdk.account.UnbindPhoneView;
import com.milero.sdk.announcement.AnnouncementDialog;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.floatviewv2.FloatWindowTabView;
import com.milero.sdk.floatviewv2.TabMsgContentView;
import com.milero.sdk.floatviewv2.WorkOrderActivity;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.message.MessageManager;
import com.milero.sdk.pay.PayWebViewActivity;
import com.milero.sdk.ui.LoginManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.sdkserver.SdkState;

/** The float button, popup and tabs, the messages tab, coupons, the menu and the problem report. */
public class FloatWindowTest extends AppTestSupport {

    /**
     * The activity the current test launched; login and customerService read it, so playAs must
     * run first.
     */
    Activity game;

    /** Starts the game and logs the account in as the game does (LoginManager). */
    MyFloatView playAs(String account) {
        game = launchGame();
        login(account);
        // Login attaches the float button, so it is read from SdkCore after login rather than
        // created here.
        return SdkCore.get().mMyFloatView;
    }

    void login(String account) {
        login(game, account);
        // Fails at once if the account could not log in, instead of later in the popup checks.
        assertTrue(SdkCore.get().isLogin());
    }

    static View popup() {
        return FloatWindowManager.getPopupWindow().getContentView();
    }

    static View find(View root, String idName) {
        // Resolves the id name in the view's own package, so the same helper serves the popup, the
        // button, list rows and activity windows.
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    static String text(View root, String idName) {
        return ((TextView) find(root, idName)).getText().toString();
    }

    /**
     * Runs in landscape through Robolectric's land qualifier.
     */
    @Test
    @Config(qualifiers = "land")
    public void theFloatButtonOpensThePopupWithItsTwoTabs() {
        MyFloatView button = playAs("guest01");
        assertSame(game.getWindow().getDecorView(), button.getParent());
        assertTrue(button.isShown());
        // No messages exist yet, so the button's dot is hidden.
        assertEquals(View.GONE, find(button, "ppa_float_dot").getVisibility());

        button.performClick();
        assertTrue(FloatWindowManager.getPopupWindow().isShowing());
        assertEquals("guest01", text(popup(), "account"));
        // Index 0 of the compound drawables is the left one, an icon beside the account name.
        assertNotNull(((TextView) find(popup(), "account")).getCompoundDrawables()[0]);
        // A guest is not verified, so the auth marker shows; the guest menu test shows it turning
        // INVISIBLE after real-name verification.
        assertEquals(View.VISIBLE, find(popup(), "auth").getVisibility());

        ViewGroup tabGroup = (ViewGroup) find(popup(), "group_tab");
        assertEquals(2, tabGroup.getChildCount());
        FloatWindowTabView menuTab = (FloatWindowTabView) tabGroup.getChildAt(0);
        FloatWindowTabView msgTab = (FloatWindowTabView) tabGroup.getChildAt(1);
        // The two tab titles are joined so that both are checked in one assertion.
        assertEquals("菜单消息", text(menuTab, "ppa_tab_title") + text(msgTab, "ppa_tab_title"));
        // The menu tab is selected by default and its grid is visible.
        assertTrue(menuTab.isSelected());
        assertFalse(msgTab.isSelected());
        assertTrue(find(popup(), "grid").isShown());

        msgTab.performClick();
        assertTrue(msgTab.isSelected());
        assertFalse(menuTab.isSelected());
        assertFalse(find(popup(), "grid").isShown());
        // With no messages, the messages tab's content shows its empty view.
        assertTrue(find(FloatWindowManager.tabs[1].content.contentView, "empty").isShown());

        FloatWindowManager.dismissPopup();
        // isShowing is checked after a second of looper time, letting work posted by the dismissal
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(FloatWindowManager.isShowing);
        button.performClick();
        assertTrue(FloatWindowManager.getPopupWindow().isShowing() && FloatWindowManager.isShowing);

        // hideFloatView only hides the button; removeFloatView detaches it and clears
        // SdkCore.mMyFloatView.
        SdkCore.get().hideFloatView();
        assertFalse(button.isShown());
        SdkCore.get().removeFloatView();
        assertNull(button.getParent());
        assertNull(SdkCore.get().mMyFloatView);
    }

    @Test
    public void readingAMessageClearsTheDotsAndReportsIt() {
        // The message waits on the server; the heartbeat that login starts fetches it.
        String id = server.pushMessage("100001", 1003, "维护通知", "今晚<b>22:00</b>维护");
        MyFloatView button = playAs("player01");
        // The dot appears only after the heartbeat's fetch returns, hence the wait.
        waitFor(() -> find(button, "ppa_float_dot").getVisibility() == View.VISIBLE);
        // The player logs in again with the message still unread: the dot stays, login completes.
        login("player01");
        assertEquals(View.VISIBLE, find(button, "ppa_float_dot").getVisibility());

        button.performClick();
        FloatWindowTabView msgTab = (FloatWindowTabView) ((ViewGroup) find(popup(), "group_tab")).getChildAt(1);
        // The unread message also marks the messages tab and its row.
        assertTrue(find(msgTab, "ppa_tab_dot").isShown());
        msgTab.performClick();
        ListView list = (ListView) find(popup(), "list");
        // The row is built straight from the adapter, so it can be checked without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("维护通知", text(row, "title"));
        assertEquals(View.VISIBLE, find(row, "newmsgtab").getVisibility());

        list.performItemClick(row, 0, 0);
        // Reading the row sends a report; the one with code 1002 carries the pushed message's id.
        waitFor(() -> server.messageReports().stream().anyMatch(r -> r.getIntValue("code") == 1002));
        JSONObject report = server.messageReports().stream().filter(r -> r.getIntValue("code") == 1002).findFirst().get();
        assertEquals(id, report.getString("msg_id"));
        TabMsgContentView detail = (TabMsgContentView) FloatWindowManager.currentContent.contentView;
        assertTrue(detail.isShown());
        assertEquals("维护通知", text(detail, "ppa_tabmsg_title"));
        // The HTML tags in the message body are dropped, leaving the plain text.
        assertEquals("今晚22:00维护", text(detail, "ppa_tabmsg_text"));
        // The time is shown in yyyy-MM-dd HH:mm:ss form.
        assertTrue(text(detail, "ppa_tabmsg_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Reading clears the unread state for the user's guid, which also clears both dots.
        assertFalse(MessageManager.getInstance().hasNewMessage(AccountManager.get().getUser().getGuid()));
        assertEquals(View.GONE, find(button, "ppa_float_dot").getVisibility());
        assertFalse(find(msgTab, "ppa_tab_dot").isShown());
        // The row marker becomes INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, find(row, "newmsgtab").getVisibility());

        // Back removes the detail view and clears currentContent, returning to the list.
        find(detail, "ppa_tabmsg_back").performClick();
        assertNull(detail.getParent());
        assertNull(FloatWindowManager.currentContent);
        assertTrue(list.isShown());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void couponsShowTheirExpiryOrTheEmptyViewWhenTheRequestFails() throws Exception {
        playAs("player01");
        // Coupon 1 (6 off 1) now runs out in five hours.
        Field couponMap = SdkState.class.getDeclaredField("coupons");
        couponMap.setAccessible(true);
        // The write holds the lock of server.state() so it cannot interleave with other code
        // synchronized on that object. endTime is in epoch seconds: now/1000 plus 5 × 3600 = 18
        // 000 puts the expiry five hours ahead.
        synchronized (server.state()) {
            ((Map<String, SdkState.Coupon>) couponMap.get(server.state())).get("1").endTime =
                    System.currentTimeMillis() / 1000 + 5 * 3600;
        }
        RelativeLayout layout = new RelativeLayout(game);
        // createContent(2, ...) builds the coupon content, which requests the coupons itself;
        // gridView is set once the answer arrives.
        CouponContent coupons = (CouponContent) FloatWindowManager.createContent(2, game, layout);
        waitFor(() -> coupons.gridView != null);
        GridView grid = (GridView) find(coupons.contentView, "grid");
        StringBuilder shown = new StringBuilder();
        // The warning colour is read from resources so it can be compared with each row's time
        // colour.
        int warning = game.getColor(ResourceUtil.getColorId(game, "ppa_coupon_text_warning_time"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            boolean warned = ((TextView) find(item, "time")).getCurrentTextColor() == warning;
            shown.append(text(item, "text")).append(' ').append(text(item, "time")).append(warned ? "!" : "").append(';');
        }
        // A coupon with no end reads 永久有效, and one with days left shows 29 or 30 days depending on
        // how the remainder rounds. The five-hour one shows hours and minutes, 05:00 or 04:59,
        // hence 0[45]; its "!" means its time uses the warning colour.
        assertTrue(shown.toString(), shown.toString().matches("满1000减100 永久有效;满30减5 (29|30)天;满6减1 0[45]:\\d\\d!;"));
        // A successful request hides the empty view.
        assertEquals(View.GONE, find(coupons.contentView, "empty").getVisibility());
        // The warned row, recycled for the coupon with days left, loses the warning colour.
        View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(2, null, grid), grid);
        assertNotEquals(warning, ((TextView) find(recycled, "time")).getCurrentTextColor());

        // Closing the socket leaves the port unused, so the new URL refuses every connection; the
        // earlier content keeps its results.
        try (ServerSocket socket = new ServerSocket(0)) {
            setServerUrl("http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        CouponContent failed = new CouponContent(game, layout);
        waitFor(() -> find(failed.contentView, "empty").getVisibility() == View.VISIBLE);
        // On failure the empty view shows and no grid is built.
        assertNull(failed.gridView);
    }

    /** Launches, logs the account in as the game does and taps the float button. */
    GridView openMenu(String account) {
        playAs(account).performClick();
        return (GridView) find(popup(), "grid");
    }

    static List<String> labels(GridView grid) {
        // Labels come straight from the menu adapter, in the order shown.
        return Arrays.asList(((MenuTab.MenuAdapter) grid.getAdapter()).labels);
    }

    static void tap(GridView grid, String label) {
        int i = labels(grid).indexOf(label);
        if (i < 0) {
            // The failure message lists the labels present, showing which item the menu lacked.
            fail("no menu item " + label + " in " + labels(grid));
        }
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // Idling runs the work the click posted, so the started dialog or activity is visible to
        // the caller at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item and answers the dialog it shows, checking its kind. */
    static <T extends Dialog> T opens(GridView grid, String label, Class<T> kind) {
        tap(grid, label);
        Dialog dialog = latestDialog();
        // The assertion message names the label and the dialog found, for a wrong or missing
        // dialog.
        assertTrue(label + " -> " + dialog, kind.isInstance(dialog) && dialog.isShowing());
        return kind.cast(dialog);
    }

    String customerService(GridView grid) {
        tap(grid, "联系客服");
        Intent intent = shadowOf(game).getNextStartedActivity();
        // A started activity is reported as action plus data; if nothing was started, the latest
        // toast is returned instead, so one string covers both outcomes.
        return intent == null ? ShadowToast.getTextOfLatestToast() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void aGuestsMenuOpensEachFormAndSwitchingAccountLogsOut() {
        // A guest with no phone and no verification gets the bind phone and real-name items.
        GridView grid = openMenu("guest01");
        assertEquals(Arrays.asList("活动", "修改密码", "绑定手机", "实名认证", "公告", "切换账号", "联系客服", "问题反馈",
                "公众号", "隐私政策"), labels(grid));

        // For an account without a phone, 修改密码 first asks for a phone to be bound; the prompt's
        // right button opens BindPhoneView.
        CommonDialog prompt = opens(grid, "修改密码", CommonDialog.class);
        assertEquals(string("ppa_floatview_bindphone_dialog_content"), prompt.contentTextView.getText().toString());
        prompt.rightButton.performClick();
        assertTrue(latestDialog() instanceof BindPhoneView);
        opens(grid, "绑定手机", BindPhoneView.class);
        RealNameAuthView realName = opens(grid, "实名认证", RealNameAuthView.class);
        realName.nameEdit.setText("李明");
        // An uppercase X as the last character is accepted here.
        realName.idEdit.setText("11010120000101123X");
        find(realName, "ok").performClick();
        waitFor(() -> !realName.isShowing());
        // After verification the popup's auth marker turns INVISIBLE.
        assertEquals(View.INVISIBLE, find(popup(), "auth").getVisibility());
        assertEquals("开服公告", text(opens(grid, "公告", AnnouncementDialog.class), "title"));
        assertTrue(opens(grid, "公众号", CommonDialog.class).contentTextView.getText().toString().contains("游戏公众号"));

        // getConfig returns the live map, so the edits below change what the next customer-service
        // tap does.
        Map<String, Object> config = SdkCore.get().getAppInfo().getAppConfigInfo().getConfig();
        // With the default config the tap opens a chat intent. A URL in qq_customer is opened as
        // given, and with no qq_customer at all a toast says there is no number.
        assertEquals(Intent.ACTION_VIEW + " mqqwpa://im/chat?chat_type=wpa&uin=800012345", customerService(grid));
        config.put("qq_customer", "https://kf.example.com/chat");
        assertEquals(Intent.ACTION_VIEW + " https://kf.example.com/chat", customerService(grid));
        config.remove("qq_customer");
        assertEquals(string("ppa_floatview_no_qq_num"), customerService(grid));

        tap(grid, "隐私政策");
        Intent privacy = shadowOf(game).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy page opens in PayWebViewActivity at private.html under the server's base
        // URL.
        assertEquals(server.getBaseUrl() + "private.html", privacy.getStringExtra("url"));

        // Confirming the switch logs out: after a second of looper time the popup is closed, the
        // user is cleared and the float button is hidden.
        opens(grid, "切换账号", CommonDialog.class).rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(FloatWindowManager.getPopupWindow().isShowing());
        assertFalse(SdkCore.get().isLogin());
        assertNull(AccountManager.get().getUser());
        assertFalse(SdkCore.get().mMyFloatView.isShown());
    }

    @Test
    public void aVerifiedPlayerWithAPhoneChangesThePasswordAndSeesNoOtherGamesNotice() {
        // The server's only notice now belongs to another game.
        server.setPopupGame("20000");
        // With the notice marked for another game, the menu drops 公告. A bound phone and a verified
        // name swap in 解绑手机 and drop 绑定手机 and 实名认证.
        GridView grid = openMenu("player01");
        assertEquals(Arrays.asList("活动", "修改密码", "解绑手机", "切换账号", "联系客服", "问题反馈", "公众号", "隐私政策"),
                labels(grid));

        // With a phone bound, 修改密码 opens the form directly instead of the bind prompt.
        opens(grid, "修改密码", ModifyPasswordView.class);
        opens(grid, "解绑手机", UnbindPhoneView.class);
    }

    @Test
    public void aProblemReportWithAPictureReachesTheServer() {
        tap(openMenu("player01"), "问题反馈");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WorkOrderActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a real WorkOrderActivity so its form can be filled.
        WorkOrderActivity page = Robolectric.buildActivity(WorkOrderActivity.class, started).setup().get();
        assertTrue(text(page.getWindow().getDecorView(), "ppa_workorder_account").contains("player01"));
        // Submitting with no content is refused with a toast, and no order is made.
        find(page, "ppa_workorder_submit").performClick();
        assertEquals(string("ppa_workorder_content_empty"), ShadowToast.getTextOfLatestToast());

        ((RadioGroup) find(page, "ppa_workorder_types")).getChildAt(1).performClick();
        // With the second type button chosen, the order goes out with order_type 2; contact, phone
        // and email are sent as typed.
        String[][] fields = {{"contact", "QQ 12345"}, {"phone", "13800138000"}, {"email", "p1@example.com"},
                {"content", "充值未到账"}};
        for (String[] field : fields) {
            ((EditText) find(page, "ppa_workorder_" + field[0])).setText(field[1]);
        }
        // The pick button asks for any image through ACTION_GET_CONTENT.
        find(page, "ppa_workorder_pick").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registering the PNG stream for the URI lets the activity's content resolver read the
        // chosen image.
        shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivering RESULT_OK with the URI as data completes the pick, after which the preview
        // shows.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(find(page, "ppa_workorder_image").isShown());

        find(page, "ppa_workorder_submit").performClick();
        waitFor(() -> string("ppa_workorder_create_success").equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = server.workOrders().get(0);
        assertEquals("player01", order.getString("account"));
        assertEquals(2, order.getIntValue("order_type"));
        // Only the first three fields are compared directly; content is checked below because the
        // upload is appended to it.
        for (String[] field : Arrays.copyOf(fields, 3)) {
            assertEquals(field[1], order.getString(field[0]));
        }
        String files = server.getBaseUrl() + "files/";
        // The content field is the typed text, a newline, then the URL of the uploaded picture
        // under files/ on the server; the name after that prefix must match a file the server
        // stored.
        String[] content = order.getString("content").split("\n");
        assertEquals("充值未到账", content[0]);
        assertTrue(content[1], content[1].startsWith(files));
        assertNotNull(server.uploadedFile(content[1].substring(files.length())));
    }
}
