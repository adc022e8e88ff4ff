/*
 * Drives the floating exit button end to end under Robolectric. setUp gives each test a
 * generic-view test of a fixed package and initializes MonitorClient. The test then starts the
 * menu service and the exit service, drags the exit overlay, confirms the dialog and checks what
 * ending the test leaves behind. The exit overlay sits at index 1 of FloatViewServiceTest.overlays
 * only because the menu service is built first and adds its window at index 0.
 */
package com.tencent.cube.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.activity.AftermathActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.AppHost;
import com.tencent.wefpmonitor.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The floating exit button ends the running test. */
@RunWith(RobolectricTestRunner.class)
public class FloatExitServiceTest {
    WTApplication app;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        app = (WTApplication) WTApplication.getAppContext();
        app.setViewMode(WTApplication.ViewMode.GENERIC_VIEW);
        app.getMonitorCache().setPackageName("com.example.game");
        app.setTestType(4);
        // MonitorClient is initialized before any service starts, because the assertions at the
        // end read its ended-test counter and its liveness.
        MonitorClient.initialize(app.getFilesDir().getPath());
    }

    /**
     * Builds a touch whose raw X is rawX and whose view-local X is localX: obtain sets both to
     * rawX, and offsetLocation shifts only the local one, e.g. rawX 1070 and localX 90 give an
     * offset of -980. Y is fixed at 300.
     */
    static MotionEvent touch(int action, float rawX, float localX) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, 300, 0);
        event.offsetLocation(localX - rawX, 0);
        return event;
    }

    @Test
    public void exitEndsTheTest() throws Exception {
        // Baseline count, so the later check demands an increase of exactly one whatever earlier
        // tests ended.
        int ended = MonitorClient.testsEnded();
        FloatViewService menu = Robolectric.buildService(FloatViewService.class,
                new Intent(app, FloatViewService.class).putExtra("GL_TEST", true)).create().startCommand(0, 1).get();
        FloatExitService exitService = Robolectric.buildService(FloatExitService.class).create().startCommand(0, 1).get();
        View root = FloatViewServiceTest.overlays().get(1);
        // Measuring and laying out gives the button a real width; without it exit.getWidth() is 0
        // and the local X values below turn negative.
        root.measure(0, 0);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        View exit = root.findViewById(R.id.exit_cube);
        int screen = ((WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        // a drag 50 px to the left, held 10 px inside the button's right edge, moves it 50 px
        exit.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, screen - 10, exit.getWidth() - 10));
        // Raw X moves 50 px left while local X stays the same; the assertion expects the window x
        // to become 50, so x grows as the finger moves left.
        exit.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, screen - 60, exit.getWidth() - 10));
        assertEquals(50, ((WindowManager.LayoutParams) root.getLayoutParams()).x);

        // A down and an up at the same point with no move between, then performClick, which is
        // what opens the confirmation dialog read next.
        exit.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, screen - 60, exit.getWidth() - 10));
        exit.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, screen - 60, exit.getWidth() - 10));
        exit.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("\n确定结束测试？\n", ((TextView) dialog.findViewById(R.id.info)).getText().toString());
        assertEquals("结束", ((TextView) dialog.findViewById(R.id.okbutton)).getText().toString());
        dialog.findViewById(R.id.okbutton).performClick();

        // Runs 500 ms of main-looper time so work posted by the ok click happens before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the test ends; the agent stays up for the next one
        assertEquals(ended + 1, MonitorClient.testsEnded());
        assertTrue(MonitorClient.serviceIsAlive());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Ending the test opens AftermathActivity, and the game_type extra is checked as the exact
        // string passed.
        assertEquals(AftermathActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("未设置:", next.getStringExtra("game_type"));
        assertTrue(shadowOf(exitService).isStoppedBySelf());
        assertTrue(shadowOf(menu).isStoppedBySelf());
    }

}
