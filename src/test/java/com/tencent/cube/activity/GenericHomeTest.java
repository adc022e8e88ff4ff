/*
 * Robolectric tests for the generic home page, which is built directly through an
 * ActivityController rather than reached from the main screen. setUp starts a fresh process and
 * resets the fake BackendServer. It stores settings for an authorised user with auto-kill on and
 * one project, starts MonitorClient under the data root's files directory, and installs a game
 * with a launcher activity. chooseGame stands in for a tap in the app list. startTest selects
 * label 1, taps start and waits for the game launch, then fakes its running process. nextService
 * waits for each started service, so tests can check the menu, exit and failure services, the
 * toasts and the error records sent to the backend.
 */
package com.tencent.cube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.AppEntry;
import com.tencent.cube.precheck.UnityPrecheckDialog;
import com.tencent.cube.service.FloatExitService;
import com.tencent.cube.service.FloatFailService;
import com.tencent.cube.service.FloatViewService;
import com.tencent.wefpmonitor.AppHost;
import com.tencent.wefpmonitor.R;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The generic test home page: pick the app, APM and options, start a test, restore a crashed one. */
@RunWith(RobolectricTestRunner.class)
public class GenericHomeTest {
    /**
     * Package of the fake game, compared against launch intents, the monitor cache and error
     * records.
     */
    static final String GAME = "com.example.game";
    WTApplication app;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        BackendServer.reset();
        BackendServer.pointAppAt();
        app = (WTApplication) WTApplication.getAppContext();
        // autokill_generic starts as true; autoKillOptIn sets it to false to get the opt-in dialog
        // on open. The project's id 7 and name "proj" come back later as the alt runner's index
        // and name.
        app.getSettings().edit().putBoolean("is_auth", true).putBoolean("autokill_generic", true)
                .putString("uin", "10001").putString("projs", "[{\"id\":7,\"name\":\"proj\"}]").commit();
        // The main screen starts the monitor; the game is installed with a launcher activity.
        MonitorClient.initialize(WTApplication.getDataRoot() + "/files");
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = "1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        // The fake game's APK path lies under the data root.
        info.applicationInfo.sourceDir = WTApplication.getDataRoot() + "/game.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * setup() drives the page through create, start and resume to a visible state before it is
     * returned.
     */
    ActivityController<GenericHomePageActivity> open() {
        return Robolectric.buildActivity(GenericHomePageActivity.class,
                new Intent(app, GenericHomePageActivity.class)).setup();
    }

    /** What the app list stores for the game, as a tap on it would. */
    void chooseGame() {
        // Sets the label and package name in the monitor cache, which the page reads as the picked
        // app.
        app.getMonitorCache().setLabel("Game");
        app.getMonitorCache().setPackageName(GAME);
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        // Polls through AppHost.waitFor for up to 8000; the assertion message names what was
        // awaited.
        assertTrue(what, AppHost.waitFor(condition, 8000));
    }

