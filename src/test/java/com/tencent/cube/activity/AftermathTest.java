/*
 * Runs the tail of a generic performance test under Robolectric against a local BackendServer.
 * setUp gives a fresh app process a logged-in user, a record list with one old entry, a selected
 * game and mobile-only networking. The first test plays the game's part by writing its data files
 * and end flag. It then follows the app to the results screen, uploads, and checks the posted form
 * and zip. The second test makes the first upload fail through a port where nothing listens, then
 * lets the retry reach the backend.
 */
package com.tencent.cube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.service.FloatViewService;
import com.tencent.cube.util.WetestUploader;
import com.tencent.wefpmonitor.AppHost;
import com.tencent.wefpmonitor.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** End of a generic test: data processing, the results screen and the report upload. */
@RunWith(RobolectricTestRunner.class)
public class AftermathTest {
    WTApplication app;
    File game;
    String records;

    @Before
    public void setUp() throws Exception {
        // A new app process and a reset backend for each test keep earlier tests' state out, and
        // pointAppAt aims the app's requests at the backend.
        AppHost.newProcess();
        BackendServer.reset();
        BackendServer.pointAppAt();
        app = (WTApplication) WTApplication.getAppContext();
        // uin 10001 picks the per-user folder that the record paths below use.
        app.getSettings().edit().putString("uin", "10001").putInt("LoginType", 2002).commit();
        records = WTApplication.getDataRoot() + "/unitycube/10001/";
        new File(records + "monitordata").mkdirs();
        // Seeds one old record line so the processed test must appear as a second line.
        write(records + "monitorlog.ini", "com.old;/d;4;old.zip;1;2;0;Old;1;0;1.0\n");
        app.setViewMode(WTApplication.ViewMode.GENERIC_VIEW);
        app.setTestType(4);
        app.getMonitorCache().setPackageName("com.example.game");
        app.getMonitorCache().setLabel("Game");
        app.getMonitorCache().setApplicationInfo(new ApplicationInfo());
        app.getMonitorCache().getApplicationInfo().publicSourceDir = records + "game.apk";
        GameEngineInfo entry = new GameEngineInfo();
        entry.setVersion(4);
        entry.setPackageName("com.example.game");
        entry.setAppName("Game");
        entry.setLastUsed(System.currentTimeMillis());
        app.setSelectedEntry(entry);
        // The default is mobile only. The tests rely on this to decide whether the upload asks for
        // confirmation.
        networks(false);
        game = new File(Environment.getExternalStorageDirectory(), "cubedata/com.example.game");
        game.mkdirs();
    }

