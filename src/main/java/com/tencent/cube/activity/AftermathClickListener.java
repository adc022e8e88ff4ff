/*
 * Hides the activity's info panel and refreshes its sent-progress display, then clears paused and
 * sets elapsed to 0, so the refresh runs before the counters reset.
 */
package com.tencent.cube.activity;

import android.view.View;

class AftermathClickListener implements View.OnClickListener {
    final AftermathActivity activity;

    AftermathClickListener(AftermathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.infoLayout.setVisibility(View.GONE);
        activity.refreshSentProgress();
        activity.paused = false;
        activity.elapsed = 0;
    }
}
