/*
 * Turns version-check results into dialogs on LoadingActivity, chosen by message what. Codes -2
 * and -1 show an error for a failed connection or a failed response, 1 offers an optional update,
 * and 2 forces the choice between exit and update; other values do nothing.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.manager.UpdateManager;
import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;

class UpdateCheckHandler
  extends Handler
{
  final LoadingActivity activity;

  UpdateCheckHandler(LoadingActivity paramLoadingActivity)
  {
    super();
    activity = paramLoadingActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case -2:
      DialogHelper.showInfoDialog(activity, "网络请求版本信息失败", "网络请求版本信息失败，建立HttpURLConnection过程中出现异常！", true);
      break;
    case -1:
      DialogHelper.showInfoDialog(activity, "网络请求版本信息失败", "网络请求版本信息失败，HttpURLConnection获取响应失败，请稍候重试！", true);
      break;
    case 1:
    {
      UpdateDownloadListener localUpdateDownloadListener = new UpdateDownloadListener(this);
      // In the optional-update dialog the cancel button gets UpdateDownloadListener, which goes on
      // loading with the current version, and the update button gets UpdateStartListener, which
      // downloads.
      DialogHelper.showOptionDialog(activity, activity.getResources().getString(R.string.check_updated), activity.getResources().getString(R.string.update_content) + "\n" + UpdateManager.getInstance().getUpdateContent(), true, false, activity.getResources().getString(R.string.cancel), localUpdateDownloadListener, activity.getResources().getString(R.string.app_update), new UpdateStartListener(this), false, false);
      break;
    }
    case 2:
    {
      ExitClickListener localExitClickListener = new ExitClickListener(this);
      // Here the update button gets UpdateCancelListener, which starts the update, and the exit
      // button closes the app.
      DialogHelper.showOutOfDateOptionDialog(activity, "此版本已经过期", "\n此版本已经过期，不再支持，请更新到最新版使用！\n", true, false, "退出", localExitClickListener, activity.getResources().getString(R.string.app_update), new UpdateCancelListener(this), false, false);
      break;
    }
    default:
      break;
    }
  }
}
