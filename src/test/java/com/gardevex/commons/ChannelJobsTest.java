/*
 * Drives the game activity through Unity-style calls and checks three kinds of record: messages
 * sent back to UnityPlayer, requests recorded by SdkServer, and calls recorded by XmSdk. Each test
 * starts from AppTestSupport's fresh state, so a test may remove the app or stop the server
 * without affecting the others.
 */
package com.gardevex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.lib.platform.sdk.YJSdk;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.DeviceUtil;
import com.xingma.sdk.XmSdk;
import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.RoleInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The jobs Unity starts through the channel adapter, against the SDK server stand-in. */
public class ChannelJobsTest extends AppTestSupport {

    /**
     * Looks only at the Unity3d log tag and matches by substring.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("Unity3d").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Starts the channel login, waits for the success message to Unity and returns the first one;
     * if login never succeeds, waitFor times out.
     */
    private String loginThroughChannel(MainActivity main) {
        main.CallFunctionNoReturn("login", "1");
        waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith("yj_login_callback_success:")));
        return unityMessages().stream().filter(m -> m.startsWith("yj_login_callback_success:")).findFirst().get();
    }

    /**
     * The unique id must match "u" followed by 24 lowercase hex digits. The config value and the
     * announcement come from the server's seeded data.
     */
    @Test
    public void initKeepsTheServerConfigTheUniqueIdAndTheAnnouncement() {
        launchGame();
        assertTrue(logged("SdkListener onInit code=CODE_SUCCESS"));
        assertEquals("reward_video_01", SdkCore.get().getAppInfo().getAppConfigInfo().getConfig().get("lc_adreward"));
        assertTrue(DeviceUtil.getUniqueIDFromFile().matches("u[0-9a-f]{24}"));
        assertEquals("开服公告", SdkCore.get().mAnnouncementInfo.getTitle());
        assertTrue(SdkCore.get().mAnnouncementInfo.isShow());
    }

    @Test
    public void aRefusedConfigFailsInit() {
        // Removing app 10086 before launch makes the server refuse the config, so init reports
        // CODE_FAIL.
        server.removeApp("10086");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> logged("SdkListener onInit code=CODE_FAIL"));
        assertFalse(SdkCore.get().isInitSuccess);
    }

    @Test
    public void loginThroughTheChannelReachesUnityAndLogoutToo() {
        MainActivity main = launchGame();
        String message = loginThroughChannel(main);
        String userId = AccountManager.get().getUid();
        // The success message joins the SDK user id and session id with colons. The server account
        // is the channel user id sent in platform_login, with the prefix shown.
        assertEquals("yj_login_callback_success:" + userId + ":" + AccountManager.get().getUser().getSession_id(), message);
        assertEquals("56_" + server.requests("platform_login").get(0).params.getString("user_id"),
                server.userById(userId).account);

        main.CallFunctionNoReturn("logout", "1");
        assertTrue(unityMessages().contains("yj_logout_callback:CODE_SUCCESS"));
        assertFalse(SdkCore.get().isLogin());
    }

    @Test
    public void aRefusedOrFailedPlatformLogin() {
        MainActivity main = launchGame();
        // Removing the app after launch makes the server refuse the platform login. Later,
        // stopping the server makes the request fail outright, and no user is left behind.
        server.removeApp("10086");
        main.CallFunctionNoReturn("login", "1");
        waitFor(() -> unityMessages().contains("yj_login_callback_fail:CODE_FAIL"));
        assertFalse(SdkCore.get().isLogin());

        server.stop();
        main.CallFunctionNoReturn("login", "1");
        waitFor(() -> !SdkCore.get().isLogin());
        assertTrue(AccountManager.get().getUser() == null);
    }

    @Test
    public void rolesAreReportedToTheChannelWithMappedFields() {
        MainActivity main = launchGame();
        // Entering before login still reaches the server as enter_server, but the channel receives
        // no role report.
        main.CallFunctionNoReturn("enterGame", "r1", "3", "Hero", "s1", "Server 1", "m", "100", "1700000000", "2");
        waitFor(() -> server.requests("enter_server").size() == 1);
        assertTrue(XmSdk.getInstance().roleReports.isEmpty());

        loginThroughChannel(main);
        main.CallFunctionNoReturn("createRole", "r1", "1", "Hero", "s1", "Server 1", "m", "100", "1700000000", "vip5");
        // After login the channel gets three reports. The createRole vip "vip5" arrives as 0 and
        // the create time as given. enterGame reports the channel user id as the role id, the name
        // "无" and vip 7.
        main.CallFunctionNoReturn("enterGame", "1", "3", "1", "s1", "Server 1", "m", "100", "1700000000", "7");
        main.CallFunctionNoReturn("roleLevelUp", "4");
        waitFor(() -> server.requests("enter_server").size() == 2);
        assertEquals("s1", server.requests("enter_server").get(1).params.getString("server_id"));

        List<XmSdk.RoleReport> reports = XmSdk.getInstance().roleReports;
        assertEquals(3, reports.size());
        RoleInfo created = reports.get(0).role;
        assertEquals("createRole", reports.get(0).event);
        assertEquals(0, created.getVip());
        assertEquals(1700000000, created.getCreateTime());
        RoleInfo entered = reports.get(1).role;
        assertEquals("enterServer", reports.get(1).event);
        String channelUid = server.requests("platform_login").get(0).params.getString("user_id");
        assertEquals(channelUid, entered.getRoleId());
        assertEquals("无", entered.getRoleName());
        assertEquals(7, entered.getVip());
        assertEquals("levelUp", reports.get(2).event);
        // The level-up reaches both the channel report and SdkCore's stored role.
        assertEquals(4, reports.get(2).role.getRoleLevel());
        assertEquals(4, SdkCore.get().getRole().getRoleLevel());
    }

    @Test
    public void payCreatesAnOrderAndHandsItToTheChannelWhichAnswersUnpaid() {
        MainActivity main = launchGame();
        // Paying before login makes order creation fail and sends nothing to the channel.
        main.CallFunctionNoReturn("pay", "6.0", "cp-1", "p1", "Gold", "s1", "Server 1", "r1", "Hero", "3", "ext");
        waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith("yj_createorder_callback_fail:")));
        assertTrue(XmSdk.getInstance().payRequests.isEmpty());

        loginThroughChannel(main);
        main.CallFunctionNoReturn("pay", "6.0", "cp-2", "p1", "Gold", "s1", "Server 1", "r1", "Hero", "3", "ext");
        waitFor(() -> !XmSdk.getInstance().payRequests.isEmpty());
        String outTradeNo = server.order("cp-2").outTradeNo;
        assertTrue(unityMessages().contains("yj_createorder_callback_success:" + outTradeNo));
        PayInfo pay = XmSdk.getInstance().payRequests.get(0);
        // The amount 6.0 arrives as 600, and the extra info joins app id 10086 and the trade
        // number with a comma. The channel then answers unpaid, which shows up in the adapter's
        // log.
        assertEquals(600, pay.getAmount());
        assertEquals("10086," + outTradeNo, pay.getExtraInfo());
        assertEquals("s1", pay.getRoleInfo().getZoneId());
        // YJSdk's pay-failed handling logs the channel's answer through the adapter's log
        assertTrue(ShadowLog.getLogsForTag("PlatformBaseSdk").stream().anyMatch(item -> item.msg.startsWith(
                "[" + YJSdk.get().getPlatformName() + "] 支付失败:")));
    }

    /**
     * The left button closes the quit dialog without finishing the activity. With exit trapped,
     * the right button reports onQuit success, finishes the activity and calls System.exit, which
     * is caught as ExitTrapped.
     */
    @Test
    public void quitAsksFirstAndConfirmEndsTheGame() {
        MainActivity main = launchGame();
        assertTrue(main.CallFunctionReturnBool("hasQuitUI"));
        main.CallFunctionNoReturn("quit");
        Dialog quit = latestDialog();
        assertEquals(string("ppa_core_quit_dialog_title"), text(quit, "title"));
        find(quit, "left").performClick();
        assertFalse(quit.isShowing());
        assertFalse(main.isFinishing());

        main.CallFunctionNoReturn("quit");
        Dialog again = latestDialog();
        // The trap is set just before the click, and AppTestSupport removes it after the test.
        trapExit();
        assertThrows(ExitTrapped.class, () -> find(again, "right").performClick());
        assertTrue(logged("onQuit code=CODE_SUCCESS"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void adRewardNeedsAConfiguredCode() {
        MainActivity main = launchGame();
        // With lc_adreward configured, the channel receives that code and Unity hears success;
        // once the key is removed, watchad sends nothing at all.
        main.CallFunctionNoReturn("watchad");
        assertTrue(unityMessages().contains("yj_Ad_callback_success:成功"));
        assertEquals("reward_video_01", XmSdk.getInstance().adCodes.get(0));

        com.unity3d.player.UnityPlayer.clear();
        SdkCore.get().getAppInfo().getAppConfigInfo().getConfig().remove("lc_adreward");
        main.CallFunctionNoReturn("watchad");
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void shareAndTheShareButtonOnlyForTapChannels() {
        MainActivity main = launchGame();
        // Sharing tells Unity it succeeded and starts a chooser intent. The share-button query
        // answers only after the channel's platform flag is set to "tap".
        main.CallFunctionNoReturn("share", "1", "9999");
        assertTrue(unityMessages().contains("yj_share_callback_success:success"));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        main.CallFunctionNoReturn("updateShare");
        assertFalse(unityMessages().stream().anyMatch(m -> m.startsWith("yj_share_show_success")));
        XmSdk.getInstance().setPlatformFlag("tap");
        main.CallFunctionNoReturn("updateShare");
        assertTrue(unityMessages().contains("yj_share_show_success:true"));
    }
}
