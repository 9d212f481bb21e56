package com.milero.sdk.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gardevex.commons.AppTestSupport;
import com.milero.sdk.bean.AnnouncementInfo;
import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.cp.SdkCore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The announcement fetched at init, shown by AnnouncementDialog; which games it is marked for. */
public class AnnouncementTest extends AppTestSupport {

    @Test
    public void theDialogShowsTheAnnouncementFetchedAtInit() {
        Activity game = launchGame();
        waitFor(() -> SdkCore.get().mAnnouncementInfo != null);
        assertTrue(SdkCore.get().mAnnouncementInfo.isShow());

        AnnouncementDialog dialog = new AnnouncementDialog(game);
        dialog.show();
        // the seed's popup for game 10086 (stubs/resources/standin/sdk-server-seed.json)
        assertEquals("开服公告", text(dialog, "title"));
        assertEquals("欢迎来到测试游戏！新服已开启，登录即可领取新手礼包。", text(dialog, "content"));
        find(dialog, "close").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyThisGameOrAllGamesMarkTheAnnouncementToShow() throws Exception {
        String[] gameId = new String[1];
        HttpServer popups = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        popups.createContext("/app_config", ex -> {
            byte[] body = ("{\"ret\":0,\"data\":{\"popup\":[{\"game_id\":\"" + gameId[0]
                    + "\",\"title\":\"维护公告\",\"content\":\"今晚维护\"}]}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        popups.start();
        try {
            setServerUrl("http://127.0.0.1:" + popups.getAddress().getPort() + "/");
            SdkCore.get().setAppInfo(new AppInfo("10086", "a3f5c9e1b7d24f6e8c0a9b1d2e3f4a5b", false, "1.0.6", "0", "2.6.0", ""));
            assertFalse(fetch(gameId, "20000").isShow());
            AnnouncementInfo all = fetch(gameId, "0");
            assertTrue(all.isShow());
            assertEquals("维护公告", all.getTitle());
        } finally {
            popups.stop(0);
        }
    }

    /** Runs SdkCore's announcement request (made at init) against a popup for this game id. */
    private static AnnouncementInfo fetch(String[] gameId, String id) throws Exception {
        gameId[0] = id;
        SdkCore.get().mAnnouncementInfo = null;
        Method requestNotify = SdkCore.class.getDeclaredMethod("requestNotify");
        requestNotify.setAccessible(true);
        requestNotify.invoke(SdkCore.get());
        waitFor(() -> SdkCore.get().mAnnouncementInfo != null);
        return SdkCore.get().mAnnouncementInfo;
    }
}
