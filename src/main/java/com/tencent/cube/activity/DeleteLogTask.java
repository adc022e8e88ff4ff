/*
 * Deletes the current test record in the background. It sets activity.isStopped for the duration,
 * has the application delete the data named by activity.fileName, then clears the flag and posts
 * an empty message to resultHandler.
 */
package com.tencent.cube.activity;

import android.os.Message;
import android.util.Log;

import com.tencent.cube.application.WTApplication;

class DeleteLogTask
  implements Runnable
{
  final DeleteConfirmListener owner;

  DeleteLogTask(DeleteConfirmListener paramDeleteConfirmListener)
  {
    owner = paramDeleteConfirmListener;
  }
  
  @Override
  public void run()
  {
    owner.owner.activity.isStopped = true;
    // A failed delete is only logged; the flag is still cleared and the result message still sent.
    if (!((WTApplication)owner.owner.activity.getApplication()).deleteMonitorData(owner.owner.activity.fileName)) {
      Log.e("wef", "delete logfile error");
    }
    owner.owner.activity.isStopped = false;
    Message localMessage = owner.owner.activity.resultHandler.obtainMessage();
    owner.owner.activity.resultHandler.sendMessage(localMessage);
  }
}
