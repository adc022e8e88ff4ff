/*
 * After the user declines the update, this fetches the person info in the background, stores it in
 * activity.loginState, and posts loadHandler a message whose what is 0 on success and 1 otherwise.
 */
package com.tencent.cube.activity;

import android.os.Message;

import com.tencent.cube.manager.LoginManager;

class UpdateCheckTask
  implements Runnable
{
  final UpdateDownloadListener owner;

  UpdateCheckTask(UpdateDownloadListener paramUpdateDownloadListener)
  {
    owner = paramUpdateDownloadListener;
  }
  
  @Override
  public void run()
  {
    // The message is obtained before the blocking fetch but filled and sent only after it.
    Message localMessage = owner.owner.activity.loadHandler.obtainMessage();
    owner.owner.activity.loginState = LoginManager.fetchPersonInfo(owner.owner.activity);
    localMessage.what = owner.owner.activity.loginState.isSuccess() ? 0 : 1;
    owner.owner.activity.loadHandler.sendMessage(localMessage);
  }
}
