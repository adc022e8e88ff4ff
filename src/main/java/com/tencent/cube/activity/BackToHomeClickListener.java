package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class BackToHomeClickListener
  implements View.OnClickListener
{
  final UploadResultHandler2 handler;

  BackToHomeClickListener(UploadResultHandler2 handler)
  {
    this.handler = handler;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent;
    // test type 4 belongs to the generic home page
    if (this.handler.activity.testReport.getTestType() == 4) {
      intent = new Intent(this.handler.activity, GenericHomePageActivity.class);
    } else {
      intent = new Intent(this.handler.activity, CubeHomePageActivity.class);
    }
    // It brings an existing home page forward instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    this.handler.activity.startActivity(intent);
    this.handler.activity.finish();
  }
}
