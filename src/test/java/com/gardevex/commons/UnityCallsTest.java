/*
 * Calls MainActivity's CallFunction* entry points by name the way Unity does, and checks each
 * result, plus the platform LcActivityDialog. Each test launches a fresh MainActivity and feeds
 * the typed entry points (String, Bool, Int, Long, Float, NoReturn) a name and string arguments.
 * Results come back as return values, Unity messages, MobclickAgent events or static fields.
 */
package com.gardevex.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.widget.StackView;

import com.gardevex.commons.util.ToydogUtil;
import com.lib.platform.sdk.LcActivityDialog;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The utility calls Unity makes through CallFunction*, and LcActivityDialog. */
public class UnityCallsTest extends AppTestSupport {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void idsMetaDataTimeAndWechat() {
        MainActivity main = launch();
        // newUuid and getuid both answer 32 lowercase hex digits.
        assertTrue(main.CallFunctionReturnString("newUuid").matches("[0-9a-f]{32}"));
        String uid = main.CallFunctionReturnString("getuid");
        assertTrue(uid.matches("[0-9a-f]{32}"));
        // A second MainActivity returns the same uid, so getuid keeps it beyond one activity
        // instance.
        assertEquals(uid, launch().CallFunctionReturnString("getuid"));

        assertEquals("lechen", main.CallFunctionReturnString("GetMetaData", "umen_channel"));
        // An unknown meta-data key gives null rather than an empty string.
        assertNull(main.CallFunctionReturnString("GetMetaData", "no_such_key"));

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, main.CallFunctionReturnString("getCurrentTimes", "yyyy-MM-dd"));

        assertTrue(main.CallFunctionReturnBool("initWechat", "wx123"));
        assertEquals("wx123", ToydogUtil.WX_APPID);
        // With no such app in the Robolectric package manager, the install check answers false.
        assertFalse(main.CallFunctionReturnBool("isWXAppInstalled"));
    }

    @Test
    public void clipboardReadsTextFromThisAndOtherApps() {
        MainActivity main = launch();
        main.CallFunctionNoReturn("copyTextToClipboard", "room 42");
        assertEquals("room 42", main.CallFunctionReturnString("getTextFromClipboard"));

        // Clearing the static CommonActivity.clipboard makes getTextFromClipboard fall back to the
        // system clipboard, where a clip from another app is placed.
        CommonActivity.clipboard = null;
        ClipboardManager system = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        system.setPrimaryClip(ClipData.newPlainText("other", "from another app"));
        assertEquals("from another app", main.CallFunctionReturnString("getTextFromClipboard"));
    }

    @Test
    public void batteryComesFromTheStickyBroadcast() {
        MainActivity main = launch();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
        // The activity reads the last sticky ACTION_BATTERY_CHANGED; level 45 over scale 100 gives
        // 0.45.
        app.sendStickyBroadcast(battery);
        assertEquals(0.45f, main.CallFunctionReturnFloat("getBatteryPrecent"), 0.0001f);
        // BATTERY_STATUS_FULL counts as charging.
        assertTrue(main.CallFunctionReturnBool("getBatteryCharging"));

        // putExtra changes the same intent, so resending it replaces the sticky broadcast with a
        // discharging status while the level stays 45.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertFalse(main.CallFunctionReturnBool("getBatteryCharging"));
    }

    @Test
    public void eventsBitmapsAndTheRoomDeepLink() {
        MainActivity main = launch();
        // The data string is split into pairs on commas and each pair on '#', giving {k1=v1,
        // k2=v2} on the last recorded event.
        main.CallFunctionNoReturn("tkEvent", "level_up", "k1#v1,k2#v2");
        MobclickAgent.Event event = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
        assertEquals("level_up", event.eventId);
        Map<String, Object> expected = new HashMap<>();
        expected.put("k1", "v1");
        expected.put("k2", "v2");
        assertEquals(expected, event.data);

        byte[] png = CommonActivity.bmpToByteArray(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), true);
        // These four bytes open every PNG file, so the bitmap was compressed as PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        // The roomid query value reaches Unity as UnityRoomOnResp:42 and is kept for getRoomId.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gardevex://join?roomid=42")));
        assertTrue(unityMessages().contains("UnityRoomOnResp:42"));
        assertEquals(42, main.CallFunctionReturnInt("getRoomId"));
        // A non-numeric roomid leaves the stored room id at 42.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gardevex://join?roomid=abc")));
        assertEquals(42, main.CallFunctionReturnInt("getRoomId"));
    }

    @Test
    public void badCallsGiveTheTypedDefaultAndALogLine() {
        MainActivity main = launch();
        // Each bad call returns its type's default (empty string, false, 0, 0L) and logs one "is
        // error" line under the Unity3d tag. The four calls are an unknown name, initWechat with
        // no argument, a non-numeric level, and getuid read as a long.
        assertEquals("", main.CallFunctionReturnString("noSuchFunction"));
        assertFalse(main.CallFunctionReturnBool("initWechat"));
        assertEquals(0, main.CallFunctionReturnInt("roleLevelUp", "ten"));
        assertEquals(0L, main.CallFunctionReturnLong("getuid"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity3d");
        long errors = logs.stream().filter(item -> item.msg.contains("is error")).count();
        assertEquals(4, errors);
        // The unknown name also logs its own not-found line.
        assertTrue(logs.stream().anyMatch(item -> item.msg.contains("'noSuchFunction' is not find")));
    }

    @Test
    public void activityDialogShowsOneImagePerEntryAndOnlyCloseDismissesIt() {
        MainActivity main = launch();
        Map<String, String> entry = Collections.singletonMap("img", "a.png");
        // Three identical entries still give three stack items; entries are not merged.
        LcActivityDialog dialog = new LcActivityDialog(main, Arrays.asList(entry, entry, entry));
        dialog.show();
        StackView stack = (StackView) find(dialog, "content");
        assertEquals(3, stack.getAdapter().getCount());

        // Neither the back callback nor a back key event dismisses the dialog; only the close view
        // does.
        dialog.onBackPressed();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        find(dialog, "close").performClick();
        assertFalse(dialog.isShowing());
    }
}
