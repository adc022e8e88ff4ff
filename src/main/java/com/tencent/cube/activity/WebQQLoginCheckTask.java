/*
 * Logs in with the QQ login activity's skey and uin through LoginManager and stores the result on
 * the activity. It then sends the activity's handler a message with what set to 0 on success or 1
 * on failure.
 */
package com.tencent.cube.activity;

import android.os.Message;

import com.tencent.cube.manager.LoginManager;

class WebQQLoginCheckTask
  implements Runnable
{
  final WebQQLoginActivity.QQLoginRetryTask owner;

  WebQQLoginCheckTask(WebQQLoginActivity.QQLoginRetryTask owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void run()
  {
    Message message = this.owner.activity.handler.obtainMessage();
    this.owner.activity.loginResult = LoginManager.loginWithSkey(this.owner.activity.skey, this.owner.activity.uin, this.owner.activity);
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
