/*
 * Tests the floating menu service started with GL_TEST as a generic non-root test. It covers the
 * foreground notification, the menu texts, start and end marks written to sampling.txt,
 * collapsing, battery readings written to hardwareinfo.txt, and cleanup on destroy. overlays and
 * read are static helpers the other service tests reuse: overlays returns the window-manager
 * shadow's view list, which the tests index in the order windows were added, and read returns a
 * files-dir file as UTF-8 text.
 */
package com.tencent.cube.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.activity.GenericHomePageActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.AppHost;
import com.tencent.wefpmonitor.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating test menu, started the way the generic home page starts a non-root test. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewServiceTest {
    WTApplication app;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        app = (WTApplication) WTApplication.getAppContext();
        app.setViewMode(WTApplication.ViewMode.GENERIC_VIEW);
        app.getMonitorCache().setPackageName("com.example.game");
        app.getMonitorCache().setLabel("Game");
        app.setTestType(4);
        MonitorClient.initialize(app.getFilesDir().getPath());
    }

    static List<View> overlays() {
        WindowManager wm = (WindowManager) WTApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static String read(String name) throws Exception {
        File file = new File(WTApplication.getAppContext().getFilesDir(), name);
        // An absent file yields an empty string, so polling callers can call contains before the
        // file exists.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void menuMarksAndBattery() throws Exception {
        Intent intent = new Intent(app, FloatViewService.class).putExtra("GL_TEST", true);
        FloatViewService service = Robolectric.buildService(FloatViewService.class, intent).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(GenericHomePageActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second of main-looper time passes so the elapsed-time label reads 1s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View menu = overlays().get(0);
        assertEquals("[菜单, 1s, 非Root测试, 右侧标记, 开始标记]", AppHost.texts(menu).toString());

        // Start then end at once: less than 3 s apart, so the end is refused with the toast
        // checked below.
        menu.findViewById(R.id.snap_start_btn).performClick();
        menu.findViewById(R.id.snap_end_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("标记区间至少为3S才可结束", ShadowToast.getTextOfLatestToast());
        // Taking 3001 ms off pendingTimeMillis makes the next end click pass the 3 s check that
        // refused the first.
        service.pendingTimeMillis -= 3001; // three seconds on
        menu.findViewById(R.id.snap_end_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each mark is one JSON line ending in CRLF with a numeric time; the file content is
        // passed as the failure message.
        assertTrue(read("sampling.txt"), read("sampling.txt").matches("\\{\"label\":\"StartEnd\",\"type\":\"start\",\"time\":\\d+}\r\n"
                + "\\{\"label\":\"StartEnd\",\"type\":\"end\",\"time\":\\d+}\r\n"));

        menu.findViewById(R.id.flowIcon).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.btnLayout).getVisibility());
        assertTrue(app.isRecording());

        // Level 80 and temperature 352 appear as power 80 and batterytemp 35.2, the temperature
        // divided by ten; the write is polled for up to 3000 ms.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("temperature", 352));
        assertTrue(AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return read("hardwareinfo.txt").contains("\"batterytemp\":35.2,\"cputemp\":0.0,\"power\":80}");
            }
        }, 3000));
        app.setLoggedIn(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void endedMenuWithoutBatteryReceiverCloses() throws Exception {
        app.setTestType(2); // a test type without hardware sampling
        org.robolectric.android.controller.ServiceController<FloatViewService> menu = Robolectric.buildService(
                FloatViewService.class, new Intent(app, FloatViewService.class).putExtra("GL_TEST", true)).create().startCommand(0, 1);
        // Destroying removes every overlay and stops FloatExitService, even with test type 2,
        // where no battery receiver was registered.
        menu.destroy();
        assertTrue(overlays().isEmpty());
        assertEquals(FloatExitService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
