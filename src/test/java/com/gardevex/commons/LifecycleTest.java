/*
 * Checks that MainActivity passes each lifecycle and result callback on to XmSdk, in the order
 * Android would deliver them. It also checks that the heartbeat and the play-time counter follow
 * the activity. The heartbeat needs init and login first and runs only between resume and pause,
 * counted through the server's heartbeat requests. Play time builds up in the stored
 * key_start_game_time across start and stop.
 */
package com.gardevex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.SharePrefUtil;
import com.xingma.sdk.XmSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** The game activity's lifecycle reaches YJSdk, the channel and SdkCore. */
public class LifecycleTest extends AppTestSupport {

    @Test
    public void everyLifecycleCallReachesTheChannelInOrder() {
        // setup() contributes onCreate, onStart and onResume; the four calls after it are made
        // directly, so they land between onResume and the controller's pause, stop and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onNewIntent(new Intent(Intent.ACTION_MAIN));
        main.onActivityResult(1, 0, null);
        main.onRequestPermissionsResult(2, new String[0], new int[0]);
        main.onConfigurationChanged(new Configuration());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult",
                "onRequestPermissionsResult", "onConfigurationChanged", "onPause", "onStop", "onDestroy"),
                XmSdk.getInstance().lifecycleCalls);
    }

    @Test
    public void heartbeatFollowsResumeAndPauseAfterLoginAndPlayTimeFollowsStartAndStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Login only works once SdkCore init has succeeded, so it waits for that first.
        waitFor(() -> SdkCore.get().isInitSuccess);
        login(main, "player01");
        waitFor(() -> server.requests("heartbeat").size() == 1);
        controller.pause();
        // Two minutes of main-looper time while paused bring no new heartbeat, showing that pause
        // stops it; resume then sends the second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        waitFor(() -> true);
        assertEquals(1, server.requests("heartbeat").size());
        controller.resume();
        waitFor(() -> server.requests("heartbeat").size() == 2);

        main.CallFunctionNoReturn("enterGame", "r1", "3", "Hero", "s1", "Server 1", "m", "100", "1700000000", "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // A second login restarts the heartbeat; play time goes on counting.
        login(main, "player01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Both 30-second idles fall between enterGame and this stop, so at least 60 000 ms must be
        // stored.
        controller.pause().stop();
        long played = SharePrefUtil.getLong("key_start_game_time", 0);
        assertTrue("played " + played, played >= 60000);
        // restart and stop add a new session: 10 more seconds bring the stored total to at least
        // played + 10 000, so the value grows across sessions instead of starting again.
        controller.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.stop();
        assertTrue(SharePrefUtil.getLong("key_start_game_time", 0) >= played + 10000);
    }
}
