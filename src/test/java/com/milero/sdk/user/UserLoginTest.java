/*
 * Robolectric tests that start the game with launchGame and then call SdkCore.login or logout, or
 * open UserActivity pages directly. Each test checks the outcome through the requests the test
 * server recorded, the Unity messages, toasts, dialogs and the activities the game started. Every
 * test must store the launched activity in main first, because openedPage reads and consumes the
 * intents started from it. Accounts are seeded with save before login. A page opened with open is
 * driven by typing into its fields and clicking views looked up by their id names.
 */
package com.milero.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gardevex.commons.AppTestSupport;
import com.gardevex.commons.MainActivity;
import com.milero.sdk.account.RealNameAuthView;
import com.milero.sdk.bean.UserInfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.login.UserViewType;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.ui.LoginManager;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.view.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** SdkCore.login, the UserActivity pages and SdkCore.logout. */
public class UserLoginTest extends AppTestSupport {
    /**
     * Matches the text openedPage builds for a UserActivity intent, so PAGE + "LoginView" stands
     * for that class opened with view_type "LoginView".
     */
    private static final String PAGE = "com.milero.sdk.user.UserActivity:";
    /**
     * Assigned from launchGame at the start of every test; openedPage reads the activities started
     * from it, so it must be set before any helper runs.
     */
    private MainActivity main;

    /**
     * The time goes in as a string, and the first test relies on the account saved with the larger
     * time being the one SdkCore logs in with; the account name is also passed as the last string
     * argument.
     */
    private void save(String account, String password, long time) {
        AccountManager.get().saveAccount("0", account, password, time + "", account, 0);
    }

