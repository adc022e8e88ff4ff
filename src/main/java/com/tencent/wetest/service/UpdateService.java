/*
 * On each start command, takes the installer URL from the UpdateManager singleton, passes it to
 * startDownload, and then stops; binding is refused.
 */
package com.tencent.wetest.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.cube.manager.UpdateManager;

/** Downloads the new installer named by the version file, then stops. */
public class UpdateService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateManager manager = UpdateManager.getInstance();
        manager.startDownload(this, manager.getApkUrl());
        // stopSelf with this startId stops only if no later start has arrived, and
        // START_NOT_STICKY keeps the system from restarting it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
