/*
 * A click makes the view act like the back key by calling onBackPressed on the settings activity
 * it was built with.
 */
package com.tencent.cube.activity;

import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  final HighLevelSettingActivity activity;

  BackClickListener(HighLevelSettingActivity paramHighLevelSettingActivity)
  {
    activity = paramHighLevelSettingActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    activity.onBackPressed();
  }
}
