/*
 * Turns a cancelled upload dialog into an interrupt request.
 */
package com.tencent.cube.activity;

import android.content.DialogInterface;

import com.tencent.cube.util.WetestUploader;

class UploadDismissListener
  implements DialogInterface.OnDismissListener
{
  final TestResultsActivity activity;

  UploadDismissListener(TestResultsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // Clearing interrupted makes UploadTask treat the request as still pending. Resetting
    // cancelled lets a later plain dismiss do nothing.
    if (this.activity.uploadDialog.cancelled)
    {
      WetestUploader.interrupted = false;
      WetestUploader.setInterruptRequested(true);
      this.activity.uploadDialog.cancelled = false;
    }
  }
}
