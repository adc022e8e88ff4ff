/*
 * The cancel button of the network-error dialog from NetworkErrorHandler finishes the app's
 * activities through AppManager.finishAll.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.application.AppManager;

class NetworkErrorExitListener
  implements View.OnClickListener
{
  final NetworkErrorHandler owner;

  NetworkErrorExitListener(NetworkErrorHandler paramNetworkErrorHandler)
  {
    owner = paramNetworkErrorHandler;
  }
  
  @Override
  public void onClick(View paramView)
  {
    AppManager.getInstance().finishAll();
  }
}
