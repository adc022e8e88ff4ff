/*
 * The cancel button of the data-restore dialog closes the dialogs and deletes auditlog_generic
 * from app-private storage, so the interrupted test's record is dropped.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;

import java.io.File;

class RestoreCancelListener
  implements View.OnClickListener
{
  final RestoreDataHandler2 owner;

  RestoreCancelListener(RestoreDataHandler2 paramRestoreDataHandler2)
  {
    owner = paramRestoreDataHandler2;
  }
  
  @Override
  public void onClick(View paramView)
  {
    DialogHelper.dismissAll();
    File localFile = WTApplication.getContext().getFileStreamPath("auditlog_generic");
    if (localFile.exists()) {
      localFile.delete();
    }
  }
}
