package com.tencent.wetestcontroller;

import android.view.View;
import android.widget.Toast;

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
            Toast.makeText(activity, "Screenshot request failed", Toast.LENGTH_SHORT).show();
        }
    }
}
