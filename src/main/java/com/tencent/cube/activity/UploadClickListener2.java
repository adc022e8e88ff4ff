/*
 * Gates a report upload behind three checks: no upload is already running, a network is present
 * and WIFI is in use. Each failed check stops there with a toast or dialog, and only passing all
 * three calls startUpload directly.
 */
package com.tencent.cube.activity;

import android.view.View;
import android.widget.Toast;

import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.NetworkUtil;
import com.tencent.cube.util.DialogHelper;

class UploadClickListener2
  implements View.OnClickListener
{
  final TestResultsActivity activity;

  UploadClickListener2(TestResultsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    if (this.activity.uploading)
    {
      Toast.makeText(this.activity, "正在执行", 0).show();
      return;
    }
    try
    {
      if (!NetworkUtil.isNetworkConnected(this.activity))
      {
        FileLogger.log("当前无网络连接", true);
        // Retry closes the dialogs and clicks the save button again, so the checks run again.
        DialogHelper.showOptionDialog(this.activity, "当前无网络", "请检查网络后重试", true, true, "取消", null, "重试", new RetryClickListener(this), false, false);
        return;
      }
      if (!NetworkUtil.isWifiConnected(this.activity))
      {
        FileLogger.log("当前为非WIFI连接", false);
        // Confirming starts the upload over a non-WIFI connection.
        DialogHelper.showOptionDialog(this.activity, "确认", "当前为非WIFI环境，确定上传？", true, true, "取消", null, "确定", new WifiConfirmClickListener(this), false, false);
        return;
      }
      this.activity.startUpload();
      return;
    }
    catch (Exception e)
    {
      // Errors from the network checks are printed and logged; no upload starts.
      e.printStackTrace();
      StringBuilder logText = new StringBuilder();
      logText.append("Exception 检查WIFI时出现 ");
      logText.append(e.getMessage());
      FileLogger.log(logText.toString(), true);
    }
  }
}
