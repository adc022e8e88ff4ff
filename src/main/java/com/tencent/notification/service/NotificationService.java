/*
 * Each start sets a daily repeating broadcast to AlarmReceiver and then stops the service, so its
 * work lasts a single onStartCommand.
 */
package com.tencent.notification.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.tencent.notification.receiver.AlarmReceiver;

/** Schedules AlarmReceiver's check for a new version, once a day. */
public class NotificationService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The first alarm fires one day from now and then every day after, counted on elapsed time
        // and waking the device. An equal PendingIntent replaces any alarm already set, so
        // repeated starts do not stack alarms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, operation);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
