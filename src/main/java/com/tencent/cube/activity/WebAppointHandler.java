/*
 * Handler that answers any message by showing an appointment-success toast and finishing
 * WebAppointActivity.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;

class WebAppointHandler
  extends Handler
{
  final WebAppointActivity activity;

  WebAppointHandler(WebAppointActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    Toast.makeText(WTApplication.getAppContextHolder(), "账户预约成功", 1).show();
    this.activity.finish();
  }
}
