/*
 * Dialog button listener that dismisses the clicked dialog and then finishes the
 * ControllerCloudActivity it was built with.
 */
package com.tencent.wetestcontroller.widget;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
     final ControllerCloudActivity activity;

    ExitDialogListener(ControllerCloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
