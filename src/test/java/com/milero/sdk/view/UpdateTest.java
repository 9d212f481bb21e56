/*
 * Robolectric tests of the update flow. Once the launch has loaded the app config, update shows a
 * dialog built from the config's update_version and update_content. Its ok view downloads the file
 * into the activity's files directory and starts an ACTION_VIEW install through the FileProvider.
 * Whether the install starts at once or only after the unknown-sources settings screen depends on
 * canRequestPackageInstalls, which each test sets before pressing ok. The FileProvider cache is
 * cleared before each test, so its roots follow that test's data directory.
 */
package com.milero.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.gardevex.commons.AppTestSupport;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.ui.ApkInstaller;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** SdkCore.update() shows the server's new version, downloads it and hands it to ApkInstaller. */
public class UpdateTest extends AppTestSupport {

    /**
     * The MIME type the install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /** FileProvider keeps the roots of the first app data directory it saw; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Relies on the private static field named sCache; a FileProvider without that field makes
        // getDeclaredField throw, failing every test here.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void withTheInstallPermissionTheDownloadIsInstalledThroughTheFileProvider() throws Exception {
        Activity game = launchGame();
        // Set before ok is pressed, so the download goes straight to install without the settings
        // prompt.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        JSONObject config = server.config("10086");

        Dialog update = showUpdate();
        assertEquals("发现新版本 " + config.getString("update_version"), text(update, "title"));
        assertEquals(config.getString("update_content"), text(update, "content"));
        find(update, "ok").performClick();

        Intent install = nextStarted(game, Intent.ACTION_VIEW);
        assertEquals(APK, install.getType());
        // The install URI comes from the app's FileProvider authority rather than a file: URI, and
        // the read grant flag lets the installer open it.
        assertEquals("com.gardevex.commons.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(ApkInstaller.getInstance().apkPath);
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        assertEquals(game.getFilesDir(), apk.getParentFile());
        // The downloaded file must equal, byte for byte, what the server serves at this path,
        // which the default config's update_url is expected to name.
        try (java.io.InputStream served = new java.net.URL(server.getBaseUrl() + "download/game-update.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The update dialog closes once the install starts.
        assertFalse(update.isShowing());
    }

    @Test
    public void withoutThePermissionTheSettingsScreenOpensAndItsResultInstalls() {
        Activity game = launchGame();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        find(showUpdate(), "ok").performClick();

        // Without the permission, an AlertDialog appears first, and its positive button opens the
        // per-app unknown-sources settings.
        waitFor(() -> latestDialog() instanceof AlertDialog);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = nextStarted(game, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        // Nothing else, in particular no install, starts while the settings screen is open.
        assertNull(shadowOf(game).getNextStartedActivity());

        // the user allows it and comes back: the game activity's result re-checks and installs
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is delivered to the game activity, whose handler checks the permission again
        // and then starts the install.
        shadowOf(game).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = nextStarted(game, Intent.ACTION_VIEW);
        assertEquals(APK, install.getType());
        assertEquals(new File(ApkInstaller.getInstance().apkPath).getName(), install.getData().getLastPathSegment());
    }

    @Test
    public void aFailedDownloadToasts() {
        // Changed before launchGame, so the config loaded at launch points at a file the server
        // does not have.
        server.config("10086").put("update_url", server.getBaseUrl() + "download/missing.apk");
        Activity game = launchGame();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog update = showUpdate();
        find(update, "ok").performClick();

        String fail = string("ppa_update_download_fail");
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // The dialog stays open with ok enabled again, so the user can retry.
        assertTrue(update.isShowing());
        assertTrue(find(update, "ok").isEnabled());
        // Drains every started intent and checks that none of them is an install.
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    private static Dialog showUpdate() {
        // update reads the config loaded during launch, so it is only called once that config is
        // present.
        waitFor(() -> SdkCore.get().getAppInfo().getAppConfigInfo() != null);
        SdkCore.get().update();
        Dialog update = SdkCore.get().updateView;
        assertTrue(update.isShowing());
        return update;
    }

    /** Waits for the activity to start an intent with this action, skipping the others. */
    private static Intent nextStarted(Activity activity, String action) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Non-matching intents are consumed and dropped, and the loop stops at the first
            // match, leaving later intents for the next call.
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
