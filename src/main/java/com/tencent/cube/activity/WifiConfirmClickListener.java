/*
 * Confirm button of the non-WIFI upload dialog.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class WifiConfirmClickListener
  implements View.OnClickListener
{
  final UploadClickListener2 owner;

  WifiConfirmClickListener(UploadClickListener2 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View view)
  {
    DialogHelper.dismissAll();
    // Dialogs are closed first, then the upload starts without repeating the network checks.
    this.owner.activity.startUpload();
  }
}
