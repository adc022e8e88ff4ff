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
    // The dialog closes before the download starts, so a dialog that startUpdate shows (not on
    // Wi-Fi, no network) stays. The loading screen then shows a waiting text.
    DialogHelper.dismissAll();
    UpdateManager.getInstance().startUpdate();
    owner.activity.descText.setText("新版本正在下载中，请稍候");
  }
}
