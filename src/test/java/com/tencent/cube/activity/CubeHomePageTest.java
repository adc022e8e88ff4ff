/*
 * Robolectric tests for the cube home page, which the main screen opens from its cube row,
 * covering app picking, account pages, the start flow and crash restore. setUp starts a fresh app
 * process and resets the fake BackendServer with an update version and a session. The session has
 * one project and 30 minutes left, and its cookie is saved in settings. setUp also installs a fake
 * game package with a launcher activity. Each test opens the page with openHome and drives it with
 * the dialog, press and resume helpers. run pumps the main looper and every service the app starts
 * until a condition holds, recording each start in services so that started can find it later.
 */
package com.tencent.cube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.WTMainActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.wefpmonitor.AppHost;
import com.tencent.wefpmonitor.R;
import com.tencent.wefpmonitor.SettingsScreensTest;
import com.tencent.cube.service.FloatExitService;
import com.tencent.cube.service.FloatViewService;
import com.uw.cubex.CubeXTest;
import com.uw.cubex.NetpipeVPN;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The Unity test home page, reached from the main screen's cube row. */
@RunWith(RobolectricTestRunner.class)
public class CubeHomePageTest {
    /**
     * Package name of the fake game; tests compare launch intents, the selected entry and the VPN
     * data path against it.
     */
    static final String GAME = "com.example.game";
    /**
     * Every service start intent that run has drained, in start order; it only grows during run
     * calls, so started sees nothing started after the last one.
     */
    final List<Intent> services = new ArrayList<Intent>();
    WTApplication app;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        app = (WTApplication) WTApplication.getAppContext();
        BackendServer.reset();
        BackendServer.pointAppAt();
        BackendServer.setVersion("http://service.example/WetestUPAForAndroid.apk", 1, 1, "notes");
        JSONArray projects = new JSONArray().put(new JSONObject().put("id", 7).put("name", "Proj"));
        // The cookie returned for this session is stored below under both the login and upload
        // keys, with login type 2002.
        String cookie = BackendServer.addSession("s1", "10001", "tester", projects, false);
        // Thirty minutes left on the session; leftTimeShowsTheAccountsMinutes expects exactly this
        // number in the page text.
        BackendServer.setLeftTime("s1", 30);
        app.getSettings().edit().putInt("LoginType", 2002).putString("OALogincookie", cookie)
                .putString("OAUploadcookie", cookie).commit();
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.versionName = "1.2";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.nonLocalizedLabel = "Game";
        PackageManager pm = app.getPackageManager();
        // The package, a main activity and a MAIN/LAUNCHER filter are all registered so a launch
        // intent for the game can resolve to GAME.Main.
        shadowOf(pm).installPackage(game);
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /**
     * Launches the main screen, taps the cube row and follows the activity it starts, passing 500
     * to AppHost.follow; the cast throws if that activity is not the home page.
     */
    CubeHomePageActivity openHome() {
        Activity main = AppHost.launch();
        main.findViewById(R.id.cube_layout).performClick();
        return (CubeHomePageActivity) AppHost.follow(main, 500);
    }

