/*
 * Reacts to any broadcast it receives by checking for a newer app version on a background thread.
 * When one exists, it posts a notification that opens WelcomePageActivity and starts
 * NotificationService. When no update exists, it does nothing.
 */
package com.tencent.notification.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tencent.cube.activity.WelcomePageActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.UpdateManager;
import com.tencent.notification.service.NotificationService;
import com.tencent.wefpmonitor.R;

// 发现有新版本时发出更新通知，并启动NotificationService
public class AlarmReceiver extends BroadcastReceiver {
	private Context context;

	public AlarmReceiver() {
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		// Stored so the background task can build intents and start the service after onReceive
		// returns.
		context = arg0;
		UpdateNotificationTask updateNotificationTask = new UpdateNotificationTask();
		// The version check runs off the main thread, so onReceive itself returns at once.
		updateNotificationTask.execute();
	}

	private class UpdateNotificationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (UpdateManager.isNewVersionAvailable(WTApplication.getInstance())) {
				// setDefaults(-1) enables every default: sound, vibration and lights.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						WTApplication.getContext()).setSmallIcon(R.drawable.logo)
						.setContentTitle("WeTest助手").setContentText("发现新版本 请点击更新").setDefaults(-1).setAutoCancel(true);

				// 意图为启动WelcomePageActivity
				Intent resultIntent = new Intent(context,
						WelcomePageActivity.class);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				// Builds a synthetic back stack from the activity's declared parents, so Back from
				// the notification leads into the app and not out of it.
				stackBuilder.addParentStack(WelcomePageActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);

				((NotificationManager) WTApplication.getContext()
						.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
						11, builder.build());
				
				// The service is started only when an update was found.
				Intent intent = new Intent(context, NotificationService.class);
				context.startService(intent);
			}
			return null;
		}
	}
}
