/*
 * Runs once on the background thread that the main activity starts in onCreate, and decides which
 * overlay message to post. If the activity flagged a check and the overlay permission is missing,
 * it posts to the permission handler, which shows a dialog. It then sets pendingOverlayCheck so
 * that onResume checks again later. Otherwise it posts to the status handler, which reports the
 * current state.
 */
package com.tencent;

import android.os.Build;

import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.OverlayPermissionUtil;

class OverlayCheckTask implements Runnable {

    final WTMainActivity activity;

    OverlayCheckTask(WTMainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (this.activity.needOverlayCheck) {
            // Below API 23 the vendor utility decides; from API 23 on, the activity's reflective
            // Settings check is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!OverlayPermissionUtil.hasOverlayPermission(this.activity.getApplication())) {
                    FileLogger.log("悬浮窗权限弹窗", false);
                    this.activity.overlayPermissionHandler.sendEmptyMessage(0);
                    this.activity.pendingOverlayCheck = true;
                }
            } else if (!this.activity.checkOverlayPermission(this.activity)) {
                FileLogger.log("悬浮窗权限弹窗", false);
                this.activity.overlayPermissionHandler.sendEmptyMessage(0);
                this.activity.pendingOverlayCheck = true;
            }
        } else {
            this.activity.overlayStatusHandler.sendEmptyMessage(0);
        }
    }
}
