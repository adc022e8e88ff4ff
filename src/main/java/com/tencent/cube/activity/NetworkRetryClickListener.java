/*
 * The retry button of the no-network dialog from UploadClickListener closes the dialogs and clicks
 * the activity's saveButton in code.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class NetworkRetryClickListener
  implements View.OnClickListener
{
  final UploadClickListener owner;

  NetworkRetryClickListener(UploadClickListener paramUploadClickListener)
  {
    owner = paramUploadClickListener;
  }
  
  @Override
  public void onClick(View paramView)
  {
    DialogHelper.dismissAll();
    owner.activity.saveButton.performClick();
  }
}
