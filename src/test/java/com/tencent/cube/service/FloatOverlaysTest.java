/*
 * Exercises the overlays a test run opens: the fail, no-data and info services, each shown as the
 * newest window and dismissed with its back button. setUp resets process state and BackendServer
 * and points the app at that server. select chooses a view mode, stores package and label in the
 * cache that mode uses, and sets the test type. startRequested plays the system's part for
 * services the program asks for, while shown and click always act on the last window in
 * FloatViewServiceTest.overlays.
 */
package com.tencent.cube.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.activity.BackToWetestActivity;
import com.tencent.cube.activity.GenericHomePageActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.AppHost;
import com.tencent.wefpmonitor.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import server.BackendServer;

/** The overlays a running test opens, each closed by its button. */
@RunWith(RobolectricTestRunner.class)
public class FloatOverlaysTest {
    WTApplication app;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        BackendServer.reset();
        BackendServer.pointAppAt();
        app = (WTApplication) WTApplication.getAppContext();
    }

    /**
     * GENERIC_VIEW writes to the monitor cache and every other mode to the report cache;
     * unityNoData relies on the report cache for the package and label sent in its error record.
     */
    void select(WTApplication.ViewMode mode, int type) {
        app.setViewMode(mode);
        (mode == WTApplication.ViewMode.GENERIC_VIEW ? app.getMonitorCache() : app.getReportCache()).setPackageName("com.example.game");
        (mode == WTApplication.ViewMode.GENERIC_VIEW ? app.getMonitorCache() : app.getReportCache()).setLabel("Game");
        app.setTestType(type);
    }

    /** Starts the service the program last asked for, as the system would. */
    <T extends Service> T startRequested(Class<T> cls) {
        // Every queued started-service intent is consumed, and found keeps the last one for cls,
        // so a later request replaces an earlier one. With no match, found stays null and the next
        // line throws NullPointerException.
        Intent found = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                found = intent;
            }
        }
        assertEquals(cls.getName(), found.getComponent().getClassName());
        return Robolectric.buildService(cls, found).create().startCommand(0, 1).get();
    }

    /**
     * Reads the texts of the newest overlay through AppHost.texts; the list's toString is what the
     * tests compare.
     */
    static List<String> shown() {
        List<View> views = FloatViewServiceTest.overlays();
        return AppHost.texts(views.get(views.size() - 1));
    }

    static void click(int id) {
        List<View> views = FloatViewServiceTest.overlays();
        views.get(views.size() - 1).findViewById(id).performClick();
    }

    @Test
    public void monitorAgentGone() throws Exception {
        select(WTApplication.ViewMode.GENERIC_VIEW, 4);
        MonitorClient.initialize(app.getFilesDir().getPath());
        FloatViewService menu = Robolectric.buildService(FloatViewService.class,
                new Intent(app, FloatViewService.class).putExtra("GL_TEST", true)).create().startCommand(0, 1).get();
        // Closing the agent while the menu runs makes the menu stop itself within the 500 ms idled
        // next and ask for FloatFailService.
        MonitorClient.closeAgent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(menu).isStoppedBySelf());

        startRequested(FloatFailService.class);
        assertEquals("[测试终止, \n检测到后台小程序关闭，测试自动结束！\n请使用PC端非Root助手重新启动小程序后重新测试！\n, 我知道了]",
                shown().toString());
        click(R.id.back);
        // The back button stops FloatFailService through the application context, which is where
        // the stopped-service queue is read.
        assertEquals(FloatFailService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void injectFailureBackHome() throws Exception {
        select(WTApplication.ViewMode.GENERIC_VIEW, 4);
        // Started directly with a msg extra, whose text appears as the middle entry of the
        // overlay.
        Robolectric.buildService(FloatFailService.class,
                new Intent(app, FloatFailService.class).putExtra("msg", "注入失败")).create().startCommand(0, 1);
        assertEquals("[启动通用性能测试失败, 注入失败, 返回WeTest助手]", shown().toString());
        click(R.id.back);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(BackToWetestActivity.class.getName(), back.getComponent().getClassName());
        // Running BackToWetestActivity forwards on to GenericHomePageActivity.
        AppHost.start(back);
        assertEquals(GenericHomePageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unityNoData() throws Exception {
        select(WTApplication.ViewMode.UNITY_VIEW, 1);
        Robolectric.buildService(FloatViewService.class,
                new Intent(app, FloatViewService.class).putExtra("UNITY_TEST", true)).create().startCommand(0, 1);
        // Eleven seconds of main-looper time pass with no Unity data, after which the menu asks
        // for FloatNoDataService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        FloatNoDataService noData = startRequested(FloatNoDataService.class);
        assertEquals("[测试过程中长时间没有收到Unity性能数据，请检查游戏是否仍在运行, 我知道了]", shown().toString());
        click(R.id.back);
        assertFalse(app.isCaptureEnabled());
        assertTrue(shadowOf(noData).isStoppedBySelf());
        // The error record is posted off the main thread, so this polls for up to 5000 ms before
        // reading the first record.
        assertTrue(AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !BackendServer.errorRecords().isEmpty();
            }
        }, 5000));
        Map<String, String> record = BackendServer.errorRecords().get(0);
        assertEquals("com.example.game", record.get("packageName"));
        assertEquals("Game", record.get("gameName"));
        assertEquals("9", record.get("errorCode"));
        assertTrue(record.get("errorInfo").startsWith("测试过程中Unity深度性能无数据"));
        app.setLoggedIn(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

    }

    @Test
    public void infoOverlay() throws Exception {
        select(WTApplication.ViewMode.UNITY_VIEW, 1);
        ServiceController<FloatInfoService> controller = Robolectric.buildService(FloatInfoService.class,
                new Intent(app, FloatInfoService.class).putExtra("msg", "第一条").putExtra("title", "提示")).create().startCommand(0, 1);
        // a second start shows its text in the same overlay
        FloatInfoService info = controller.withIntent(new Intent(app, FloatInfoService.class)
                .putExtra("msg", "测试时间已经超过3600s，WeTest助手已自动结束测试！").putExtra("title", "测试结束"))
                .startCommand(0, 2).get();
        assertEquals(1, FloatViewServiceTest.overlays().size());
        assertEquals("[测试结束, 测试时间已经超过3600s，WeTest助手已自动结束测试！, 我知道了]", shown().toString());
        click(R.id.back);
        assertTrue(shadowOf(info).isStoppedBySelf());
    }
}
