/*
 * Open button of the overlay dialog from API 23: it closes all dialogs, then opens the system
 * overlay settings. The result returns to onActivityResult with request code 1.
 */
package com.tencent;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class OverlaySettingsClickListener implements View.OnClickListener {

    final WTMainActivity.OverlayPermissionHandler handler;

    OverlaySettingsClickListener(WTMainActivity.OverlayPermissionHandler mainActivity) {
        this.handler = mainActivity;
    }

    @Override
    public void onClick(View arg0) {
        DialogHelper.dismissAll();
        this.handler.activity.openOverlaySettings();
    }

}
