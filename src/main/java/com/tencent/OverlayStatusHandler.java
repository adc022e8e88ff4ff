/*
 * Reports the overlay permission state on the main thread. Each message, whatever its content,
 * queries the vendor utility and then shows either an info dialog asking the user to enable the
 * permission manually or a short toast confirming it is on. Messages come from OverlayCheckTask
 * when no check is needed, and from onResume after a pending check.
 */
package com.tencent;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.OverlayPermissionUtil;
import com.tencent.cube.util.DialogHelper;

class OverlayStatusHandler extends Handler{

    final WTMainActivity activity;

    OverlayStatusHandler(WTMainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean hasPermission = OverlayPermissionUtil.hasOverlayPermission(this.activity.getApplication());
        if (!hasPermission) {
            String title = "悬浮窗权限";
            String msg2 = "悬浮窗权限未开启，请手动前往设置或手机管家中开启，否则可能影响正常测试";
            DialogHelper.showInfoDialog(this.activity, title, msg2, true);
        } else {
            Toast.makeText(WTApplication.getAppContextHolder(), "悬浮窗权限已开启", Toast.LENGTH_SHORT).show();
        }
    }
}
