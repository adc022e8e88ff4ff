/*
 * Click handler for the other-log filter tab. It sets currentFilter to OTHER_LOG, styles this
 * tab's text and icon as selected and calls filterLogs. A click while OTHER_LOG is already current
 * changes nothing.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.wefpmonitor.R;

class CubeLogOtherFilterListener implements View.OnClickListener {
    final CubeLogActivity activity;

    CubeLogOtherFilterListener(CubeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.currentFilter != CubeLogActivity.LogType.OTHER_LOG) {
            // The outgoing filter value is passed to highlightFilter before the reassignment
            // below; swapping the two lines would pass OTHER_LOG instead.
            activity.highlightFilter(activity.currentFilter);
            activity.currentFilter = CubeLogActivity.LogType.OTHER_LOG;
            activity.otherLogText.setTextColor(activity.getResources().getColor(R.color.new_blue));
            activity.otherLogIcon.setBackgroundResource(R.drawable.selector_test_start_button);
            activity.filterLogs(activity.currentFilter);
        }
    }
}
