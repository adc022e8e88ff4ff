/*
 * Ends a mark interval from the floating controls and swaps the end button back to start, or
 * rejects a click that comes too early.
 */
package com.tencent.cube.service;

import android.view.View;

class EndClickListener implements View.OnClickListener {
    final FloatViewService service;

    EndClickListener(FloatViewService service) {
        super();
        this.service = service;
    }

    public void onClick(View paramView) {
        // pendingTimeMillis is set by StartClickListener. Code 3 is the one SamplingHandler
        // answers with a toast instead of writing a mark.
        if (System.currentTimeMillis() - this.service.pendingTimeMillis > this.service.intervalMillis) {
            this.service.endButton.setVisibility(View.INVISIBLE);
            this.service.startButton.setVisibility(View.VISIBLE);
            this.service.mainHandler.sendEmptyMessage(1);
        } else {
            this.service.mainHandler.sendEmptyMessage(3);
        }
    }
}
