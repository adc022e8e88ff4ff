/*
 * Follows the self-update path from the update dialog: a network check, a question before
 * downloading on mobile, then UpdateService, which the test runs itself. The service downloads the
 * APK from BackendServer into the files directory, posts notification 8 and opens the installer
 * through a content URI. setUp fixes the backend at version 2, 1, so launch offers an optional
 * update; the expired-version test raises it to 3, 2. network sets Wi-Fi and mobile state
 * together, and updateServiceStarted drains the recorded service starts until it reaches
 * UpdateService's.
 */
package com.tencent.wefpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.tencent.wetest.service.UpdateService;

import server.BackendServer;

/** Self-update: the update dialog's button → Wi-Fi check → UpdateService → download → install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    static final String APK = "http://service.example/WetestUPAForAndroid.apk";

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        BackendServer.reset();
        BackendServer.pointAppAt();
        BackendServer.setVersion(APK, 2, 1, "faster");
    }

    /** Wi-Fi and mobile networks as a device reports them, with their type names. */
    static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are set on every call, so a later call fully replaces the earlier state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile));
    }

    static NetworkInfo info(int type, String name, boolean connected) {
        // Arguments: detailed state, type, subtype 0, available, then the coarse state matching
        // the detailed one.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Set by reflection so that getTypeName returns WIFI or MOBILE as on a device.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Whether the app has asked to start UpdateService; the asks before it are dropped. */
    static Intent updateServiceStarted() {
        Intent intent;
        // Each call removes the entries it reads, so other services' starts are dropped and a
        // second call sees only later starts. It returns null once the queue is empty.
        do {
            intent = shadowOf(AppHost.app()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(UpdateService.class.getName()));
        return intent;
    }

    /** Runs UpdateService as the system would once the app has started it. */
    static void runUpdateService() {
        Intent intent = updateServiceStarted();
        assertNotNull("UpdateService not started", intent);
        // Builds, creates and starts the service with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null if no notification with that id has been posted.
        return shadowOf(nm).getNotification(id);
    }

    static Intent waitForInstall() {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in the queue, so getNextStartedActivity below returns the
                // installer intent the wait saw, or null after a 10 s timeout.
                Intent next = shadowOf(AppHost.app()).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        }, 10000);
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void updateOnWifiDownloadsTheApkAndOpensTheInstallerAndTheApkSurvivesTheNextCheck() throws Exception {
        network(true, false);
        Activity splash = AppHost.launch();
        StartTest.button(StartTest.dialogTitled("发现新版本"), "更新").performClick();
        // Pressing the button at once shows the downloading message on the splash screen.
        assertEquals("新版本正在下载中，请稍候", ((TextView) splash.findViewById(R.id.desc)).getText().toString());
        runUpdateService();
        // The service posts notification 8 while the download runs.
        assertEquals("安装包下载", shadowOf(notification(8)).getContentTitle());

        Intent install = waitForInstall();
        File apk = new File(AppHost.app().getFilesDir(), "WetestUPAForAndroid.apk");
        // The installer gets a content URI instead of a file path, with read permission granted
        // and the APK MIME type.
        assertEquals(Uri.parse("content://com.tencent.wefpmonitor.fileprovider/update/WetestUPAForAndroid.apk"),
                install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file's content must equal what the backend served for that path.
        assertTrue(BackendServer.apk("/WetestUPAForAndroid.apk").equals(new String(Files.readAllBytes(apk.toPath()), "UTF-8")));
        Notification done = notification(8);
        assertEquals("下载完成", shadowOf(done).getContentTitle());

        // The finished download's notification opens the splash again, which checks the version again.
        AppHost.start(shadowOf(done.contentIntent).getSavedIntent());
        StartTest.dialogTitled("发现新版本");
        // The APK is still there after the second version check.
        assertTrue(apk.exists());
    }

    @Test
    public void expiredVersionUpdateOnMobileAsksFirstThenStartsTheDownload() throws Exception {
        BackendServer.setVersion(APK, 3, 2, "notes");
        network(false, true);
        AppHost.launch();
        StartTest.button(StartTest.dialogTitled("此版本已经过期"), "更新").performClick();
        AlertDialog ask = StartTest.dialogTitled("建议");
        // On mobile the ask dialog comes first, and UpdateService has not been started yet.
        assertNull(updateServiceStarted());
        StartTest.button(ask, "继续下载").performClick();
        assertNotNull(updateServiceStarted());
    }

    @Test
    public void updateWithoutNetworkRetriesAndAsksAgainOnMobile() throws Exception {
        network(true, false);
        AppHost.launch();
        AlertDialog offer = StartTest.dialogTitled("发现新版本");
        // The network drops after the offer is shown, so the check runs at the moment of the
        // click.
        network(false, false);
        StartTest.button(offer, "更新").performClick();
        AlertDialog offline = StartTest.dialogTitled("确认");
        network(false, true);
        StartTest.button(offline, "重试").performClick();
        StartTest.button(StartTest.dialogTitled("建议"), "继续下载").performClick();
        // After Retry with mobile data back, the ask dialog appears again, and continuing starts
        // UpdateService.
        assertNotNull(updateServiceStarted());
    }
}
