/*
 * The update button of the out-of-date dialog from UpdateCheckHandler starts the update through
 * UpdateManager.startUpdate without closing the dialog.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.manager.UpdateManager;

class UpdateCancelListener
  implements View.OnClickListener
{
  final UpdateCheckHandler owner;

  UpdateCancelListener(UpdateCheckHandler paramUpdateCheckHandler)
  {
    owner = paramUpdateCheckHandler;
  }
  
  @Override
  public void onClick(View paramView)
  {
    UpdateManager.getInstance().startUpdate();
  }
}
