/*
 * Keeps the process in the foreground with an ongoing notification that reopens the home activity
 * matching the current view mode.
 */
package com.tencent.cube.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.tencent.cube.activity.CubeHomePageActivity;
import com.tencent.cube.activity.GenericHomePageActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.R;

public class ForegroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nothing is set up here; all the work happens per start command.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        Intent intent;
        if (((WTApplication) WTApplication.getAppContext()).getViewMode() == WTApplication.ViewMode.UNITY_VIEW) {
            intent = new Intent(this, CubeHomePageActivity.class);
        } else {
            intent = new Intent(this, GenericHomePageActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.logo)
                .setContentTitle("WeTest助手")
                .setContentText("WeTest助手正在后台运行")
                .setWhen(System.currentTimeMillis())
                .setDefaults(-1)
                .setPriority(1).setOngoing(true).setContentIntent(pendingIntent);
        Notification localNotification = builder.build();
        // Ongoing plus FLAG_NO_CLEAR keeps the user from clearing the notification.
        localNotification.flags |= Notification.FLAG_NO_CLEAR;
        // A fixed id, so each start command replaces the same notification rather than adding
        // another.
        startForeground(12345, localNotification);
        return Service.START_NOT_STICKY;
    }
}