    /** Runs the main looper (its clock too) and the services the app starts, until cond holds. */
    boolean run(Callable<Boolean> cond) throws Exception {
        // At most 100 rounds of 100 ms looper time and 20 ms real sleep each, so about 10 s
        // simulated before giving up with false.
        for (int i = 0; i < 100; i++) {
            Intent started;
            // Robolectric only records startService calls, so each recorded start is drained here
            // and a new instance of the named class is built, created and given onStartCommand
            // with flags 0 and start id 1.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                services.add(started);
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            }
            // Advancing the clock, not just idling, lets delayed posts due within 100 ms run each
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.call()) {
                return true;
            }
            // The real sleep gives work on other threads time to progress before the next check.
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Flushes pending posts, then asserts the latest dialog's title view text; it fails with a
     * cast error if that dialog is not an AlertDialog.
     */
    static AlertDialog dialog(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.getWindow().findViewById(R.id.title)).getText().toString());
        return dialog;
    }

    static void press(AlertDialog dialog, String text) {
        // Checks the ok button first, then cancel, and clicks the first whose text matches
        // exactly.
        for (int id : new int[] {R.id.okbutton, R.id.cancelbutton}) {
            TextView button = (TextView) dialog.getWindow().findViewById(id);
            if (text.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    void resume(Activity activity) {
        // onResume is called directly with no pause first, then the looper is idled so whatever
        // the page posts on resume is applied.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedAppShowsOnTheHomePage() {
        CubeHomePageActivity home = openHome();
        home.findViewById(R.id.app_layout).performClick();
        AppListActivity list = (AppListActivity) AppHost.follow(home, 500);
        ((EditText) list.findViewById(R.id.et_search)).setText("GA");
        ListView apps = (ListView) list.findViewById(R.id.applist);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        resume(home);
        // The label is shown followed by two spaces and a '>' marker.
        assertEquals("Game  >", ((TextView) home.findViewById(R.id.app_name)).getText().toString());
        assertNotNull(((android.widget.ImageView) home.findViewById(R.id.app_icon)).getDrawable());
    }

    @Test
    public void backArrowBringsTheMainScreenForward() {
        CubeHomePageActivity home = openHome();
        SettingsScreensTest.navigation((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).performClick();
        // The back arrow is judged only by the next started activity's class, which must be the
        // main screen.
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(WTMainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void projectsFillTheSpinnerAndRootModesAreRefused() {
        CubeHomePageActivity home = openHome();
        // A fixed first entry precedes the session's project names, here the single project
        // "Proj".
        assertEquals("[个人账号, Proj]", String.valueOf(texts(home.platformSpinner)));
        // Tapping mode two only shows the dialog with this title; currentMode stays at 1.
        home.modeTwoView.performClick();
        dialog("敬请期待");
        assertEquals(1, home.currentMode);
    }

    static List<String> texts(android.widget.Spinner spinner) {
        // Collects each spinner item's toString in adapter order.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            texts.add(spinner.getItemAtPosition(i).toString());
        }
        return texts;
    }

    @Test
    public void leftTimeShowsTheAccountsMinutes() throws Exception {
        final CubeHomePageActivity home = openHome();
        // The minutes arrive from the backend asynchronously, so the test waits for "30" before
        // checking the whole text.
        assertTrue(run(() -> home.leftTimeText.getText().toString().contains("30")));
        assertEquals("账号剩余测试时间 30分钟", home.leftTimeText.getText().toString());
    }

    @Test
    public void accountPagesSetAuthAndAppointment() throws Exception {
        CubeHomePageActivity home = openHome();
        // With is_auth unset, start shows the dialog whose button leads to WebAuthActivity.
        home.startButton.performClick();
        press(dialog("请前往认证"), "前往认证");
        WebAuthActivity auth = (WebAuthActivity) AppHost.follow(home, 500);
        // The two finished URLs in this order make the auth page set is_auth and finish itself.
        playPage(auth, "http://portal.example/authentic#chosen", "http://portal.example/stock-item/my");
        assertTrue(app.getPreferences().getBoolean("is_auth", false));
        assertTrue(auth.isFinishing());

        // A picked game and version index 1 bring the page to vpnActive, which must hold before
        // the second start tap.
        app.getReportCache().setPackageName(GAME);
        home.versionSpinner.setSelection(1);
        assertTrue(run(() -> home.vpnActive));
        // Resets the page's last click time so this second start tap is measured from zero rather
        // than from the first tap.
        home.lastClickTime = 0;
        home.startButton.performClick();
        press(dialog("请前往预约"), "前往预约");
        WebAppointActivity appoint = (WebAppointActivity) AppHost.follow(home, 500);
        playPage(appoint, "http://portal.example/product/upa");
        assertTrue(app.getPreferences().getBoolean("is_appoint", false));
        assertTrue(appoint.isFinishing());
    }

    /** The page's part: the WebView reports each URL it finished loading. */
    static void playPage(Activity page, String... urls) {
        // Calls the WebView client's onPageFinished once per URL, in the given order, then idles
        // the looper so the page's reactions run.
        WebView web = (WebView) page.findViewById(R.id.webview);
        for (String url : urls) {
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Mobile data on, Wi-Fi off: the start asks to go on without Wi-Fi. */
    void mobileOnly() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected mobile data and disconnected Wi-Fi make the start flow show the prompt about
        // going on without Wi-Fi.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // getTypeName returns mTypeName, so it is set by reflection to give each network its type
        // name.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    @Test
    public void startLaunchesTheAppThroughTheDataVpn() throws Exception {
        mobileOnly();
        final CubeHomePageActivity home = openHome();
        // Both flags are set directly so start gets past the account pages used in
        // accountPagesSetAuthAndAppointment.
        app.getSettings().edit().putBoolean("is_auth", true).putBoolean("is_appoint", true).commit();
        app.getReportCache().setPackageName(GAME);
        app.getReportCache().setLabel("Game");
        home.versionSpinner.setSelection(1);
        assertTrue(run(() -> home.vpnActive));
        home.startButton.performClick();
        // This dialog is the mobile-data prompt from mobileOnly; the next one is the auto-kill
        // dialog, confirmed through its ok view.
        press(dialog("确认"), "继续");
        ShadowDialog.getLatestDialog().findViewById(R.id.autokill_ok).performClick();
        assertTrue(run(() -> "游戏成功启动".equals(ShadowToast.getTextOfLatestToast())));

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(GAME, launched.getComponent().getPackageName());
        GameEngineInfo entry = app.getSelectedEntry();
        assertEquals(GAME, entry.getPackageName());
        assertEquals("Game", entry.getAppName());
        assertTrue(app.isTestRunning());
        assertFalse(home.startButton.isEnabled());
        assertTrue(home.getFileStreamPath("auditlog").exists());
        // n is 1, so this skips the first recorded VPN start and checks the one after it, which
        // must carry the start action and a data path with the game's package.
        Intent vpnStart = started(NetpipeVPN.class, 1);
        assertEquals("start", vpnStart.getAction());
        assertTrue(vpnStart.getStringExtra("dataPath").contains(GAME));
        Intent menu = started(FloatViewService.class, 0);
        assertTrue(menu.getBooleanExtra("UNITY_TEST", false));
        // The menu's snapshot entry extra must equal the icon path of the selected entry.
        assertEquals(entry.getIconPath(), menu.getStringExtra("SNAPSHOT_ENTRY"));
        assertNotNull(started(FloatExitService.class, 0));
        // The menu runs a Unity test: its sampler sends battery extras, which move the data time.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("temperature", 352));
        assertTrue(run(() -> CubeXTest.lastDataTime() > 0));
        // Logging out and running 500 ms of queued work ends the test with the app no longer
        // logged in.
        app.setLoggedIn(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void dataVpnThatFailsToStartLeavesNoAuditLog() throws Exception {
        mobileOnly();
        final CubeHomePageActivity home = openHome();
        app.getSettings().edit().putBoolean("is_auth", true).putBoolean("is_appoint", true).commit();
        app.getReportCache().setPackageName(GAME);
        home.versionSpinner.setSelection(1);
        assertTrue(run(() -> home.vpnActive));
        // the VPN's native session ends under the page, so its next start fails
        app.startService(new Intent(app, NetpipeVPN.class).setAction("destory"));
        run(() -> true);
        Thread.sleep(200);
        home.startButton.performClick();
        press(dialog("确认"), "继续");
        ShadowDialog.getLatestDialog().findViewById(R.id.autokill_ok).performClick();
        // A failed start re-enables the button, shows the failure dialog and leaves no auditlog
        // file behind.
        assertTrue(run(() -> home.startButton.isEnabled()));
        dialog("启动测试失败");
        assertFalse(home.getFileStreamPath("auditlog").exists());
    }

    /** The n-th start of a service of cls. */
    Intent started(Class<?> cls, int n) {
        for (Intent intent : services) {
            // && only decrements n on a class match, so n counts matching starts only: 0 returns
            // the first match, 1 the second, and null means fewer than n+1 starts.
            if (intent.getComponent().getClassName().equals(cls.getName()) && n-- == 0) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void startWithoutAnAppIsRefused() throws Exception {
        CubeHomePageActivity home = openHome();
        app.getSettings().edit().putBoolean("is_auth", true).putBoolean("is_appoint", true).commit();
        home.versionSpinner.setSelection(1);
        assertTrue(run(() -> home.vpnActive));
        home.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择应用", ShadowToast.getTextOfLatestToast());
        assertTrue(home.startButton.isEnabled());
        // No second VPN start may be recorded when no app has been picked.
        assertEquals(null, started(NetpipeVPN.class, 1));
    }

    @Test
    public void crashedTestIsOfferedForRestoreOrDropped() throws Exception {
        // The page is opened and finished once before any audit log exists, so only the second
        // open sees the record.
        openHome().finish();
        // The record written to auditlog describes a test that is still running: the game's
        // package, label, test type 1 and begin and local times of 5.
        JSONObject log = new JSONObject().put("user_name", app.getUin()).put("package_name", GAME)
                .put("gname_phone", "Game").put("type_test", 1).put("time_begin", 5L).put("local_time", 5L)
                .put("group_id", 0).put("group_name", "").put("snapshots_entry", "");
        FileOutputStream out = app.openFileOutput("auditlog", 0);
        out.write(log.toString().getBytes("UTF-8"));
        out.close();
        app.getMonitorPrefs().edit().putString("game_name", "Game").commit();

        CubeHomePageActivity home = openHome();
        // On open, the page offers to restore the record; choosing to restore starts
        // AftermathActivity and sets the selected entry to the game.
        press(dialog("确认"), "恢复");
        assertEquals(AftermathActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GAME, app.getSelectedEntry().getPackageName());

        // Clearing restoreState and resuming brings the offer back; cancelling it deletes the
        // auditlog file.
        home.restoreState = 0;
        resume(home);
        press(dialog("确认"), "取消");
        assertFalse(new File(home.getFilesDir(), "auditlog").exists());
    }
}
