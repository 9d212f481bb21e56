/*
 * Drives one manual run of the app, printing each screen instead of asserting. It sets up the
 * splash, taps agree if needed, then builds MainActivity from the intent the splash started. Each
 * -Dcalls entry then runs in turn, with settle() after it so network answers and posted work land
 * before the screen and the new Unity messages are printed.
 */
package com.gardevex.commons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start command (see README): starts the app in its host, Robolectric, the way Android
 * does — YJApplication, then the launcher SplashActivity — agrees to the protocol dialog, opens
 * MainActivity and prints what the screen shows. Like Unity, it then makes the calls given in
 * -Dcalls on MainActivity through CallFunctionReturnString ("name,arg,arg;name2") and prints the
 * Unity messages that come back. Not part of the test suite (its name does not end in Test).
 */
public class StartApp extends AppTestSupport {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity", splash);
        Dialog protocol = latestDialog();
        // The dialog is skipped when the agreement is already stored, as on a second launch.
        if (protocol != null && protocol.isShowing()) {
            System.out.println("> tap 同意 (agree)");
            find(protocol, "ok").performClick();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building MainActivity from the intent the splash started keeps whatever extras the
        // splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        show("MainActivity", main);

        String calls = System.getProperty("calls", "");
        for (String call : calls.split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            // The limit -1 keeps trailing empty fields: "f,a," gives name "f" with args ["a", ""],
            // while "f" alone gives an empty args array.
            String[] parts = call.trim().split(",", -1);
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            // Recording the message count first lets only the messages this call produced be
            // printed.
            int before = UnityPlayer.getMessages().size();
            Object result = main.CallFunctionReturnString(parts[0], args);
            settle();
            System.out.println("> Unity calls " + parts[0] + Arrays.toString(args) + " -> " + result);
            List<UnityPlayer.Message> messages = UnityPlayer.getMessages();
            for (UnityPlayer.Message message : messages.subList(before, messages.size())) {
                System.out.println("  Unity receives " + message.gameObject + "." + message.method + "(" + message.arg + ")");
            }
            show("after " + parts[0], main);
        }
    }

    /** Lets network answers arrive and the main looper run for a while. */
    private static void settle() {
        // The wait length comes from the settleMillis system property, 3000 ms by default; the
        // condition only turns true once that time has passed.
        long end = System.currentTimeMillis() + Long.getLong("settleMillis", 3000L);
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void show(String title, Activity activity) {
        System.out.println("=== " + title + " ===");
        List<String> texts = new ArrayList<>();
        // Texts are gathered from the activity's decor view, then from every dialog still showing,
        // since each dialog has its own window.
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                List<String> dialogTexts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
                System.out.println("dialog: " + dialogTexts);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
