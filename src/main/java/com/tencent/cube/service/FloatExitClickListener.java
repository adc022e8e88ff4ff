/*
 * Opens the end-test confirmation dialog when the floating exit icon is tapped. The dialog's
 * confirm button goes to ExitConfirmListener and its cancel button to ExitCancelListener.
 */
package com.tencent.cube.service;

import android.view.View;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;

class FloatExitClickListener implements View.OnClickListener {
    final FloatExitService service;

    FloatExitClickListener(FloatExitService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        this.onClickInternal();
    }

    private void onClickInternal() {
        // Skips taps before setup or after a confirm (ready), at the end of a drag (moved), and
        // while a dialog is already open.
        if (!this.service.ready || this.service.moved || this.service.dialogShowing)
            return;
        // Set before showing, so a second quick tap cannot stack another dialog.
        this.service.dialogShowing = true;

        ExitCancelListener cancel = new ExitCancelListener(this);

        DialogHelper.showOptionDialog(WTApplication.getAppContextHolder(), "确认", "确定结束测试？", true, false, "结束",
                new ExitConfirmListener(this), "继续", cancel, false, true);
    }
}
