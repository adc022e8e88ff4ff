/*
 * Android service that turns the action of each incoming Intent into a native task. "init" makes
 * it a foreground service with a notification and then queues InitTask. "start" queues StartTask
 * with the dataPath extra. "stop" and "destory" queue StopTask and DestroyTask. All tasks share
 * one executor, so native calls never overlap. Init, start and a null intent return START_STICKY;
 * every other action returns START_NOT_STICKY.
 */
package com.uw.cubex;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.tencent.wefpmonitor.R;

/**
 * Each command runs its native step on one background thread, so onStartCommand returns at once. Steps
 * run one at a time, in the order they are sent.
 */
public class NetpipeVPN extends Service {  

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    
    public NetpipeVPN() {
    }
  
    /**
     * startForeground needs a notification; the same drawable serves as the small icon and,
     * decoded to a bitmap, as the large icon.
     */
    public Notification buildNotification() {

        Notification.Builder builder = new Notification.Builder(this);
        
        builder.setSmallIcon(R.drawable.cubexsdk_icon_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(NetpipeVPN.this.getResources(), R.drawable.cubexsdk_icon_notification));
        builder.setContentTitle("UPA");//设置标题
        builder.setContentText("UPA service is running");//设置内容

        return builder.build();//构建一个Notification对象并返回它
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service; that case queues
		// nothing and stays sticky.
		if(intent != null) {
			if("init".equals(intent.getAction())) {
					// Foreground status with notification id 1 is taken before native init is
					// queued.
					startForeground(1, buildNotification());
					startInit();
			} else if("start".equals(intent.getAction())) {
					startVpn(intent.getStringExtra("dataPath"));
			} else if("stop".equals(intent.getAction())) {
					stopVpn();
					return START_NOT_STICKY;
			} else if("destory".equals(intent.getAction())) {
					// Removes the notification before teardown is queued; nothing here stops the
					// service itself.
					stopForeground(true);
					destroyVpn();
					return START_NOT_STICKY;
			} else {
					// Unknown or missing actions queue no task.
					return START_NOT_STICKY;
			}
		}
		return START_STICKY;
	}

	void startInit()
	{		
		Log.d("cubex_log", "ini vpn");
		mExecutor.execute(new InitTask(this));
	}
	
	void startVpn(String dataPath)
	{
		Log.d("cubex_log", "start vpn");
		mExecutor.execute(new StartTask(this,dataPath));
	}
	
	void stopVpn()
	{
		mExecutor.execute(new StopTask(this));
	}

	void destroyVpn()
	{
		mExecutor.execute(new DestroyTask(this));
	}
}
