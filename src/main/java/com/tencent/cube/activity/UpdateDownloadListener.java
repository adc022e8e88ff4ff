/*
 * The cancel button of the optional-update dialog closes the dialogs and runs UpdateCheckTask on a
 * new thread, so loading goes on without updating.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class UpdateDownloadListener
  implements View.OnClickListener
{
  final UpdateCheckHandler owner;

  UpdateDownloadListener(UpdateCheckHandler paramUpdateCheckHandler)
  {
    owner = paramUpdateCheckHandler;
  }
  
  @Override
  public void onClick(View paramView)
  {
    DialogHelper.dismissAll();
    new Thread(new UpdateCheckTask(this)).start();
  }
}