    /** The next UserActivity page SdkCore opened (permission requests skipped), or null. */
    private String openedPage() {
        Intent intent;
        do {
            // getNextStartedActivity removes the intent it returns, so each call only sees
            // activities started since the last call, and a null result means nothing new was
            // opened.
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getShortClassName() + ":" + intent.getStringExtra("view_type");
    }

    private UserActivity open(UserViewType type) {
        // setup() runs the activity through create, start and resume, so the page's views exist
        // before type or find use them.
        return Robolectric.buildActivity(UserActivity.class, UserActivity.createIntent(main, type)).setup().get();
    }

    private static void type(UserActivity page, String id, String text) {
        ((EditText) find(page, id)).setText(text);
    }

    private static List<String> logins() {
        // Only login callbacks are kept, so logout messages sent to Unity do not change the counts
        // and lists the tests compare.
        return unityMessages().stream().filter(m -> m.startsWith("yj_login")).collect(Collectors.toList());
    }

    @Test
    public void theNewestSavedAccountLogsInByItselfAndAGuestIsAskedForRealName() {
        main = launchGame();
        save("player01", "abc123", 100);
        save("guest01", "abc123", 200);
        SdkCore.get().login();
        waitFor(() -> LoginManager.getInstance().dialog != null);

        // A single request shows that only the newest saved account was tried; player01 was never
        // sent.
        assertEquals(1, server.requests("login").size());
        JSONObject sent = server.requests("login").get(0).params;
        // guest01 was saved with time 200 against 100 for player01, so it is the account sent.
        assertEquals("guest01/abc123", sent.getString("account") + "/" + sent.getString("password"));
        UserInfo user = AccountManager.get().getUser();
        assertEquals("100002", user.getUser_id());
        // The session id of the logged-in user is also stored under ppa_token.
        assertEquals(user.getSession_id(), SharePrefUtil.getString("ppa_token", ""));
        assertEquals("[yj_login_callback_success:100002:" + user.getSession_id() + "]", logins().toString());
        assertTrue(SdkCore.get().mMyFloatView.isAttachedToWindow() && LoginManager.getInstance().dialog.isShowing());
        waitFor(() -> !server.requests("heartbeat").isEmpty());
        // The automatic login opens no UserActivity page.
        assertNull(openedPage());

        // The real-name dialog is checked only after the main looper advances six seconds, so it
        // must appear within that delay rather than at login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(latestDialog() instanceof RealNameAuthView && latestDialog().isShowing());
    }

    @Test
    public void aWrongSavedPasswordShowsTheServersMessageAndTheLoginPage() {
        main = launchGame();
        save("player01", "wrong99", 100);
        SdkCore.get().login();
        // The toast shows the server's own error text for the wrong saved password.
        waitFor(() -> "账号或密码错误".equals(getTextOfLatestToast()));
        // After the saved account fails, the login page opens and no login callback reaches Unity.
        assertEquals(PAGE + "LoginView", openedPage());
        assertTrue(AccountManager.get().isLogout() && logins().isEmpty());

        // An HTTP error status fails the login on the main thread.
        setServerUrl(server.getBaseUrl() + "gone/");
        // A one-element array lets the lambda record its result; null means the callback has not
        // run yet.
        Boolean[] onMainThread = new Boolean[1];
        LoginManager.getInstance().login(main, "player01", "abc123",
                success -> onMainThread[0] = !success && Looper.myLooper() == Looper.getMainLooper());
        waitFor(() -> onMainThread[0] != null);
        assertTrue(onMainThread[0]);
    }

    @Test
    public void withoutASavedAccountTheConfigAndTheLogoutRecordPickThePage() {
        main = launchGame();
        // Clearing isInitSuccess makes login fetch the config again, which gives two config
        // requests: one at launch and one here.
        SdkCore.get().isInitSuccess = false;
        SdkCore.get().login();
        waitFor(() -> SdkCore.get().isInitSuccess && shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(2, server.requests("config").size());
        // With no saved account and the default config, the quick-register page opens.
        assertEquals(PAGE + "RegisterQuickView", openedPage());

        // Turning quick_register off in the loaded config switches the page to phone registration.
        SdkCore.get().getAppInfo().getAppConfigInfo().getConfig().put("quick_register", 0);
        SdkCore.get().login();
        assertEquals(PAGE + "RegisterPhoneView", openedPage());

        AccountManager.get().setUser(new UserInfo());
        // Once a logout has been recorded, the login page opens instead of either register page.
        AccountManager.get().logout();
        SdkCore.get().login();
        assertEquals(PAGE + "LoginView", openedPage());

        // Without any config, login only toasts the config failure and opens nothing.
        SdkCore.get().getAppInfo().setAppConfigInfo(null);
        SdkCore.get().login();
        waitFor(() -> string("ppa_core_init_fail_to_check_conf").equals(getTextOfLatestToast()));
        assertNull(openedPage());
    }

    @Test
    public void forcedPermissionIsAskedForUntilGrantedThenLoginGoesOn() {
        // Set before launchGame so the config fetched at launch already asks for the permission.
        server.config("10086").put("force_permission", 1);
        main = launchGame();
        SdkCore.get().login();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(17, asked.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);

        // A denial toasts and then shows the permission CommonDialog.
        main.onRequestPermissionsResult(17, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> string("ppa_core_permission_fail").equals(getTextOfLatestToast()));
        CommonDialog dialog = (CommonDialog) latestDialog();
        assertEquals(string("ppa_core_permission_dialog_title"), dialog.titleTextView.getText().toString());
        // The right button asks again, so a new request object is recorded, and still no page
        // opens while the permission is missing.
        dialog.rightButton.performClick();
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        assertNull(openedPage());
        // A second denial keeps the same dialog showing instead of creating another one.
        main.onRequestPermissionsResult(17, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialog.isShowing());
        assertSame(dialog, SdkCore.get().mPermissionDialog);

        // Both the app's permission and the result passed in are granted, and only then does login
        // continue to the quick-register page and clear mPermissionDialog.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(17, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PAGE + "RegisterQuickView", openedPage());
        assertNull(SdkCore.get().mPermissionDialog);

        // The dialog's left button is still wired after the grant; trapExit makes the exit it
        // triggers surface as ExitTrapped.
        trapExit();
        assertThrows(ExitTrapped.class, () -> dialog.leftButton.performClick());
    }

    @Test
    public void theLoginPageChecksInputLogsInOnceAndCloses() {
        main = launchGame();
        UserActivity page = open(UserViewType.LoginView);
        type(page, "et_account", "player01");
        // A two-character password is rejected with a toast before any request; the single login
        // request counted later comes from the valid attempt.
        type(page, "et_password", "ab");
        find(page, "btn_login").performClick();
        assertEquals(string("ppa_toast_password_error"), getTextOfLatestToast());

        type(page, "et_password", "abc123");
        find(page, "btn_login").performClick();
        // The second click must not send another login: exactly one request and one callback are
        // expected.
        find(page, "btn_login").performClick();
        waitFor(page::isFinishing);
        assertEquals(1, server.requests("login").size());
        assertEquals("[yj_login_callback_success:100001:" + AccountManager.get().getUser().getSession_id() + "]",
                logins().toString());
        // The successful login saves the account exactly once.
        assertEquals("[player01]", AccountManager.get().getAccounts().toString());
    }

    @Test
    public void quickRegisterFromTheLoginLinkRegistersTheProposedAccountAndLogsIn() {
        main = launchGame();
        UserActivity page = open(UserViewType.LoginView);
        find(page, "tv_to_register").performClick();
        // The link switches the view type inside the same activity instead of starting a new one.
        assertEquals(UserViewType.RegisterQuickView, page.viewType);
        String account = ((EditText) find(page, "et_account")).getText().toString();
        String password = ((EditText) find(page, "et_password")).getText().toString();
        // The page proposes an account of "yp" plus six digits and an eight-character lowercase or
        // digit password.
        assertTrue(account.matches("yp\\d{6}") && password.matches("[a-z0-9]{8}"));

        find(page, "btn_register").performClick();
        waitFor(page::isFinishing);
        assertEquals(account, server.requests("register").get(0).params.getString("account"));
        // The server stores the proposed password, and the login that follows uses the proposed
        // account.
        assertEquals(password, server.user(account).password);
        assertEquals(account, server.requests("login").get(0).params.getString("account"));
        assertEquals(1, logins().size());
    }

    @Test
    public void phoneRegisterSendsACodeCountsDownRegistersAndLogsInWithThePhone() {
        main = launchGame();
        UserActivity page = open(UserViewType.RegisterPhoneView);
        Button codeButton = (Button) find(page, "btn_code");
        // A seven-digit number is rejected locally with a toast, and no code is sent.
        type(page, "et_phone", "1390000");
        codeButton.performClick();
        assertEquals(string("ppa_toast_phone_error"), getTextOfLatestToast());

        type(page, "et_phone", "13900001111");
        codeButton.performClick();
        // The button stays disabled during the countdown; right after sending, it reads 59
        // seconds.
        waitFor(() -> !codeButton.isEnabled());
        assertEquals("register", server.requests("send_code").get(0).params.getString("type"));
        assertEquals("59秒后重新获取", codeButton.getText().toString());

        // The code is the one the test server issued for this phone number.
        type(page, "et_code", server.lastCode("13900001111"));
        type(page, "et_password", "pass1234");
        find(page, "btn_register").performClick();
        waitFor(page::isFinishing);
        assertEquals("pass1234", server.requests("register_phone").get(0).params.getString("password"));
        // After phone registration, the login uses the phone number as the account.
        assertEquals("13900001111", server.requests("login").get(0).params.getString("account"));
        assertEquals(1, logins().size());
    }

    @Test
    public void logoutReportsTheRealNameHidesTheFloatButtonAndTheNextLoginShowsTheLoginPage() {
        main = launchGame();
        save("player01", "abc123", 100);
        SdkCore.get().login();
        waitFor(() -> SdkCore.get().isLogin());
        RoleInfo role = new RoleInfo();
        role.setServerId("s1");
        role.setRoleId("r1");
        SdkCore.get().setRole(role);
        // Setting the role makes the first user_collection report.
        waitFor(() -> server.requests("user_collection").size() == 1);
        assertEquals(View.VISIBLE, SdkCore.get().mMyFloatView.getVisibility());

        SdkCore.get().logout();
        waitFor(() -> server.requests("user_collection").size() == 2);
        // Logout makes a second report, whose bt is 0.
        assertEquals(0, server.requests("user_collection").get(1).params.getIntValue("bt"));
        assertFalse(SdkCore.get().isLogin() || AccountManager.get().getUser() != null);
        assertTrue(unityMessages().contains("yj_logout_callback:CODE_SUCCESS"));
        assertEquals(View.GONE, SdkCore.get().mMyFloatView.getVisibility());
        // Logout also stops the game-time service by clearing its reference.
        assertNull(SdkCore.get().gameTimeService);

        SdkCore.get().login();
        // Even though player01 is still saved, the login after a logout opens the login page
        // instead of logging in by itself.
        assertEquals(PAGE + "LoginView", openedPage());
    }
}
