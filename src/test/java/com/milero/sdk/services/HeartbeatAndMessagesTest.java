/*
 * Covers the timed and server-driven parts of SdkCore: the heartbeat that starts with login and
 * polls /message, anti-addiction checks, enter-server reports, and messages that become dialogs,
 * marquees or stored messages. Time is moved forward on the main looper's clock instead of being
 * waited for. Results come from recorded requests, shown dialogs and added windows. The last test
 * covers the ids and times init keeps in shared preferences across launches.
 */
package com.milero.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.gardevex.commons.AppTestSupport;
import com.gardevex.commons.MainActivity;
import com.milero.sdk.config.SdkConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.dialog.AntiAddictionDialog;
import com.milero.sdk.login.AntiAddictionUtil;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.message.MessageManager;
import com.milero.sdk.ui.MarqueeWindow;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.view.MarqueeView;
import com.milero.sdk.view.dialog.MsgDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Heartbeat, server messages, anti-addiction, game time and device ids. */
public class HeartbeatAndMessagesTest extends AppTestSupport {

    /**
     * Runs every main-looper task that falls due within the duration.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        waitFor(() -> true);
    }

    /**
     * Counts windows added through MarqueeWindow's window manager whose title view is a
     * MarqueeView, which are the marquees on screen.
     */
    private static int marqueeViews() {
        ShadowWindowManagerImpl windows = Shadow.extract(MarqueeWindow.getInstance().windowManager);
        return (int) windows.getViews().stream()
                .filter(view -> view.findViewById(ResourceUtil.getId(view.getContext(), "title")) instanceof MarqueeView).count();
    }

