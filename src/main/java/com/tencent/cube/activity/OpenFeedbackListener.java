/*
 * Click listener that opens CubeFeedbackActivity from the user center, leaving the user center
 * open beneath it.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class OpenFeedbackListener
  implements View.OnClickListener
{
  final UserCenterActivity activity;

  OpenFeedbackListener(UserCenterActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, CubeFeedbackActivity.class);
    this.activity.startActivity(intent);
  }
}
