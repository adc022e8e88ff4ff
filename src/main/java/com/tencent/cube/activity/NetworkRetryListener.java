/*
 * The retry button of the network-error dialog closes all dialogs and runs LoadingActivity's
 * NetworkRetryRunnable on a new thread.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class NetworkRetryListener
  implements View.OnClickListener
{
  final NetworkErrorHandler owner;

  NetworkRetryListener(NetworkErrorHandler paramNetworkErrorHandler)
  {
    owner = paramNetworkErrorHandler;
  }
  
  @Override
  public void onClick(View paramView)
  {
    DialogHelper.dismissAll();
    new Thread(owner.activity.new NetworkRetryRunnable()).start();
  }
}
