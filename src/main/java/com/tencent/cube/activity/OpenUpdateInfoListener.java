/*
 * Click listener that opens CubeUpdateInfoListActivity from the user center, leaving the user
 * center open beneath it.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class OpenUpdateInfoListener
  implements View.OnClickListener
{
  final UserCenterActivity activity;

  OpenUpdateInfoListener(UserCenterActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, CubeUpdateInfoListActivity.class);
    this.activity.startActivity(intent);
  }
}
