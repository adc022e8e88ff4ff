/*
 * Click listener that opens CubeAboutWetestActivity from the user center, leaving the user center
 * open beneath it.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class OpenAboutListener
  implements View.OnClickListener
{
  final UserCenterActivity activity;

  OpenAboutListener(UserCenterActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, CubeAboutWetestActivity.class);
    this.activity.startActivity(intent);
  }
}
