/*
 * The delete button of LogDetailActivity. While a deletion runs, with isStopped set by
 * DeleteLogTask, a click only shows a toast; otherwise it asks for confirmation through
 * DeleteConfirmListener.
 */
package com.tencent.cube.activity;

import android.view.View;
import android.widget.Toast;

import com.tencent.cube.util.DialogHelper;

class DeleteLogClickListener
  implements View.OnClickListener
{
  final LogDetailActivity activity;

  DeleteLogClickListener(LogDetailActivity paramLogDetailActivity)
  {
    activity = paramLogDetailActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (activity.isStopped) {
      // Duration 0 is Toast.LENGTH_SHORT.
      Toast.makeText(activity, "正在执行删除...", 0).show();
    } else {
      DialogHelper.showOptionDialog(activity, "确认", "确定删除当前测试记录?", true, true, "确认", new DeleteConfirmListener(this), "取消", null, false, false);
    }
  }
}
