/*
 * Drives the user center and the screens it opens in Robolectric: test records and their detail,
 * feedback, update notes, about and logout. Each test runs against a BackendServer that a fresh
 * app process is pointed at. Helpers leave state the way the app itself would: signIn writes the
 * login cookie and profile, addRecord saves a monitor record with its data file, and nameNetworks
 * gives the host's networks device-style type names. openFromUserCenter starts UserCenterActivity,
 * clicks one row and follows to the activity that click started. rows lays a RecyclerView out
 * before reading its texts.
 */
package com.tencent.wefpmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.WTMainActivity;
import com.tencent.cube.activity.CubeAboutWetestActivity;
import com.tencent.cube.activity.CubeFeedbackActivity;
import com.tencent.cube.activity.CubeLogActivity;
import com.tencent.cube.activity.CubeUpdateDetailActivity;
import com.tencent.cube.activity.LoadingActivity;
import com.tencent.cube.activity.LogDetailActivity;
import com.tencent.cube.activity.LoginActivity;
import com.tencent.cube.activity.UserCenterActivity;
import com.tencent.cube.activity.WetestDeclareActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.LoginManager;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.wetest.common.c.TextValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The user center and its screens, each reached from the user center's own row or button. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The running application, used to write settings and to read and save monitor entries the
     * same way the screens do.
     */
    private WTApplication app;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        BackendServer.reset();
        BackendServer.pointAppAt();
        app = (WTApplication) WTApplication.getAppContext();
    }

    /** A signed-in user as login leaves it: the session cookies and the profile. */
    private void signIn(boolean sessionKnown) throws Exception {
        // Without a known session the cookie still names session s1, but the reset backend has no
        // such session, so requests carrying it are refused. With one, addSession registers s1 for
        // user 10001 and its returned cookie is stored instead.
        String cookie = "wetest_sessionid=s1;";
        if (sessionKnown) {
            cookie = BackendServer.addSession("s1", "10001", "tester", new JSONArray(), true);
        }
        TextValue value = new TextValue();
        value.setText(cookie);
        LoginManager.setCookie(app, value, 2002);
        // uin and nick match the user given to addSession. The detail screen later shows 10001,
        // feedback is sent as 10001, and the user center shows tester.
        app.getSettings().edit().putString("uin", "10001").putString("nick", "tester").commit();
    }

    /** A record and its data file, through the app's own calls. */
    private File addRecord(String label, String appName, int type, int dataSize) throws Exception {
        // The type argument goes into setVersion. The list test pairs the filter tabs with these
        // values: Unity with 1, generic with 4 and other with 2.
        GameEngineInfo record = new GameEngineInfo();
        record.setPackageName("com.example." + label);
        record.setAppName(appName);
        record.setVersion(type);
        record.setLabel(label);
        // Start and end are 42000 ms apart, which the detail screen shows as 42 seconds. The start
        // instant is what the list test expects to see shown eight hours ahead of UTC.
        record.setStartTime(1700000000000L);
        record.setEndTime(1700000042000L);
        record.setVersionName("team A");
        // The file sits under the signed-in uin 10001 and is named after the label, which is also
        // the name BackendServer reports an upload under.
        File data = new File(WTApplication.getDataRoot() + "/unitycube/10001/monitordata/" + label);
        data.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(data);
        for (int i = 0; i < dataSize; i++) {
            // write(int) keeps only the low 8 bits, so the bytes run i*31 mod 256. That repeating
            // pattern makes a reordered or dropped chunk fail the byte comparison.
            out.write(i * 31);
        }
        out.close();
        // The record is added to the in-memory list and then saved, which writes it to the monitor
        // log that later screens and loadMonitorLog read.
        app.getMonitorEntries().add(record);
        app.saveMonitorLog();
        return data;
    }

    /** The host's networks carry no type names; a device's do (mobile data on, Wi-Fi off). */
    private void nameNetworks() throws Exception {
        // mTypeName is private in NetworkInfo, so it is set by reflection: Wi-Fi entries become
        // WIFI and every other entry becomes MOBILE.
        java.lang.reflect.Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            typeName.set(network, network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    private Activity openFromUserCenter(int row) {
        // The user center is started fresh on each call, so the screen under test is always
        // exactly one click away from it.
        Activity center = AppHost.start(new Intent(app, UserCenterActivity.class));
        center.findViewById(row).performClick();
        return AppHost.follow(center, 300);
    }

    private static List<String> rows(Activity logs) {
        RecyclerView list = (RecyclerView) logs.findViewById(R.id.rv_testlogger);
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // at 480x800 before its texts are collected. Without this it would report no rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return AppHost.texts(list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails the test if the condition is still false when AppHost.waitFor gives up at its 10000
     * limit.
     */
    private void waitFor(Callable<Boolean> condition) {
        assertTrue(AppHost.waitFor(condition, 10000));
    }

    @Test
    public void recordsListTheUsersTestsAndFilterByTestType() throws Exception {
        signIn(true);
        addRecord("a.zip", "Unity Game", 1, 10);
        addRecord("b.zip", "Any App", 4, 10);
        addRecord("c.zip", "Mono Game", 2, 10);
        app.getMonitorEntries().clear(); // a new process knows only what the log holds
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Forcing the JVM default zone to UTC means a screen that used the default zone would show
        // 22:13:20, eight hours off the expected 06:13:20. The zone is restored in finally even
        // when the check fails.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        CubeLogActivity logs = (CubeLogActivity) openFromUserCenter(R.id.log_row);
        try { // times show in GMT+08:00 on a phone in any zone
            assertTrue(rows(logs).containsAll(java.util.Arrays.asList("Unity Game", "Any App", "Mono Game", "2023-11-15 06:13:20")));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // Each tab replaces the list contents. Every check pairs a tab with the record type it
        // should keep and one type it should drop.
        logs.findViewById(R.id.unity_log).performClick();
        assertTrue(rows(logs).contains("Unity Game") && !rows(logs).contains("Any App"));
        logs.findViewById(R.id.generic_log).performClick();
        assertTrue(rows(logs).contains("Any App") && !rows(logs).contains("Unity Game"));
        logs.findViewById(R.id.other_log).performClick();
        assertTrue(rows(logs).contains("Mono Game") && !rows(logs).contains("Any App"));
    }

    @Test
    public void clearAllEmptiesTheListAndDeletesTheData() throws Exception {
        signIn(true);
        File data = addRecord("a.zip", "Unity Game", 1, 10);
        CubeLogActivity logs = (CubeLogActivity) openFromUserCenter(R.id.log_row);
        // The clear button is not shown in this state, so the test calls clearLogs directly
        // instead of clicking it.
        assertFalse(logs.findViewById(R.id.btnClearLogLst).isShown());
        logs.clearLogs();
        assertFalse(rows(logs).contains("Unity Game"));
        assertFalse(data.exists());
        // Reloading from disk proves the saved log was emptied, not just the on-screen list.
        app.loadMonitorLog();
        assertTrue(app.getMonitorEntries().isEmpty());
    }

    private LogDetailActivity openRecord(Activity logs) {
        RecyclerView list = (RecyclerView) logs.findViewById(R.id.rv_testlogger);
        // rows lays the list out so that child 0 exists to be clicked.
        rows(logs);
        list.getChildAt(0).performClick();
        return (LogDetailActivity) AppHost.follow(logs, 300);
    }

    @Test
    public void detailShowsTheRecordAndUploadSendsItsChunks() throws Exception {
        signIn(true);
        // 9 × 1024 + 100 = 9316 bytes, which the server is expected to receive as three chunks
        // (filenum 3).
        File data = addRecord("a.zip", "Unity Game", 1, 1024 * 9 + 100);
        byte[] bytes = java.nio.file.Files.readAllBytes(data.toPath());
        nameNetworks();
        LogDetailActivity detail = openRecord(openFromUserCenter(R.id.log_row));
        // Every text in the window is gathered so the checks do not depend on which view holds
        // each field, and the whole list is printed if the check fails.
        List<String> shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Unity Game",
                "Unity深度性能分析", "team A", "10001", "42秒 (以网页报告时间为准)", "未上传")));

        detail.findViewById(R.id.btnSave).performClick();
        StartTest.button(StartTest.dialogTitled("确认"), "确定").performClick(); // not on Wi-Fi
        final TextView status = (TextView) detail.findViewById(R.id.uploadstatus);
        // The upload runs off the main thread, so the status text changing to the uploaded label
        // is the signal that it finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status.getText().toString().equals("已上传");
            }
        });
        // The chunks joined on the server must equal the file byte for byte, and the form carries
        // the chunk count and the app name.
        assertArrayEquals(bytes, BackendServer.uploaded("a.zip"));
        Map<String, String> form = BackendServer.uploadForm("a.zip");
        assertEquals("3", form.get("filenum"));
        assertEquals("Unity Game", form.get("appname"));
        // After a successful upload the button is disabled and the local data file removed.
        // Reloading the log confirms the saved record is flagged as uploaded.
        assertFalse(((Button) detail.findViewById(R.id.btnSave)).isEnabled());
        assertFalse(data.exists());
        app.loadMonitorLog();
        assertTrue(app.getMonitorEntries().iterator().next().isUploaded());
    }

    @Test
    public void uploadWithAnUnknownSessionGoesBackToTheSplash() throws Exception {
        // The cookie names a session the backend never registered, so the upload is refused.
        signIn(false);
        File data = addRecord("a.zip", "Unity Game", 1, 100);
        nameNetworks();
        LogDetailActivity detail = openRecord(openFromUserCenter(R.id.log_row));
        detail.findViewById(R.id.btnSave).performClick();
        StartTest.button(StartTest.dialogTitled("确认"), "确定").performClick();
        final LogDetailActivity screen = detail;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // A refused session closes the detail screen, shows the re-login toast and starts
        // LoadingActivity. Nothing reaches the server, and the data file stays on disk.
        assertEquals("登录已失效\n重新登录后可在日志内重新上传报告", ShadowToast.getTextOfLatestToast());
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(BackendServer.uploaded("a.zip"));
        assertTrue(data.exists());
    }

    @Test
    public void deleteRemovesTheRecordAndRefreshesTheList() throws Exception {
        signIn(true);
        File data = addRecord("a.zip", "Unity Game", 1, 10);
        addRecord("b.zip", "Any App", 4, 10);
        Activity center = AppHost.start(new Intent(app, UserCenterActivity.class));
        center.findViewById(R.id.log_row).performClick();
        // The list is built through a controller, not follow, so the detail screen's intent can
        // later be delivered to it with newIntent.
        ActivityController<CubeLogActivity> logs = Robolectric.buildActivity(CubeLogActivity.class,
                shadowOf(center).getNextStartedActivity()).setup();
        LogDetailActivity detail = openRecord(logs.get());
        detail.findViewById(R.id.btnDel).performClick();
        StartTest.button(StartTest.dialogTitled("确认"), "确认").performClick();
        final LogDetailActivity screen = detail;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("记录已被删除", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(detail).getNextStartedActivity();
        // The detail screen tells the list to reload through the refresh extra, set to 1002 here.
        // 0 is the default when the extra is absent.
        assertEquals(1002, back.getIntExtra("refresh", 0));
        logs.newIntent(back); // the list in the back stack comes to the front
        assertTrue(rows(logs.get()).contains("Any App"));
        assertFalse(rows(logs.get()).contains("Unity Game"));
        // Only b.zip's row remains, and a.zip's data file is gone.
        assertFalse(data.exists());
    }

    @Test
    public void feedbackIsSentOnceAndTheBoxCleared() throws Exception {
        signIn(true);
        CubeFeedbackActivity feedback = (CubeFeedbackActivity) openFromUserCenter(R.id.feedback_row);
        Button submit = (Button) feedback.findViewById(R.id.submit_suggest);
        // Submit stays disabled while the box is empty.
        assertFalse(submit.isEnabled());
        ((EditText) feedback.findViewById(R.id.user_input)).setText("更快一点");
        // The counter shows characters typed against a limit of 200, so the four-character text
        // gives 4/200.
        assertEquals("4/200", text(feedback, R.id.text_count));
        assertTrue(submit.isEnabled());
        submit.performClick();
        StartTest.dialogTitled("反馈发送成功");
        // After the success dialog, the server holds exactly one feedback with the text and the
        // uin 10001 as username.
        assertEquals(1, BackendServer.feedbacks().size());
        assertEquals("更快一点", BackendServer.feedbacks().get(0).get("feedback"));
        assertEquals("10001", BackendServer.feedbacks().get(0).get("username"));
        assertEquals("", text(feedback, R.id.user_input));

        ((EditText) feedback.findViewById(R.id.user_input)).setText("again");
        // A second send right after a success gets the frequency dialog instead, and the server
        // still holds only one feedback.
        submit.performClick();
        StartTest.dialogTitled("您的反馈频率过高");
        assertEquals(1, BackendServer.feedbacks().size());
    }

    @Test
    public void feedbackRetryRightAfterAFailedSendGoesOut() throws Exception {
        // With the session unknown the first send fails. Registering s1 before pressing retry lets
        // the retry through, so a failed send does not trigger the limit that blocks a send right
        // after a success.
        signIn(false);
        CubeFeedbackActivity feedback = (CubeFeedbackActivity) openFromUserCenter(R.id.feedback_row);
        ((EditText) feedback.findViewById(R.id.user_input)).setText("retry");
        feedback.findViewById(R.id.submit_suggest).performClick();
        AlertDialog failed = StartTest.dialogTitled("反馈发送失败");
        BackendServer.addSession("s1", "10001", "tester", new JSONArray(), true);
        StartTest.button(failed, "重试").performClick();
        StartTest.dialogTitled("反馈发送成功");
        assertEquals("retry", BackendServer.feedbacks().get(0).get("feedback"));
    }

    @Test
    public void updateNotesOpenTheirDetail() throws Exception {
        signIn(true);
        Activity list = openFromUserCenter(R.id.update_row);
        ListView updates = (ListView) list.findViewById(R.id.updatelist);
        // Like rows, the ListView needs a layout pass before it has child views to read and click.
        updates.measure(0, 0);
        updates.layout(0, 0, 480, 800);
        assertTrue(AppHost.texts(updates).contains("4.0.1版本更新详情"));
        // Clicking item 0 opens that note's detail, whose title and time are checked.
        updates.performItemClick(updates.getChildAt(0), 0, 0);
        Activity detail = AppHost.follow(list, 300);
        assertTrue(detail instanceof CubeUpdateDetailActivity);
        assertEquals("4.0.1版本更新详情", text(detail, R.id.title));
        assertEquals("10月15号", text(detail, R.id.time));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        signIn(true);
        Activity about = openFromUserCenter(R.id.about_row);
        assertTrue(about instanceof CubeAboutWetestActivity);
        assertEquals("V1.0", text(about, R.id.ver_text));
        about.findViewById(R.id.wetest_proto).performClick();
        Activity declare = AppHost.follow(about, 300);
        assertTrue(declare instanceof WetestDeclareActivity);
        // The agreement screen must show the app's own agreement string resource.
        assertEquals(about.getString(R.string.uc_service_agreement_text), text(declare, R.id.desc));
    }

    @Test
    public void logoutFromTheMainScreensUserCenterReturnsToLogin() throws Exception {
        signIn(true);
        WTMainActivity main = (WTMainActivity) AppHost.launch();
        // This time the user center is reached from the main screen's menu rather than started
        // directly.
        shadowOf(main).clickMenuItem(R.id.user_center);
        Activity center = AppHost.follow(main, 300);
        assertTrue(center instanceof UserCenterActivity);
        assertEquals("tester", text(center, R.id.nick));
        // Confirming logout finishes the user center and starts LoginActivity from the application
        // context.
        center.findViewById(R.id.logout).performClick();
        StartTest.button(StartTest.dialogTitled("注销登录"), "确认").performClick();
        assertTrue(center.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The default "x" tells a missing key from an empty one: logout leaves the cookie and the
        // uin stored as empty strings.
        assertEquals("", app.getSettings().getString("OAUploadcookie", "x"));
        assertEquals("", app.getSettings().getString("uin", "x"));
    }
}
