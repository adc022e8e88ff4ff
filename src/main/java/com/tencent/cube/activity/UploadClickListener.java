/*
 * Checks the network before an upload from LogDetailActivity. With no connection it shows a retry
 * dialog, with a non-Wi-Fi connection it asks for confirmation through WifiUploadConfirmListener,
 * and on Wi-Fi it calls startUpload directly.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.log.CubeLog;
import com.tencent.cube.manager.NetworkUtil;
import com.tencent.cube.util.DialogHelper;

class UploadClickListener
  implements View.OnClickListener
{
  final LogDetailActivity activity;

  UploadClickListener(LogDetailActivity paramLogDetailActivity)
  {
    activity = paramLogDetailActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    try
    {
      if (!NetworkUtil.isNetworkConnected(activity)) {
        // The cancel button is given a null listener; retry goes through
        // NetworkRetryClickListener.
        DialogHelper.showOptionDialog(activity, "确认", "请检查网络后重试", true, true, "取消", null, "重试", new NetworkRetryClickListener(this), false, false);
      } else if (!NetworkUtil.isWifiConnected(activity)) {
        DialogHelper.showOptionDialog(activity, "确认", "当前为非WIFI环境，确定上传？", true, true, "取消", null, "确定", new WifiUploadConfirmListener(this), false, false);
      } else {
        activity.startUpload();
      }
    }
    catch (Exception localException)
    {
      // Any exception from the network checks, the dialogs or startUpload is logged and dropped,
      // so the click just ends.
      CubeLog.error("onSaveClickException: " + localException.toString());
      localException.printStackTrace();
    }
  }
}
