/*
 * Starts a mark interval: it stores the start time that EndClickListener checks, swaps start for
 * end, and sends code 0, the start mark.
 */
package com.tencent.cube.service;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final FloatViewService service;

    StartClickListener(FloatViewService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        this.service.pendingTimeMillis = System.currentTimeMillis();
        this.service.startButton.setVisibility(View.INVISIBLE);
        this.service.endButton.setVisibility(View.VISIBLE);
        this.service.mainHandler.sendEmptyMessage(0);
    }
}
