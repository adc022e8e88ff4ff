/*
 * Click handler that starts the capture activity from the held main activity. The main screen
 * attaches it to its remote row, so tapping that row opens the capture screen.
 */
package com.tencent;

import android.content.Intent;
import android.view.View;

import com.tencent.wetestcontroller.qrcode.CaptureActivity;

class OpenCaptureClickListener implements View.OnClickListener {

    final WTMainActivity activity;

    OpenCaptureClickListener(WTMainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivity(intent);
    }
}
