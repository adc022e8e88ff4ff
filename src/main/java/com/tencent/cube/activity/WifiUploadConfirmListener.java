/*
 * The confirm button of the non-Wi-Fi upload dialog closes all dialogs, then calls startUpload on
 * the LogDetailActivity, the same call a click on Wi-Fi makes directly.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class WifiUploadConfirmListener
  implements View.OnClickListener
{
  final UploadClickListener owner;

  WifiUploadConfirmListener(UploadClickListener paramUploadClickListener)
  {
    owner = paramUploadClickListener;
  }
  
  @Override
  public void onClick(View paramView)
  {
    DialogHelper.dismissAll();
    owner.activity.startUpload();
  }
}
