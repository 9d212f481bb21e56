/*
 * Checks the show flag on the announcement that SdkCore fetches, which follows the server's popup
 * game id: it is set only for this game's own id or "0". fetch repeats the init request by calling
 * the private requestNotify through reflection.
 */
package com.milero.sdk.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevex.commons.AppTestSupport;
import com.milero.sdk.bean.AnnouncementInfo;
import com.milero.sdk.cp.SdkCore;

import org.junit.Test;

import java.lang.reflect.Method;

/** Which games the announcement fetched at init is marked to show for. */
public class AnnouncementTest extends AppTestSupport {

    @Test
    public void onlyThisGameOrAllGamesMarkTheAnnouncementToShow() throws Exception {
        launchGame();
        waitFor(() -> SdkCore.get().mAnnouncementInfo != null);
        // Another game's id "20000" leaves the announcement unmarked; "0" marks it for every game.
        assertFalse(fetch("20000").isShow());
        AnnouncementInfo all = fetch("0");
        assertTrue(all.isShow());
        assertEquals("开服公告", all.getTitle());
    }

    /** Runs SdkCore's announcement request (made at init) with the server's popup marked for this game id. */
    private AnnouncementInfo fetch(String gameId) throws Exception {
        server.setPopupGame(gameId);
        // Clearing the field first makes the wait below see this request's answer, not the one
        // left from init.
        SdkCore.get().mAnnouncementInfo = null;
        Method requestNotify = SdkCore.class.getDeclaredMethod("requestNotify");
        requestNotify.setAccessible(true);
        requestNotify.invoke(SdkCore.get());
        waitFor(() -> SdkCore.get().mAnnouncementInfo != null);
        return SdkCore.get().mAnnouncementInfo;
    }
}
