/*
 * Handles the open button of the overlay dialog below API 23. It closes all dialogs, then opens
 * the settings page for the first of the three vendor checks that matches. When none matches, it
 * only closes the dialogs.
 */
package com.tencent;

import android.view.View;

import com.tencent.cube.manager.OverlayPermissionUtil;
import com.tencent.cube.util.DialogHelper;

class OverlayOldApiClickListener implements View.OnClickListener {
    /**
     * Outer handler whose activity serves as the context for the vendor settings screen.
     */
    final WTMainActivity.OverlayPermissionHandler handler;

    OverlayOldApiClickListener(WTMainActivity.OverlayPermissionHandler mainActivity) {
        this.handler = mainActivity;
    }

    @Override
    public void onClick(View arg0) {
        DialogHelper.dismissAll();
        if (OverlayPermissionUtil.isFirstVendor()) {
            OverlayPermissionUtil.openFirstVendorSettings(this.handler.activity);
        } else if (OverlayPermissionUtil.isSecondVendor()) {
            OverlayPermissionUtil.openSecondVendorSettings(this.handler.activity);
        } else if (OverlayPermissionUtil.isThirdVendor()) {
            OverlayPermissionUtil.openThirdVendorSettings(this.handler.activity);
        }
    }
}
