package com.tencent.wetestcontroller;

import android.view.View;

/**
 * Screenshot button: asks the remote device for a screenshot; the reply shows a toast.
 */
class CaptureImageListener implements View.OnClickListener {
    final ControllerActivity activity;

    CaptureImageListener(ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.guideShowing) {
            activity.guideOkButton.performClick();
        }
        try {
            activity.client.sendScreenshot();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
