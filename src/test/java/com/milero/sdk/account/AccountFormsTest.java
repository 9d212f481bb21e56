/*
 * Runs the float menu's account forms against the SDK server in `server`: bind phone, modify
 * password, real name and the official-account prompt. loginAs stores an account with password
 * "abc123" through AccountManager and logs in through SdkCore, so each form starts from a
 * logged-in user. enterCode sends a code and reads it back from the server. Each test then checks
 * the toast, the server's user record and the local AccountManager copy.
 */
package com.milero.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.gardevex.commons.AppTestSupport;
import com.gardevex.commons.MainActivity;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.floatwindow.MenuTab;
import com.milero.sdk.login.AntiAddictionUtil;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The float menu's account forms: bind / unbind phone, modify password, real name, official account. */
public class AccountFormsTest extends AppTestSupport {
    private MainActivity main;

    private void loginAs(String account) {
        main = launchGame();
        // "abc123" is the password the modify test later types as the current one.
        AccountManager.get().saveAccount("0", account, "abc123", "1", account, 0);
        SdkCore.get().login();
        // Login answers asynchronously, so forms are only opened after isLogin turns true.
        waitFor(() -> SdkCore.get().isLogin());
    }

    private static void type(Dialog dialog, String id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }

    private static boolean menuHas(MenuTab menu, String icon) {
        // Checks icon resource names, which refresh() rebuilds from the user's state.
        return Arrays.asList(menu.adapter.icons).contains(icon);
    }

    /** Sends the verification code for the phone in "et_first" and types it into "et_code". */
    private void enterCode(Dialog dialog, String phone, String type) {
        type(dialog, "et_first", phone);
        find(dialog, "btn_code").performClick();
        // The code button turns disabled after sending, so waiting for that means the server holds
        // the code before lastCode is read.
        waitFor(() -> !find(dialog, "btn_code").isEnabled());
        // Only the first send_code request is looked at, so each test should send one code.
        assertEquals(type, server.requests("send_code").get(0).params.getString("type"));
        type(dialog, "et_code", server.lastCode(phone));
    }

    @Test
    public void bindingFromTheMenuBindsThePhoneAndTheMenuThenOffersUnbinding() {
        loginAs("guest01");
        MenuTab menu = new MenuTab(main, new RelativeLayout(main));
        // The item is found by icon name, so the test does not depend on the menu's order for this
        // user.
        int position = Arrays.asList(menu.adapter.icons).indexOf("ppa_floatview_icon_bind");
        ((GridView) menu.contentView.findViewById(ResourceUtil.getId(main, "grid"))).performItemClick(null, position, position);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof BindPhoneView && dialog.isShowing());

        enterCode(dialog, "13700002222", "bind");
        find(dialog, "ok").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(string("ppa_account_bind_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("13700002222", server.user("guest01").phone);
        // The bind updates the local user too, and refresh then swaps the bind icon for the unbind
        // one.
        assertEquals(1, AccountManager.get().getUser().getIs_bindphone());
        menu.refresh();
        assertTrue(menuHas(menu, "ppa_floatview_icon_unbind"));
        assertFalse(menuHas(menu, "ppa_floatview_icon_bind"));
    }

    @Test
    public void modifyingThePasswordChecksItAtHomeAndAtTheServerThenSavesTheNewOne() {
        loginAs("player01");
        ModifyPasswordView dialog = new ModifyPasswordView(main);
        type(dialog, "et_first", "abc123");
        // A two-character new password fails the local check, so no request goes out; that is why
        // only two modify_password requests are counted at the end.
        type(dialog, "et_second", "ab");
        find(dialog, "ok").performClick();
        assertEquals(string("ppa_toast_password_error"), ShadowToast.getTextOfLatestToast());

        type(dialog, "et_first", "zzz999");
        type(dialog, "et_second", "newpass1");
        find(dialog, "ok").performClick();
        // A wrong current password passes the local check, but the server rejects it with its own
        // message; that message is toasted and the dialog stays open.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        type(dialog, "et_first", "abc123");
        find(dialog, "ok").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(string("ppa_account_pwd_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.requests("modify_password").size());
        assertEquals("newpass1", server.user("player01").password);
        // The new password is saved in AccountManager as well as on the server.
        assertEquals("newpass1", AccountManager.get().getPassword("player01"));
    }

    @Test
    public void theRealNameFormFromTheGuestPromptVerifiesTheUser() {
        loginAs("guest01");
        AntiAddictionUtil.showIdAuth(main);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof RealNameAuthView && dialog.isShowing());
        type(dialog, "et_first", "李明");
        // Ten digits is too short for an ID number and is refused before any request.
        type(dialog, "et_second", "1101012000");
        find(dialog, "ok").performClick();
        assertEquals(string("ppa_account_auth_id_error"), ShadowToast.getTextOfLatestToast());

        // 18 characters ending in lowercase x are accepted; FloatWindowTest uses uppercase X.
        type(dialog, "et_second", "11010120000101123x");
        find(dialog, "ok").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(string("ppa_account_auth_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("李明", server.user("guest01").realName);
        assertEquals(1, server.user("guest01").isIdauth);
        // Once verified, the user no longer counts as a guest.
        assertTrue(AntiAddictionUtil.isNotGuest());
    }

    @Test
    public void theOfficialAccountComesFromTheConfigAndCanBeCopied() {
        main = launchGame();
        OfficialAccountHelper.show(main);
        CommonDialog dialog = (CommonDialog) latestDialog();
        // The account name comes from the app config and is shown in quotes in the dialog text.
        assertTrue(dialog.contentTextView.getText().toString().contains("“游戏公众号”"));
        // The right button copies the bare name, without quotes, to the system clipboard, toasts
        // and closes the dialog.
        dialog.rightButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("游戏公众号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string("ppa_account_official_copied"), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
