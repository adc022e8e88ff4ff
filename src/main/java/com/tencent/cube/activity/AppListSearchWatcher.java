/*
 * TextWatcher that filters the activity's app list as the search text changes; the before and
 * after callbacks do nothing.
 */
package com.tencent.cube.activity;

import android.text.Editable;
import android.text.TextWatcher;

class AppListSearchWatcher
  implements TextWatcher
{
  final AppListActivity activity;

  AppListSearchWatcher(AppListActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void afterTextChanged(Editable editable) {}
  
  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // Filtering uses the full current text, so clearing the box passes an empty string.
    this.activity.filterApps(text.toString());
  }
}
