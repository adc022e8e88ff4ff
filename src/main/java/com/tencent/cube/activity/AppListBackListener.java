/*
 * Click listener that finishes the given AppListActivity, closing the app list screen.
 */
package com.tencent.cube.activity;

import android.view.View;

class AppListBackListener
  implements View.OnClickListener
{
  final AppListActivity activity;

  AppListBackListener(AppListActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
