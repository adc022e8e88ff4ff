/*
 * Installed instead of the back action when the failure overlay was started with return_to_wetest:
 * it only stops FloatFailService, which removes the overlay, and opens no activity.
 */
package com.tencent.cube.service;

import android.content.Intent;
import android.view.View;

class FailStopClickListener implements View.OnClickListener {
    final FloatFailService service;

    FailStopClickListener(FloatFailService service) {
        super();
        this.service = service;
    }

    public void onClick(View paramView) {
        Intent localIntent = new Intent();
        localIntent.setClass(this.service, FloatFailService.class);
        this.service.stopService(localIntent);
    }
}
