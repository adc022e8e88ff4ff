/*
 * Click listener that asks the user to confirm logout in an option dialog.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class LogoutClickListener
  implements View.OnClickListener
{
  final UserCenterActivity activity;

  LogoutClickListener(UserCenterActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    // The confirm listener keeps this object so it can reach the user center activity and finish
    // it.
    LogoutConfirmListener confirmListener = new LogoutConfirmListener(this);
    DialogHelper.showOptionDialog(this.activity, "注销登录", "确认注销登录？", true, true, "取消", null, "确认", confirmListener, false, false);
  }
}
