/*
 * The confirm button of the delete dialog closes all dialogs, then runs DeleteLogTask on a new
 * thread so the deletion stays off the UI thread.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class DeleteConfirmListener
  implements View.OnClickListener
{
  final DeleteLogClickListener owner;

  DeleteConfirmListener(DeleteLogClickListener paramDeleteLogClickListener)
  {
    owner = paramDeleteLogClickListener;
  }
  
  @Override
  public void onClick(View paramView)
  {
    DialogHelper.dismissAll();
    new Thread(new DeleteLogTask(this)).start();
  }
}
