/*
 * Click listener bound to one phone-state dialog, which it dismisses on click whatever
 * DialogHelper tracks.
 */
package com.tencent.cube.util;

import android.app.AlertDialog;
import android.view.View;

final class DismissPhoneStateDialogListener implements View.OnClickListener {

    final AlertDialog dialog;

    DismissPhoneStateDialogListener(
        final AlertDialog dialog
    ) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
