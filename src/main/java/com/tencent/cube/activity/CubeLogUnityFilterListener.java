/*
 * Click handler for the Unity log filter tab. It sets currentFilter to UNITY_LOG, marks this tab's
 * text and icon as selected and refilters the list. A click on the tab that is already selected
 * does nothing.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.wefpmonitor.R;

class CubeLogUnityFilterListener implements View.OnClickListener {
    final CubeLogActivity activity;

    CubeLogUnityFilterListener(CubeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.currentFilter != CubeLogActivity.LogType.UNITY_LOG) {
            // Order matters: highlightFilter gets the previous filter only while currentFilter
            // still holds it.
            activity.highlightFilter(activity.currentFilter);
            activity.currentFilter = CubeLogActivity.LogType.UNITY_LOG;
            activity.unityLogText.setTextColor(activity.getResources().getColor(R.color.new_blue));
            activity.unityLogIcon.setBackgroundResource(R.drawable.selector_test_start_button);
            activity.filterLogs(activity.currentFilter);
        }
    }
}
