/*
 * Shows the restore prompt on GenericHomePageActivity for a test whose tool exited abnormally. It
 * reads the saved start time and game name from the app preferences, formats the time for
 * GMT+08:00, and offers cancel through RestoreCancelListener and restore through
 * RestoreConfirmListener. The outcome goes into activity.restoreState: 2 if the dialog showed, 0
 * if not, and a failed show re-enters onResume, limited by restoreRetries.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.log.CubeLog;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class RestoreDataHandler2
  extends Handler
{
  final GenericHomePageActivity activity;

  RestoreDataHandler2(GenericHomePageActivity paramGenericHomePageActivity)
  {
    super();
    activity = paramGenericHomePageActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    try
    {
      FileLogger.log("弹窗提示数据恢复", false);
      // A missing start_time_generic gives 0L, which formats as 1970-01-01 08:00:00 in GMT+08:00;
      // a missing game name gives an empty string.
      long l = ((WTApplication)WTApplication.getContext()).getPreferences().getLong("start_time_generic", 0L);
      String str1 = ((WTApplication)WTApplication.getContext()).getPreferences().getString("game_name_generic", "");
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      TimeZone localTimeZone = TimeZone.getTimeZone("GMT+08:00");
      if (localTimeZone != null) {
        localSimpleDateFormat.setTimeZone(localTimeZone);
      }
      String str2 = localSimpleDateFormat.format(new Date(l));
      // This re-decodes the name's UTF-8 bytes with the platform default charset; on Android that
      // default is UTF-8, so the text keeps its value.
      str1 = new String(str1.getBytes("utf-8"));
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("游戏 :").append(str1).append("\n");
      localStringBuilder.append("时间 :").append(str2 == null ? "未知" : str2).append("\n");
      localStringBuilder.append("测试时工具异常退出,恢复测试数据?");
      RestoreConfirmListener localRestoreConfirmListener = new RestoreConfirmListener(this);
      RestoreCancelListener localRestoreCancelListener = new RestoreCancelListener(this);
      // The arguments put cancel first with its listener, then restore with its listener.
      boolean bool = DialogHelper.showOptionDialog(activity, "确认", localStringBuilder.toString(), false, false, "取消", localRestoreCancelListener, "恢复", localRestoreConfirmListener, true, false);
      if (bool) {
        activity.restoreState = 2;
      }
      if (!bool)
      {
        activity.restoreState = 0;
        // retry showing the dialog a limited number of times
        if (activity.restoreRetries < 3)
        {
          // restoreRetries is not reset here, so at most three re-entries into onResume happen in
          // total.
          activity.restoreRetries += 1;
          activity.onResume();
        }
      }
    }
    catch (Exception localException)
    {
      // Any exception, including the UnsupportedEncodingException that getBytes declares, is only
      // logged, and restoreState is then left unchanged.
      CubeLog.error("updateException:" + localException.toString());
      localException.printStackTrace();
      FileLogger.log("Exception 数据恢复时出现 " + localException.getMessage(), true);
    }
    // The base handleMessage runs whether or not an exception was caught.
    super.handleMessage(paramMessage);
  }
}
