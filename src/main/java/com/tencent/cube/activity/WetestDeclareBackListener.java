/*
 * Click listener that finishes the WetestDeclareActivity, closing the declaration page.
 */
package com.tencent.cube.activity;

import android.view.View;

class WetestDeclareBackListener
  implements View.OnClickListener
{
  final WetestDeclareActivity activity;

  WetestDeclareBackListener(WetestDeclareActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
