/*
 * Checks the update reminder from launch to notification. Launching the app starts
 * NotificationService, and the test runs that service's start command itself. It then takes the
 * repeating alarm the service scheduled, fires it, and waits for notification 11 to appear. The
 * backend advertises a newer version before launch, and the test reads the notification's text and
 * the activity its content intent opens.
 */
package com.tencent.wefpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.tencent.cube.activity.WelcomePageActivity;
import com.tencent.notification.service.NotificationService;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.BackendServer;

/** The daily alarm that NotificationService sets posts notification 11 when a newer version is online. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh app process and an emptied backend that the app is pointed
        // at, so nothing from earlier tests carries over.
        AppHost.newProcess();
        BackendServer.reset();
        BackendServer.pointAppAt();
        // Publishes version 2.1 with the note "faster" for the test APK, which the alarm's check
        // must see as newer for anything to be posted.
        BackendServer.setVersion(UpdateDownloadTest.APK, 2, 1, "faster");
    }

    @Test
    public void dailyAlarmPostsTheUpdateNotificationThatOpensTheLauncher() throws Exception {
        UpdateDownloadTest.network(true, false);
        AppHost.launch();
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the intent recorded at launch
        // is used to create the service and deliver one start command, and that is where the alarm
        // gets scheduled.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

        AlarmManager am = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent runs the daily work now instead of a day later.
        alarm.operation.send();

        // The notification is posted asynchronously, so the test polls for it within the 10000
        // limit before reading it.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UpdateDownloadTest.notification(11) != null;
            }
        }, 10000);
        Notification notification = UpdateDownloadTest.notification(11);
        assertNotNull(notification);
        assertEquals("发现新版本 请点击更新", shadowOf(notification).getContentText());
        // Only the last saved intent is checked, because when a PendingIntent holds several
        // activities the last one is what a tap brings to the front.
        List<Intent> opens = java.util.Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
        assertEquals(WelcomePageActivity.class.getName(), opens.get(opens.size() - 1).getComponent().getClassName());
    }
}
