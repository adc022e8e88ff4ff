/*
 * Retry button of the no-network dialog.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class RetryClickListener
  implements View.OnClickListener
{
  final UploadClickListener2 owner;

  RetryClickListener(UploadClickListener2 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View view)
  {
    DialogHelper.dismissAll();
    // Clicking the save button runs its listener again, so the checks repeat.
    this.owner.activity.saveButton.performClick();
  }
}
