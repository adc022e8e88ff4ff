/*
 * Click listener that finishes the WebAuthActivity.
 */
package com.tencent.cube.activity;

import android.view.View;

class WebAuthBackListener
  implements View.OnClickListener
{
  final WebAuthActivity activity;

  WebAuthBackListener(WebAuthActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
