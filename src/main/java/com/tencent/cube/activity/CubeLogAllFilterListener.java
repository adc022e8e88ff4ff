/*
 * Click handler for the all-logs filter tab. It acts only when another filter is active: it passes
 * that old filter to highlightFilter, sets currentFilter to ALL_LOG, styles this tab's text and
 * icon as selected and calls filterLogs. Further clicks on the tab that is already active do
 * nothing.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.wefpmonitor.R;

class CubeLogAllFilterListener implements View.OnClickListener {
    final CubeLogActivity activity;

    CubeLogAllFilterListener(CubeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.currentFilter != CubeLogActivity.LogType.ALL_LOG) {
            activity.highlightFilter(activity.currentFilter);
            activity.currentFilter = CubeLogActivity.LogType.ALL_LOG;
            activity.allLogText.setTextColor(activity.getResources().getColor(R.color.new_blue));
            activity.allLogIcon.setBackgroundResource(R.drawable.selector_test_start_button);
            activity.filterLogs(activity.currentFilter);
        }
    }
}
