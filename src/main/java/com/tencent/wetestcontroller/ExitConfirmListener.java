package com.tencent.wetestcontroller;

import android.content.DialogInterface;

/**
 * OK of the exit dialog: closes the session and leaves the screen.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ControllerActivity activity;

    ExitConfirmListener(ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.client.close();
        activity.finish();
    }
}
