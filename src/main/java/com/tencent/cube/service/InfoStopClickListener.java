/*
 * Button of the info overlay: stopping the service makes its onDestroy remove the overlay.
 */
package com.tencent.cube.service;

import android.view.View;

class InfoStopClickListener implements View.OnClickListener {
    final FloatInfoService service;

    InfoStopClickListener(FloatInfoService service) {
        super();
        this.service = service;
    }

    public void onClick(View paramView) {
        this.service.stopSelf();
    }
}
