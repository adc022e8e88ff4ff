package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class LogDetailBackListener
  implements View.OnClickListener
{
  final LogDetailActivity activity;

  LogDetailBackListener(LogDetailActivity paramLogDetailActivity)
  {
    activity = paramLogDetailActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(activity, CubeLogActivity.class);
    if (activity.needRefresh) {
      localIntent.putExtra("refresh", 1002);
    }
    // This brings an existing CubeLogActivity forward.
    // refresh 1002 is sent only when needRefresh is set.
    localIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    activity.startActivity(localIntent);
    activity.finish();
  }
}
