/*
 * Flips recording mode and stores it in the application, where VisibilityUpdater polls it. While
 * recording, the service's button layout is hidden.
 */
package com.tencent.cube.service;

import android.view.View;

import com.tencent.cube.application.WTApplication;

class ToggleClickListener implements View.OnClickListener {
    final FloatViewService service;

    ToggleClickListener(FloatViewService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        this.service.recording = !this.service.recording;
        ((WTApplication) WTApplication.getAppContextHolder())
                .setRecording(this.service.recording);
        // The buttons reappear as soon as recording is toggled off.
        if (this.service.recording)
            this.service.buttonLayout.setVisibility(View.GONE);
        else
            this.service.buttonLayout.setVisibility(View.VISIBLE);

    }
}
