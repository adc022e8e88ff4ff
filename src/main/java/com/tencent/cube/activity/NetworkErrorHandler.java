/*
 * Each message, whatever its what, shows the network-problem dialog on LoadingActivity. Its cancel
 * button exits the app through NetworkErrorExitListener, and its retry button reruns the network
 * step through NetworkRetryListener.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;

class NetworkErrorHandler
  extends Handler
{
  final LoadingActivity activity;

  NetworkErrorHandler(LoadingActivity paramLoadingActivity)
  {
    // The no-argument Handler constructor binds to the looper of the creating thread, so it must
    // be built on a thread with a looper.
    super();
    activity = paramLoadingActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    NetworkErrorExitListener localNetworkErrorExitListener = new NetworkErrorExitListener(this);
    DialogHelper.showOptionDialog(activity, "网络问题", activity.getResources().getString(R.string.check_network), true, false, activity.getResources().getString(R.string.cancel), localNetworkErrorExitListener, activity.getResources().getString(R.string.retry), new NetworkRetryListener(this), false, true);
  }
}
