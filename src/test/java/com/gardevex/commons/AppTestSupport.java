/*
 * Base class for Robolectric tests. Before each test it nulls the app's singletons by reflection,
 * resets static flags and recorded calls, and initializes the SDK again with the application. It
 * also registers binders for two bound services, starts a local SdkServer and writes its address
 * into the manifest meta-data the SDK reads. After each test it removes any exit trap and stops
 * the server. Helpers launch the game, log in and keep running the main looper until asynchronous
 * answers arrive, because network replies come in on other threads.
 */
package com.gardevex.commons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.services.HeartbeatService;
import com.milero.sdk.ui.LoginManager;
import com.milero.sdk.util.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.sdkserver.SdkServer;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the app's tests: a fresh SDK state per test, the SDK server setting pointed at
 * this machine, waiting for network answers, and a trap for System.exit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    public static class ExitTrapped extends SecurityException {
        /**
         * Extends SecurityException so that SecurityManager.checkExit can throw it; the exception
         * unwinds the code that called System.exit instead of ending the JVM.
         */
        ExitTrapped() {
            super("System.exit");
        }
    }

    protected Context app;
    /** The SDK server stand-in on this machine; the app's server setting points at it. */
    protected SdkServer server;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each pair names a class and a static field, set to null so no state from an earlier test
        // is reused. A renamed class or field makes setup fail with a reflection exception.
        for (String[] field : new String[][]{
                {"com.milero.sdk.cp.SdkCore", "instance"},
                {"com.lib.platform.sdk.YJSdk", "instance"},
                {"com.milero.sdk.ui.LoginManager", "instance"},
                {"com.milero.sdk.ui.CouponManager", "instance"},
                {"com.milero.sdk.ui.ApkInstaller", "instance"},
                {"com.milero.sdk.ui.MarqueeWindow", "instance"},
                {"com.milero.sdk.pay.PayActivity", "instance"},
                {"com.milero.sdk.view.dialog.ProtocolDialog", "dialog"},
                {"com.milero.sdk.floatwindow.FloatWindowManager", "popupWindow"},
                {"com.milero.sdk.floatwindow.FloatWindowManager", "tabs"},
                {"com.milero.sdk.floatwindow.FloatWindowManager", "currentContent"},
                {"com.milero.sdk.manager.AccountManager", "instance"},
                {"com.milero.sdk.message.MessageManager", "instance"},
                {"com.milero.sdk.report.AdReporter", "instance"}}) {
            setStatic(field[0], field[1], null);
        }
        // Puts static flags and settings back to fixed starting values so a test that changes one
        // does not affect the next.
        setStatic("com.milero.sdk.login.AntiAddictionUtil", "limitDialogShown", false);
        setStatic("com.milero.sdk.config.SdkConfig", "activityEnabled", false);
        setStatic("com.milero.sdk.config.SdkConfig", "strategyBackground", "ppa_strategy_bg");
        setStatic("com.gardevex.commons.util.ToydogUtil", "roomid", 0);
        // Clears what these classes recorded, such as the messages sent to UnityPlayer, so
        // assertions see only the current test's calls.
        UnityPlayer.clear();
        com.xingma.sdk.XmSdk.getInstance().reset();
        com.umeng.analytics.MobclickAgent.clear();
        com.umeng.commonsdk.UMConfigure.clear();
        com.yp.mutil.MutilSdk.get().clear();
        // YJApplication ran before the reset; hand the new SdkCore the application again.
        com.lib.platform.sdk.YJSdk.get().initApp(app);
        // Robolectric connects a bound service only to a binder it was given, as Android would.
        bindable(HeartbeatService.class);
        bindable(GameTimeService.class);
        // Started after the reset and before anything launches, so the SDK reads this server's
        // address when it initializes.
        server = SdkServer.start();
        setServerUrl(server.getBaseUrl());
    }

    @After
    public void stopServerAndExitTrap() {
        // Cleared after every test because the manager installed by trapExit would otherwise stay
        // in force for later tests.
        System.setSecurityManager(null);
        server.stop();
    }

    /**
     * Creates the service through Robolectric and registers the binder its onBind returns for that
     * intent and component, so the app's bindService gets a connection.
     */
    private void bindable(Class<? extends Service> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.buildService(serviceClass).create().get();
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /**
     * Launches the game activity as Android does and waits until the SDK's init requests
     * (config, event, message config, announcements) have been answered.
     */
    protected MainActivity launchGame() {
        // setup drives the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Init counts as finished only when SdkCore reports success and the server has seen an
        // event post, a msg_config request and a request to /app_config.
        waitFor(() -> SdkCore.get().isInitSuccess && server.requests("event").size() > 0
                && server.requests("msg_config").size() > 0
                && server.requests().stream().anyMatch(request -> request.path.equals("/app_config")));
        // One more looper pass runs the main-thread work posted by those last answers before the
        // activity is returned.
        waitFor(() -> true);
        return main;
    }

    /**
     * setAccessible reaches private static fields; primitive fields are set through boxed values
     * such as false or 0.
     */
    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Points the SDK's server setting (manifest meta-data) at the given address. */
    protected void setServerUrl(String url) {
        // Edits the installed package info in place. This must happen before the SDK reads the
        // meta-data, which resetApp does ahead of any launch.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("ppa_server_url", url);
    }

    /** Makes System.exit throw ExitTrapped for the rest of the test. */
    @SuppressWarnings("removal")
    protected static void trapExit() {
        // The empty checkPermission overrides allow everything else, so only System.exit is
        // blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
    }

    /** Logs in with a seeded SDK account (password abc123) through LoginManager, as the login page does. */
    protected static void login(Activity activity, String account) {
        // A one-element array serves as a flag the lambda can set, because captured locals must be
        // effectively final.
        boolean[] done = new boolean[1];
        LoginManager.getInstance().login(activity, account, "abc123", success -> done[0] = true);
        waitFor(() -> done[0]);
    }

    protected MainActivity launchAndLogin(String account) {
        MainActivity main = launchGame();
        login(main, account);
        return main;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives asynchronous work 15 seconds in total before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task queued on the main looper, where answers posted from network threads
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short sleep lets background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it restores the flag and returns without checking again, so the
                // caller continues as if the condition had held.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View find(Dialog dialog, String idName) {
        // Looks up the id by resource name through ResourceUtil, using the dialog's own context.
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), idName));
    }

    protected static View find(Activity activity, String idName) {
        return activity.findViewById(ResourceUtil.getId(activity, idName));
    }

    protected static String text(Dialog dialog, String idName) {
        return ((TextView) find(dialog, idName)).getText().toString();
    }

    protected String string(String name) {
        return ResourceUtil.getString(app, name);
    }

    /** The Unity messages sent so far, as "method:arg". */
    protected static List<String> unityMessages() {
        // Entries keep their send order; for example, method yj_logout_callback with arg
        // CODE_SUCCESS becomes "yj_logout_callback:CODE_SUCCESS".
        List<String> list = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.getMessages()) {
            list.add(message.method + ":" + message.arg);
        }
        return list;
    }

    /** Every text a person would read in the view tree, in order. */
    public static void collectTexts(View view, List<String> out) {
        // An invisible or gone view is skipped together with its whole subtree, and empty texts
        // are left out. The walk is depth-first, with each parent before its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
