/*
 * Offers to restore a test after the tool exited abnormally. It reads the saved start time and
 * game name from the monitor preferences and builds a confirmation dialog whose restore button
 * goes to RestoreRetryClickListener and cancel button to DeleteAuditLogClickListener. The boolean
 * that showOptionDialog returns sets the activity's restoreState, and a false result retries
 * through onResume() a limited number of times. Any exception is logged instead of thrown.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View.OnClickListener;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.log.CubeLog;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class RestoreDataHandler extends Handler {
    final CubeHomePageActivity activity;

    RestoreDataHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            FileLogger.log( "弹窗提示数据恢复",false );
            // Missing keys give 0 and an empty name, so the dialog can still be built when nothing
            // was saved.
            long startTime = ((WTApplication)WTApplication.getAppContextHolder()).getMonitorPrefs().getLong("start_time", 0L);
            String gameName = ((WTApplication)WTApplication.getAppContextHolder()).getMonitorPrefs().getString("game_name", "");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The start time is always shown in GMT+08:00, whatever the device's zone.
            TimeZone chinaTimeZone = TimeZone.getTimeZone("GMT+08:00");
            if (null != chinaTimeZone) {
                dateFormat.setTimeZone(chinaTimeZone);
            }
            String timeString = dateFormat.format(new Date(startTime));

            String convertedName = new String(gameName.getBytes("utf-8"));

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("游戏 :").append(convertedName).append("\n");
            stringBuilder.append("时间 :").append(timeString == null ? "未知" : timeString ).append("\n");
            stringBuilder.append("测试时工具异常退出,恢复测试数据?");
            OnClickListener listener = new RestoreRetryClickListener(this);
            OnClickListener deleteListener = new DeleteAuditLogClickListener(this);
            boolean autoDismiss = DialogHelper.showOptionDialog(activity,
                    "确认",
                    stringBuilder.toString(), false, false,
                    "取消", deleteListener,
                    "恢复", listener, true, false);

            // A true result sets restoreState to 2 and a false one sets it to 0; the two checks
            // cover both outcomes.
            if (autoDismiss) {
                activity.restoreState = 2;
            }

            if (!autoDismiss) {
                activity.restoreState = 0;

                // restoreRetries caps the re-attempts: at 0, 1 and 2 it is incremented and
                // onResume() is called again, so at most three retries, and at 3 a false result
                // just leaves restoreState at 0.
                if (activity.restoreRetries < 3) {
                    activity.restoreRetries++;
                    activity.onResume();
                }
            }
        } catch (Exception e) {
            CubeLog.error("updateException:" + e.toString());
            e.printStackTrace();
            FileLogger.log( "Exception 数据恢复时出现 " + e.getMessage(),true );
        }

        // Runs even after a caught exception, because the catch block does not return.
        super.handleMessage(msg);
    }
}
