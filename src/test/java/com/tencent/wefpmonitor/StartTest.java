/*
 * Launches the program from its launcher intent and checks where the start sequence ends: the main
 * screen, the login screen, or a dialog with a given title and the effect of its buttons. Each
 * case varies the backend version, the stored session and the network state. setUp resets process
 * state and sets the backend to version 1, 1; tests raise the version to bring up the update or
 * expired dialogs. storeSession writes login type 2002 and a session cookie straight into the
 * settings preferences. The static helpers that find dialogs and their buttons are also used by
 * LoginTest and UpdateDownloadTest.
 */
package com.tencent.wefpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.WTMainActivity;
import com.tencent.cube.activity.LoginActivity;
import com.tencent.cube.application.WTApplication;

import java.security.Permission;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The program's start: launcher → splash → version check → login check → main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        BackendServer.reset();
        BackendServer.pointAppAt();
        BackendServer.setVersion("http://service.example/WetestUPAForAndroid.apk", 1, 1, "notes");
    }

    @After
    public void tearDown() {
        // Removes the exit-catching SecurityManager that the last test installs, so it does not
        // stay installed for later tests in the same JVM.
        System.setSecurityManager(null);
    }

    static void storeSession() throws Exception {
        // commit writes synchronously, so the session is in the preferences before launch reads
        // them.
        String cookie = BackendServer.addSession("s1", "10001", "tester", new JSONArray(), true);
        ((WTApplication) WTApplication.getAppContext()).getSettings().edit()
                .putInt("LoginType", 2002).putString("OALogincookie", cookie).commit();
    }

    static AlertDialog dialogTitled(final String title) {
        // Polls for up to 5 s with the main looper running; waitFor's result is ignored, so a
        // timeout shows up as the title mismatch asserted below. The cast throws if the latest
        // dialog is not an AlertDialog.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && title.equals(textOf(latest, R.id.title));
            }
        }, 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, textOf(dialog, R.id.title));
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The dialog's button that shows text. */
    static android.view.View button(AlertDialog dialog, String text) {
        // Only okbutton and cancelbutton are checked, so a text is found in either slot. Calling
        // this without clicking, as the expired-dialog test does, just asserts that the text is
        // present.
        for (int id : new int[] {R.id.okbutton, R.id.cancelbutton}) {
            if (text.equals(textOf(dialog, id))) {
                return dialog.getWindow().findViewById(id);
            }
        }
        throw new AssertionError("no button " + text);
    }

    static String textOf(AlertDialog dialog, int id) {
        // findViewById returns null when the id is missing, so a missing field ends in a
        // NullPointerException here.
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }

    @Test
    public void storedSessionReachesTheMainScreenWithItsThreeRows() throws Exception {
        storeSession();
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof WTMainActivity);
        // isShown is true only if the view and all its ancestors are visible.
        assertTrue(screen.findViewById(R.id.remote_layout).isShown());
        assertTrue(screen.findViewById(R.id.cube_layout).isShown());
        assertTrue(screen.findViewById(R.id.generic_layout).isShown());
        assertEquals("tester", WTApplication.getAppContext()
                .getSharedPreferences("wetest_setting", 0).getString("nick", ""));
    }

    @Test
    public void noSessionEndsOnTheLoginScreen() {
        assertTrue(AppHost.launch() instanceof LoginActivity);
    }

    @Test
    public void versionBelowTheMinimumShowsTheExpiredDialog() {
        // With 3, 2 the start ends in the expired dialog; with 2, 1 in the next test it ends in
        // the optional update dialog.
        BackendServer.setVersion("http://service.example/WetestUPAForAndroid.apk", 3, 2, "notes");
        AppHost.launch();
        AlertDialog dialog = dialogTitled("此版本已经过期");
        button(dialog, "退出");
        button(dialog, "更新");
    }

    @Test
    public void optionalUpdateCancelContinuesToTheLoginCheck() throws Exception {
        storeSession();
        BackendServer.setVersion("http://service.example/WetestUPAForAndroid.apk", 2, 1, "faster");
        Activity splash = AppHost.launch();
        AlertDialog dialog = dialogTitled("发现新版本");
        // The info field carries the notes passed to setVersion.
        assertTrue(textOf(dialog, R.id.info).contains("faster"));
        button(dialog, "取消").performClick();
        // Cancel lets the start go on to the login check, which finds the stored session and
        // reaches the main screen.
        assertTrue(AppHost.follow(splash, 2000) instanceof WTMainActivity);
    }

    @Test
    public void noNetworkShowsTheDialogAndRetryRunsTheCheckAgain() throws Exception {
        storeSession();
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the start shows the network dialog instead of checking the
        // version.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = AppHost.launch();
        AlertDialog dialog = dialogTitled("网络问题");
        // The network is restored before Retry so that the repeated check can get through.
        shadowOf(cm).setActiveNetworkInfo(connected);
        button(dialog, "重试").performClick();
        assertTrue(AppHost.follow(splash, 2000) instanceof WTMainActivity);
    }

    @Test
    public void mainScreenAsksForOverlayPermissionAndBackTwiceExits() throws Exception {
        // With this brand set through ShadowBuild, the main screen shows the overlay permission
        // dialog.
        ShadowBuild.setBrand("Xiaomi");
        storeSession();
        WTMainActivity main = (WTMainActivity) AppHost.launch();
        AlertDialog dialog = dialogTitled("悬浮窗权限");
        button(dialog, "前往开启").performClick();
        // Only the intent's action is checked; the settings screen itself is never started.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());

        // The first back press only shows a toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // checkExit turns System.exit into a SecurityException carrying its status.
        // checkPermission is left empty so that every other permission check still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // The second back press must call System.exit(0); the catch below checks the status.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // The activity is finished before the exit call is made.
        assertTrue(main.isFinishing());
    }
}
