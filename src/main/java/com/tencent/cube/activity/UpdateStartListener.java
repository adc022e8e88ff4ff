package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.manager.UpdateManager;
import com.tencent.cube.util.DialogHelper;

class UpdateStartListener
  implements View.OnClickListener
{
  final UpdateCheckHandler owner;

  UpdateStartListener(UpdateCheckHandler paramUpdateCheckHandler)
  {
    owner = paramUpdateCheckHandler;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // The download starts before the dialog closes. The loading screen then shows a waiting text.
    UpdateManager.getInstance().startUpdate();
    owner.activity.descText.setText("新版本正在下载中，请稍候");
    DialogHelper.dismissAll();
  }
}
