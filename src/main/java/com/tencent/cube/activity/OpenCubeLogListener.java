/*
 * Click listener that opens CubeLogActivity from the user center, leaving the user center open
 * beneath it.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class OpenCubeLogListener
  implements View.OnClickListener
{
  final UserCenterActivity activity;

  OpenCubeLogListener(UserCenterActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, CubeLogActivity.class);
    this.activity.startActivity(intent);
  }
}