    /** Taps start, lets the check pass, and brings up the game's process once it is launched. */
    void startTest(final GenericHomePageActivity page) {
        ((android.widget.Spinner) page.findViewById(R.id.label_spinner)).setSelection(1);
        page.findViewById(R.id.start_test_button).performClick();
        // Start must first show the precheck dialog; the wait below only ends once the game's
        // launch intent appears.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnityPrecheckDialog);
        waitFor("the game launched", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll consumes one started activity, so any non-game activity started in
                // between is dropped.
                Intent next = shadowOf(app).getNextStartedActivity();
                return next != null && GAME.equals(next.getComponent().getPackageName());
            }
        });
        // A running process for GAME with pid 4321 is faked so process lookups after the launch
        // find the game.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(GAME, 4321, null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    Intent nextService() {
        // A one-slot array carries the intent out of the anonymous Callable; each poll consumes
        // the next recorded service start.
        final Intent[] next = new Intent[1];
        waitFor("a service started", new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(app).getNextStartedService()) != null;
            }
        });
        return next[0];
    }

    @Test
    public void pickTheAppFromTheList() {
        ActivityController<GenericHomePageActivity> controller = open();
        GenericHomePageActivity page = controller.get();
        // The selected-app area is hidden until an app has been picked.
        assertFalse(page.findViewById(R.id.selected_app_layout).isShown());
        page.findViewById(R.id.choose_app_layout).performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        // The page is paused while the picker runs and resumed after it finishes, as the platform
        // would do.
        controller.pause();
        AppListActivity picker = (AppListActivity) AppHost.start(list);
        ListView apps = (ListView) picker.findViewById(R.id.applist);
        // Taps every row whose entry is the game; the picker must be finishing afterwards.
        for (int i = 0; i < apps.getCount(); i++) {
            if (GAME.equals(((AppEntry) apps.getItemAtPosition(i)).getPackageName())) {
                apps.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.findViewById(R.id.selected_app_layout).isShown());
        assertEquals("Game  >", ((TextView) page.findViewById(R.id.app_name)).getText().toString());
        // Once an app is picked, the APM option area becomes visible as well.
        assertTrue(page.findViewById(R.id.apm_option_layout).isShown());
    }

    @Test
    public void startWithoutAnAppAsksForOne() {
        GenericHomePageActivity page = open().get();
        page.findViewById(R.id.start_test_button).performClick();
        waitFor("the toast", new Callable<Boolean>() {
            public Boolean call() {
                return "请选择应用".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(page.findViewById(R.id.start_test_button).isEnabled());
    }

    @Test
    public void apmSwitchAndSnapshotOption() {
        chooseGame();
        GenericHomePageActivity page = open().get();
        // Ticking the APM box turns on the app's APM SDK flag and shows the toast checked below.
        page.findViewById(R.id.apm_checkbox).performClick();
        assertTrue(app.isApmSdkEnabled());
        assertEquals("游戏已接入APM，性能数据由游戏自动产生", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.snapshot_switch).performClick();
        assertTrue(app.getSettingsPrefs().getBoolean("setting_snapshots_generic", false));
        // The snapshot switch starts an activity for a result; answering it with RESULT_OK and an
        // empty intent must leave the app with a capture display.
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(app.getCaptureDisplay() != null);
    }

    @Test
    public void startAGenericTest() throws Exception {
        chooseGame();
        ActivityController<GenericHomePageActivity> controller = open();
        GenericHomePageActivity page = controller.get();
        page.findViewById(R.id.apm_checkbox).performClick();
        startTest(page);
        // The first service started is the floating menu with GL_TEST and is_apm_sdk set.
        Intent menu = nextService();
        assertEquals(FloatViewService.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("GL_TEST", false));
        assertTrue(menu.getBooleanExtra("is_apm_sdk", false));
        // The default here is true, so a false result proves UNITY_TEST was explicitly put as
        // false.
        assertFalse(menu.getBooleanExtra("UNITY_TEST", true));
        assertEquals(FloatExitService.class.getName(), nextService().getComponent().getClassName());
        waitFor("the test is running", new Callable<Boolean>() {
            public Boolean call() {
                return app.isActive();
            }
        });
        assertEquals("游戏成功启动", ShadowToast.getTextOfLatestToast());
        assertEquals(WTApplication.ViewMode.GENERIC_VIEW, app.getViewMode());
        // A generic test's selected entry has version 4, which monitorNotRunningIsAnInjectFailure
        // also sees as testType "4".
        assertEquals(4, app.getSelectedEntry().getVersion());
        assertEquals("proj", app.getAltRunnerInfo().getName());
        assertFalse(page.findViewById(R.id.start_test_button).isEnabled());
        // Back on the page while the test runs (the notification): the test's settings stay.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(app.isApmSdkEnabled());
        assertFalse(page.findViewById(R.id.start_test_button).isEnabled());
    }

    @Test
    public void notAuthorisedGoesToWebAuth() {
        app.getSettings().edit().putBoolean("is_auth", false).commit();
        chooseGame();
        GenericHomePageActivity page = open().get();
        page.findViewById(R.id.start_test_button).performClick();
        final Dialog check = ShadowDialog.getLatestDialog();
        waitFor("the check stopped", new Callable<Boolean>() {
            public Boolean call() {
                return check.findViewById(R.id.precheck_ok).isShown();
            }
        });
        // The check stops with its status message unchanged and shows the ok view, which leads to
        // WebAuthActivity and re-enables start.
        assertEquals("正在检查用户状态", ((TextView) check.findViewById(R.id.precheck_message)).getText().toString());
        check.findViewById(R.id.precheck_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(WebAuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.findViewById(R.id.start_test_button).isEnabled());
    }

    @Test
    public void monitorNotRunningIsAnInjectFailure() {
        // With the monitor agent closed before start, the launch ends in FloatFailService with an
        // injection failure message.
        MonitorClient.closeAgent();
        chooseGame();
        startTest(open().get());
        Intent fail = nextService();
        assertEquals(FloatFailService.class.getName(), fail.getComponent().getClassName());
        assertTrue(fail.getStringExtra("msg").contains("检测注入失败"));
        waitFor("the error record reached the server", new Callable<Boolean>() {
            public Boolean call() {
                return !BackendServer.errorRecords().isEmpty();
            }
        });
        // The first error record must name the game and carry test type 4 and error code 3.
        java.util.Map<String, String> record = BackendServer.errorRecords().get(0);
        assertEquals(GAME, record.get("packageName"));
        assertEquals("Game", record.get("gameName"));
        assertEquals("4", record.get("testType"));
        assertEquals("3", record.get("errorCode"));
    }

    @Test
    public void autoKillOptIn() {
        // With auto-kill off, opening the page shows the opt-in dialog; ticking the box and
        // pressing ok stores true and closes it.
        app.getSettings().edit().putBoolean("autokill_generic", false).commit();
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.autokill_check)).setChecked(true);
        dialog.findViewById(R.id.autokill_ok).performClick();
        assertTrue(app.getSettingsPrefs().getBoolean("autokill_generic", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restoreACrashedTest() throws Exception {
        chooseGame();
        startTest(open().get());
        waitFor("the test is running", new Callable<Boolean>() {
            public Boolean call() {
                return app.isActive();
            }
        });
        // After the test is running, a new process and a fresh app context stand in for a restart,
        // so the page finds the unfinished test.
        AppHost.newProcess();
        app = (WTApplication) WTApplication.getAppContext();
        GenericHomePageActivity page = open().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String info = ((TextView) dialog.findViewById(R.id.info)).getText().toString();
        assertTrue(info, info.contains("游戏 :Game"));
        // In this dialog the restore choice is the cancel button, identified by its text.
        Button restore = (Button) dialog.findViewById(R.id.cancelbutton);
        assertEquals("恢复", restore.getText().toString());
        restore.performClick();
        Intent aftermath = shadowOf(app).getNextStartedActivity();
        assertEquals(AftermathActivity.class.getName(), aftermath.getComponent().getClassName());
        assertEquals(GAME, app.getMonitorCache().getPackageName());
        assertEquals("Game", app.getMonitorCache().getLabel());
        assertEquals(4, app.getSelectedEntry().getVersion());
        // Index 7 is the project id stored in setUp, restored along with the monitor cache and
        // version 4.
        assertEquals(7, app.getAltRunnerInfo().getIndex());
    }
}
