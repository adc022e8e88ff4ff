/*
 * Turns capture off before stopping the no-data overlay, so ExitConfirmListener's capture check no
 * longer stops FloatNoDataService.
 */
package com.tencent.cube.service;

import android.view.View;

import com.tencent.cube.application.WTApplication;

class NoDataClickListener implements View.OnClickListener {
    final FloatNoDataService service;

    NoDataClickListener(FloatNoDataService service) {
        super();
        this.service = service;
    }

    public void onClick(View paramView) {
        ((WTApplication) WTApplication.getAppContext()).setCaptureEnabled(false);
        this.service.stopSelf();
    }
}
