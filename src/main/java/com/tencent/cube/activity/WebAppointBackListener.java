/*
 * Click listener that finishes the WebAppointActivity, closing that page.
 */
package com.tencent.cube.activity;

import android.view.View;

class WebAppointBackListener
  implements View.OnClickListener
{
  final WebAppointActivity activity;

  WebAppointBackListener(WebAppointActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
