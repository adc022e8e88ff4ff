/*
 * Goes back from LogDetailActivity to CubeLogActivity and finishes the detail screen.
 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing list activity forward, and the extra refresh
 * with value 1002 is added only when needRefresh is set.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class LogListClickListener
  implements View.OnClickListener
{
  final LogDetailActivity activity;

  LogListClickListener(LogDetailActivity paramLogDetailActivity)
  {
    activity = paramLogDetailActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(activity, CubeLogActivity.class);
    localIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    if (activity.needRefresh) {
      localIntent.putExtra("refresh", 1002);
    }
    activity.startActivity(localIntent);
    activity.finish();
  }
}
