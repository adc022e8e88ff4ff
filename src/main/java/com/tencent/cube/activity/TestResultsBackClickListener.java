/*
 * Back-button listener for TestResultsActivity.
 */
package com.tencent.cube.activity;

import android.view.View;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;

class TestResultsBackClickListener
  implements View.OnClickListener
{
  final TestResultsActivity activity;

  TestResultsBackClickListener(TestResultsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    ((WTApplication)WTApplication.getAppContextHolder()).setActive(false);
    if (this.activity.uploading) {
      Toast.makeText(this.activity, "文件正在上传", 0).show();
    } else {
      this.activity.finish();
    }
  }
}
