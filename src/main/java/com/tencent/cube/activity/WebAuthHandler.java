/*
 * Handler that answers any message by showing an authentication-success toast and finishing
 * WebAuthActivity.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;

class WebAuthHandler
  extends Handler
{
  final WebAuthActivity activity;

  WebAuthHandler(WebAuthActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    Toast.makeText(WTApplication.getAppContextHolder(), "账户认证成功", 1).show();
    this.activity.finish();
  }
}
