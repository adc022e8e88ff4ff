/*
 * Click listener that opens LoginActivity and finishes the OA login screen, removing it from the
 * back stack.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class WebOALoginGoLoginListener
  implements View.OnClickListener
{
  final WebOALoginActivity activity;

  WebOALoginGoLoginListener(WebOALoginActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, LoginActivity.class);
    this.activity.startActivity(intent);
    this.activity.finish();
  }
}
