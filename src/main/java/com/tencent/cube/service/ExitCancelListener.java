/*
 * Cancel button of the exit confirmation dialog: it closes the dialog and clears the guard flag.
 */
package com.tencent.cube.service;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class ExitCancelListener implements View.OnClickListener {
    final FloatExitClickListener owner;

    ExitCancelListener(FloatExitClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.onClickInternal();
    }

    private void onClickInternal() {
        DialogHelper.dismissAll();
        // Without this reset, FloatExitClickListener would ignore every later tap on the exit
        // icon.
        this.owner.service.dialogShowing = false;
    }
}
