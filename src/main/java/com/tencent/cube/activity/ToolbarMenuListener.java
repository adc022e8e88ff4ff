/*
 * Menu handler for the LogDetailActivity toolbar that consumes every item click by returning true
 * without acting on it.
 */
package com.tencent.cube.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class ToolbarMenuListener
  implements Toolbar.OnMenuItemClickListener
{
  final LogDetailActivity activity;

  ToolbarMenuListener(LogDetailActivity paramLogDetailActivity)
  {
    activity = paramLogDetailActivity;
  }
  
  @Override
  public boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    return true;
  }
}
