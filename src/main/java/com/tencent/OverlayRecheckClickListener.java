/*
 * Cancel button of the overlay dialog: it closes all dialogs, then calls onResume directly so that
 * a pending overlay check runs again and reports the status.
 */
package com.tencent;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class OverlayRecheckClickListener implements View.OnClickListener {
    final WTMainActivity.OverlayPermissionHandler handler;

    OverlayRecheckClickListener(WTMainActivity.OverlayPermissionHandler mainActivity) {
        this.handler = mainActivity;
    }

    @Override
    public  void onClick(View view) {
        DialogHelper.dismissAll();
        this.handler.activity.onResume();
    }
}
