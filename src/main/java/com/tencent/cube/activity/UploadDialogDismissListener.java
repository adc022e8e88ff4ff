/*
 * When the upload progress dialog closes after it was cancelled, this asks WetestUploader to
 * interrupt the upload. It then clears the dialog's cancelled flag, so a later dismiss does not
 * send the request again.
 */
package com.tencent.cube.activity;

import android.content.DialogInterface;

import com.tencent.cube.util.WetestUploader;

class UploadDialogDismissListener implements android.content.DialogInterface.OnDismissListener {
    final LogDetailActivity activity;


    UploadDialogDismissListener(LogDetailActivity logdetailactivity) {
        activity = logdetailactivity;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        // A dismiss without a cancel before it leaves the upload running.
        if (activity.progressDialog.cancelled) {
            WetestUploader.interrupted = false;
            WetestUploader.setInterruptRequested(true);
            activity.progressDialog.cancelled = false;
        }
    }


}
