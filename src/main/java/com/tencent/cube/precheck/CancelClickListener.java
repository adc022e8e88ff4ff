/*
 * Handles the cancel button of a ProgressDialog2 by raising the dialog's public cancelled flag and
 * then dismissing it.
 */
package com.tencent.cube.precheck;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ProgressDialog2 dialog;

    CancelClickListener(ProgressDialog2 dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.cancelled = true;
        dialog.dismiss();
    }
}