    /** A mobile network, and Wi-Fi where asked, named as on a device. */
    void networks(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are set on every call, so a Wi-Fi entry left by an earlier call is
        // overwritten.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean mobile = type == ConnectivityManager.TYPE_MOBILE;
            // Mobile is always connected, and Wi-Fi follows the flag.
            boolean on = mobile || wifi;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on);
            // Set by reflection because the shadow factory takes no type name.
            ReflectionHelpers.setField(info, "mTypeName", mobile ? "MOBILE" : "WIFI");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    static void write(String path, String text) throws Exception {
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Directory parts are cut off, so entries are keyed by base name, for example
            // x/data.txt as data.txt. A later entry with the same base name replaces an earlier
            // one.
            files.put(e.getName().replaceAll(".*/", ""), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return files;
    }

    static Button dialogButton(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the ok and cancel buttons of the latest dialog are checked, matched by their text.
        for (int id : new int[] {R.id.okbutton, R.id.cancelbutton}) {
            Button button = (Button) dialog.getWindow().findViewById(id);
            if (text.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void testEndsProcessesAndUploads() throws Exception {
        networks(true); // on Wi-Fi the record gets the public IP and the upload needs no confirm
        app.getSettings().edit().putString("OAUploadcookie",
                BackendServer.addSession("s1", "10001", "tester", new JSONArray(), true)).commit();
        // The monitor client is given the game's folder, where the files below are written.
        MonitorClient.initialize(game.getPath());
        // The float service is created and sent one start command with GL_TEST set.
        Robolectric.buildService(FloatViewService.class,
                new Intent(app, FloatViewService.class).putExtra("GL_TEST", true)).create().startCommand(0, 1);
        // what the game writes: its data file, the list naming it, and the end flag
        write(game + "/perf_1.txt", "{\"label\":\"Frame\",\"fps\":60}\r\n");
        write(game + "/unitycube_files.txt", "perf_1.txt\n");
        write(game + "/testend", "");
        // Half a second of looper time lets the app react to the end flag.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The activity the app moved on to must be the results screen, or the cast fails.
        final TestResultsActivity results = (TestResultsActivity) AppHost.follow(null, 3000);

        String zip = app.getSelectedEntry().getDataFileName();
        // The zip is named perf_1 followed by digits, for example perf_11234.zip.
        assertTrue(zip, zip.matches("perf_1\\d+\\.zip"));
        assertEquals("Game", ((TextView) results.findViewById(R.id.results_app)).getText().toString());
        // The seeded line plus one new line for this test.
        assertEquals(2, new String(Files.readAllBytes(new File(records + "monitorlog.ini").toPath())).split("\n").length);

        results.findViewById(R.id.results_upload).performClick();
        // The save button reads 返回首页 once the upload finishes, and this polls for up to 5 s.
        assertTrue(AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "返回首页".equals(results.saveButton.getText().toString());
            }
        }, 5000));
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("上传成功", results.sizeView.getText().toString());
        // A successful upload deletes the local zip.
        assertFalse(new File(records + "monitordata/" + zip).exists());

        // The backend keeps the form and the zip under the file name, and both are read back here.
        Map<String, String> form = BackendServer.uploadForm(zip);
        assertEquals("com.example.game", form.get("pkg"));
        assertEquals("GENERIC", form.get("testtype"));
        Map<String, String> files = unzip(BackendServer.uploaded(zip));
        // data.txt begins with the perf file's line, with its CRLF kept.
        assertTrue(files.get("data.txt").startsWith("{\"label\":\"Frame\",\"fps\":60}\r\n"));
        JSONObject info = new JSONObject(files.get("test_info.txt"));
        assertEquals("performance_common_noroot", info.getString("type_test"));
        assertEquals("未设置", info.getString("game_type"));
        assertEquals("127.0.0.1", info.getString("ip"));

        // After the upload, the save button leads to the home page.
        results.saveButton.performClick();
        assertEquals(GenericHomePageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedFirstUploadShowsRetry() throws Exception {
        WetestUploader.setLastResponse(null); // a new process has had no answer yet
        app.getSettings().edit().putString("OAUploadcookie",
                BackendServer.addSession("s1", "10001", "tester", new JSONArray(), true)).commit();
        // The label and the file name match, so the results screen finds this ready-made zip. Its
        // three bytes, the text zip, are checked after the retry.
        app.getSelectedEntry().setLabel("perf_11234.zip");
        write(records + "monitordata/perf_11234.zip", "zip");
        // Started directly with unexpectStop, without the game run of the first test.
        final TestResultsActivity results = (TestResultsActivity) AppHost.start(
                new Intent(app, TestResultsActivity.class).putExtra("unexpectStop", true));
        // A loopback port is bound and freed at once, so nothing listens there and the upload's
        // proxied connection fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();

        results.saveButton.performClick();
        // On mobile alone the upload asks for confirmation first.
        dialogButton("确定").performClick();
        assertTrue(AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "重试".equals(results.saveButton.getText().toString());
            }
        }, 5000));
        assertEquals("上传失败", results.sizeView.getText().toString());

        // Calling pointAppAt again lets the retry reach the backend.
        BackendServer.pointAppAt();
        results.saveButton.performClick();
        dialogButton("确定").performClick();
        assertTrue(AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "返回首页".equals(results.saveButton.getText().toString());
            }
        }, 5000));
        // The backend received the file's bytes unchanged.
        assertEquals("zip", new String(BackendServer.uploaded("perf_11234.zip"), StandardCharsets.UTF_8));
    }
}
