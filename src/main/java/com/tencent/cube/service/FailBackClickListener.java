/*
 * Default back button of the failure overlay: it opens BackToWetestActivity, then stops
 * FloatFailService, whose onDestroy removes the overlay.
 */
package com.tencent.cube.service;

import android.content.Intent;
import android.view.View;

import com.tencent.cube.activity.BackToWetestActivity;

class FailBackClickListener implements View.OnClickListener {
    final FloatFailService service;

    FailBackClickListener(FloatFailService service) {
        super();
        this.service = service;
    }

    public void onClick(View paramView) {
        Intent localIntent = new Intent(this.service, BackToWetestActivity.class);
        // A Service is not an Activity context, so the new-task flag is required to start an
        // activity from it.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.service.startActivity(localIntent);
        localIntent = new Intent();
        localIntent.setClass(this.service, FloatFailService.class);
        this.service.stopService(localIntent);
    }
}
