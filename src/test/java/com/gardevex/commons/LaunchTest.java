/*
 * Drives the launch path through Robolectric: SplashActivity shows the protocol dialog, agreeing
 * starts MainActivity, and declining goes through a confirm dialog whose right button exits. The
 * agreement outlasts the activity, so a second SplashActivity forwards at once without a new
 * dialog. The third test points the SDK at a port with nothing listening. It checks that
 * MainActivity still configures UMConfigure, XmSdk and SdkCore before init fails into the exit
 * dialog.
 */
package com.gardevex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.ViewGroup;

import com.milero.sdk.cp.SdkCore;
import com.umeng.commonsdk.UMConfigure;
import com.xingma.sdk.XmSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Launch and the protocol dialog, and SDK init when no SDK server is reachable. */
public class LaunchTest extends AppTestSupport {

    @Test
    public void agreeingStartsTheGameAndASecondLaunchSkipsTheDialog() {
        // setup() runs create, start and resume, so the protocol dialog is already showing when
        // latestDialog() is read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(Color.BLACK, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        Dialog protocol = latestDialog();
        assertTrue(protocol.isShowing());
        assertEquals(string("ppa_protocol_dialog_title"), text(protocol, "title"));
        String body = text(protocol, "text1");
        // The body holds the two linked titles, each six characters long, at 12–17 and 19–24 with
        // one character between them; any text added before them shifts both ranges.
        assertEquals("《用户协议》", body.substring(12, 18));
        assertEquals("《隐私政策》", body.substring(19, 25));

        // Agreeing must both start MainActivity and finish the splash, and close the dialog.
        find(protocol, "ok").performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(protocol.isShowing());

        // The agreement is remembered: the new splash starts MainActivity at once.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // latestDialog() still returns the first dialog, which proves no second dialog was shown.
        assertSame(protocol, latestDialog());
    }

    @Test
    public void decliningAsksAgainAndTheRightButtonExits() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog protocol = latestDialog();

        // Declining does not exit directly but opens a separate confirm dialog.
        find(protocol, "cancel").performClick();
        Dialog confirm = latestDialog();
        assertNotSame(protocol, confirm);
        assertEquals(string("ppa_core_private_dialog_title"), text(confirm, "title"));
        // The left button closes the confirm dialog and leaves the protocol dialog showing, with
        // nothing started.
        find(confirm, "left").performClick();
        assertFalse(confirm.isShowing());
        assertTrue(protocol.isShowing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        find(protocol, "cancel").performClick();
        Dialog confirmAgain = latestDialog();
        // trapExit turns the app's exit into an ExitTrapped exception, so the right button's exit
        // can be asserted instead of ending the test run.
        trapExit();
        assertThrows(ExitTrapped.class, () -> find(confirmAgain, "right").performClick());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theGameStartsTheSdkAndWithoutAServerInitFailsWithTheExitDialog() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port; closing the socket at once leaves nothing listening
        // there, so every SDK request to that URL is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setServerUrl("http://127.0.0.1:" + closedPort + "/");

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("5f12052d1b91e80184dd1650", UMConfigure.getLastAppKey());
        // The channel matches the umen_channel meta-data that UnityCallsTest reads through
        // GetMetaData.
        assertEquals("lechen", UMConfigure.getLastChannel());
        assertTrue(XmSdk.getInstance().lifecycleCalls.contains("onCreate"));
        assertEquals("10086", SdkCore.get().getAppInfo().getAppId());

        // Init fails on a background request, so the test waits until the failure dialog exists
        // and has its title view rather than reading it right after setup.
        waitFor(() -> latestDialog() != null && find(latestDialog(), "title") != null);
        Dialog fail = latestDialog();
        assertEquals(string("ppa_core_config_dialog_title"), text(fail, "title"));
        assertFalse(SdkCore.get().isInitSuccess);
        assertEquals(string("ppa_core_init_fail"), ShadowToast.getTextOfLatestToast());

        trapExit();
        assertThrows(ExitTrapped.class, () -> find(fail, "left").performClick());
    }
}
