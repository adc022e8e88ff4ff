package com.tencent.cube.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.tencent.cube.activity.GenericHomePageActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The floating test menu, started the way the generic home page starts it. */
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
        app.setLogIndex(4);
    }

    @Test
    public void menu() throws Exception {
        Intent intent = new Intent(app, FloatViewService.class).putExtra("GL_TEST", true);
        FloatViewService service = Robolectric.buildService(FloatViewService.class, intent).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(GenericHomePageActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
