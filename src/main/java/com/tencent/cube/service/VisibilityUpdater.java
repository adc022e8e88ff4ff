/*
 * Polls the shared recording flag every 200 ms and hides the exit service's info layout while
 * recording. FloatExitService posts it first in onCreate and removes it in onDestroy, which ends
 * the loop.
 */
package com.tencent.cube.service;

import android.view.View;

import com.tencent.cube.application.WTApplication;

class VisibilityUpdater implements Runnable {
    final FloatExitService service;

    VisibilityUpdater(FloatExitService service) {
        this.service = service;
    }

    @Override
    public void run() {
        boolean recording = ((WTApplication) WTApplication.getAppContextHolder())
                .isRecording();

        if (recording) {
            this.service.infoLayout.setVisibility(View.GONE);
        } else {
            this.service.infoLayout.setVisibility(View.VISIBLE);
        }

        this.service.handler.postDelayed(this, 200L);
    }
}
