/*
 * Fetches person info through LoginManager and stores the result on the OA login activity. It then
 * sends the activity's handler a message with what set to 0 on success or 1 on failure.
 */
package com.tencent.cube.activity;

import android.os.Message;

import com.tencent.cube.manager.LoginManager;

class WebOALoginCheckTask
  implements Runnable
{
  final WebOALoginActivity.OALoginRetryTask owner;

  WebOALoginCheckTask(WebOALoginActivity.OALoginRetryTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void run()
  {
    Message message = this.owner.activity.handler.obtainMessage();
    this.owner.activity.loginResult = LoginManager.fetchPersonInfo(this.owner.activity);
    int what;
    if (this.owner.activity.loginResult.isSuccess()) {
      what = 0;
    } else {
      what = 1;
    }
    message.what = what;
    this.owner.activity.handler.sendMessage(message);
  }
}
