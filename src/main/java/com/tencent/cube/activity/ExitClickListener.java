/*
 * The exit button of the out-of-date dialog from UpdateCheckHandler finishes the app's activities
 * through AppManager.finishAll.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.application.AppManager;

class ExitClickListener
  implements View.OnClickListener
{
  final UpdateCheckHandler owner;

  ExitClickListener(UpdateCheckHandler paramUpdateCheckHandler)
  {
    owner = paramUpdateCheckHandler;
  }
  
  @Override
  public void onClick(View paramView)
  {
    AppManager.getInstance().finishAll();
  }
}