    /**
     * Shown dialogs stay in ShadowDialog's list after dismissal, so isShowing is checked as well.
     */
    private static boolean anyDialog(Class<?> type) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing());
    }

    /**
     * No heartbeat goes out before login, even after 120 s. Login sends one heartbeat plus one
     * /message request, and every further 60 s sends another heartbeat.
     */
    @Test
    public void theHeartbeatRunsEveryIntervalOnlyAfterLoginAndNotWhenOff() {
        MainActivity main = launchGame();
        idle(Duration.ofSeconds(120));
        assertEquals(0, server.requests("heartbeat").size());
        login(main, "player01");
        waitFor(() -> server.requests("heartbeat").size() == 1
                && server.requests().stream().filter(r -> r.path.equals("/message")).count() == 1);
        idle(Duration.ofSeconds(60));
        waitFor(() -> server.requests("heartbeat").size() == 2);

        // With heartbeat_time set to 0, restarting the service after onPause sends nothing in 180
        // s.
        SdkCore.get().getAppInfo().getAppConfigInfo().getConfig().put("heartbeat_time", 0);
        SdkCore.get().onPause();
        SdkCore.get().heartbeatService.start();
        idle(Duration.ofSeconds(180));
        assertEquals(2, server.requests("heartbeat").size());
    }

    /**
     * A zero guest limit still raises no anti-addiction or common dialog from the heartbeat's
     * answer.
     */
    @Test
    public void antiAddictionAnswersShowNoDialogOnThisChannelButTheChecksDo() {
        server.setGuestLimitSeconds(0);
        MainActivity main = launchAndLogin("guest01");
        waitFor(() -> server.requests("heartbeat").size() == 1);
        idle(Duration.ofSeconds(1));
        assertFalse(anyDialog(AntiAddictionDialog.class));
        assertFalse(anyDialog(com.milero.sdk.view.dialog.CommonDialog.class));

        // The id number puts a birth date 15 years back, as yyyyMMdd, between a six-digit prefix
        // and four trailing characters. With 6000 s already played, this user is a minor over the
        // limit.
        String fifteen = LocalDate.now().minusYears(15).format(DateTimeFormatter.BASIC_ISO_DATE);
        server.user("player01").idNumber = "110101" + fifteen + "1234";
        server.addPlaySeconds("player01", 6000);
        login(main, "player01");
        // Waiting for user id 100001 makes sure the switch from the guest has finished before the
        // explicit check runs.
        waitFor(() -> AccountManager.get().getUser().getUser_id().equals("100001"));
        SdkCore.get().checkFangcenmi();
        waitFor(() -> anyDialog(AntiAddictionDialog.class));
        AntiAddictionDialog limit = (AntiAddictionDialog) ShadowDialog.getLatestDialog();
        // The limit dialog ignores the back key.
        limit.onBackPressed();
        assertTrue(limit.isShowing());

        AntiAddictionUtil.showGuestTip(main, "游客模式");
        find(ShadowDialog.getLatestDialog(), "right").performClick();
        assertNotEquals(null, find(ShadowDialog.getLatestDialog(), "ok"));

        // An exit dialog's ok ends the process, and trapExit turns that into an ExitTrapped
        // exception the test can catch.
        AntiAddictionDialog exit = new AntiAddictionDialog(main, "防沉迷提醒", "时间到", 2, true);
        exit.show();
        trapExit();
        assertThrows(ExitTrapped.class, () -> find(exit, "ok").performClick());
    }

    /**
     * The user is marked id-verified before enterGame, and the user_collection report is expected
     * to carry bt 1.
     */
    @Test
    public void enteringAServerReportsTheVerifiedUser() {
        MainActivity main = launchAndLogin("player01");
        AccountManager.get().getUser().setIs_idauth(1);
        main.CallFunctionNoReturn("enterGame", "r1", "3", "Hero", "s1", "Server 1", "m", "100", "1700000000", "2");
        waitFor(() -> server.requests("user_collection").size() == 1 && server.requests("enter_server").size() == 1);
        assertEquals(1, server.requests("user_collection").get(0).params.getIntValue("bt"));
        assertEquals("Hero", server.requests("enter_server").get(0).params.getString("role_name"));
    }

    /**
     * An HTML message shows as a MsgDialog whose image is fetched from the test server. Tapping
     * its link opens the browser and reports code 1005.
     */
    @Test
    public void serverMessagesBecomeDialogsMarqueesAndStoredMessages() {
        String link = "<p>活动开启 <a href=\"https://example.com/event\">查看</a>"
                + "<img src=\"" + server.getBaseUrl() + "files/banner.png\"></p>";
        server.pushMessage("100001", 1004, "活动通知", link);
        MainActivity main = launchAndLogin("player01");
        waitFor(() -> anyDialog(MsgDialog.class));
        MsgDialog notice = (MsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("活动通知", text(notice, "title"));
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/files/banner.png")));
        TextView content = (TextView) find(notice, "content");
        Spanned spanned = (Spanned) content.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(content);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.com/event", opened.getDataString());
        waitFor(() -> server.messageReports().stream().anyMatch(r -> r.getIntValue("code") == 1005));
        assertTrue(server.messageReports().stream().anyMatch(r -> r.getIntValue("code") == 1004));
        find(notice, "ok").performClick();
        assertFalse(notice.isShowing());

        // These three arrive at the next 60-s poll. 1003 is stored as new, 1002's dialog stays up
        // after ok, and 1006 shows one marquee that is gone within 30 s. All four messages are
        // reported with 1004.
        server.pushMessage("100001", 1002, "停服维护", "服务器维护中");
        server.pushMessage("100001", 1006, "跑马灯", "欢迎来到新服");
        server.pushMessage("100001", 1003, "私信", "你好");
        idle(Duration.ofSeconds(60));
        waitFor(() -> MessageManager.getInstance().hasNewMessage(AccountManager.get().getGuid()));
        MsgDialog quit = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MsgDialog && d != notice)
                .map(d -> (MsgDialog) d).findFirst().get();
        find(quit, "ok").performClick();
        assertTrue(quit.isShowing());
        assertEquals(1, marqueeViews());
        idle(Duration.ofSeconds(30));
        assertEquals(0, marqueeViews());
        assertEquals(4, server.messageReports().stream().filter(r -> r.getIntValue("code") == 1004).count());
    }

    /**
     * Launch keeps a device id set beforehand and resets the stored game start time from 5000 to
     * 0. It also saves a non-empty oaid under yp_oaid.
     */
    @Test
    public void initKeepsStoredIdsAndResetsTheGameTime() {
        DeviceUtil.setUniqueID("my-device");
        SharePrefUtil.putLong("key_start_game_time", 5000);
        launchGame();
        assertEquals("my-device", DeviceUtil.getUniqueIDFromFile());
        assertEquals(0, SharePrefUtil.getLong("key_start_game_time", -1));
        assertFalse(SdkCore.oaid.isEmpty());
        assertEquals(SdkCore.oaid, SharePrefUtil.getString("yp_oaid", ""));
        assertTrue(SdkConfig.activityEnabled);

        // A later launch reads the stored oaid back instead of replacing it.
        SharePrefUtil.putString("yp_oaid", "kept-oaid");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("kept-oaid", SdkCore.oaid);
    }
}
