/*
 * Click listener that finishes the user center activity.
 */
package com.tencent.cube.activity;

import android.view.View;

class UserCenterFinishListener
  implements View.OnClickListener
{
  final UserCenterActivity activity;

  UserCenterFinishListener(UserCenterActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
