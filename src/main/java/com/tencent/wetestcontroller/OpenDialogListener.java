package com.tencent.wetestcontroller;

import android.view.View;

/**
 * Clear button: asks before all custom buttons are removed.
 */
class OpenDialogListener implements View.OnClickListener {
    final ControllerActivity activity;

    OpenDialogListener(ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.clearDialog.show();
    }
}
