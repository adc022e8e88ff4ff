/*
 * Click handler for the generic-log filter tab. It sets currentFilter to GENERIC_LOG, styles this
 * tab's text and icon as selected and refilters the list. It does nothing when that filter is
 * already active.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.wefpmonitor.R;

class CubeLogGenericFilterListener implements View.OnClickListener {
    final CubeLogActivity activity;

    CubeLogGenericFilterListener(CubeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.currentFilter != CubeLogActivity.LogType.GENERIC_LOG) {
            // highlightFilter must receive the previous filter, so it is called before
            // currentFilter is overwritten.
            activity.highlightFilter(activity.currentFilter);
            activity.currentFilter = CubeLogActivity.LogType.GENERIC_LOG;
            activity.genericLogText.setTextColor(activity.getResources().getColor(R.color.new_blue));
            activity.genericLogIcon.setBackgroundResource(R.drawable.selector_test_start_button);
            activity.filterLogs(activity.currentFilter);
        }
    }
}
