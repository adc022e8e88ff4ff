/*
 * Selects mode 1 on the home page.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.wefpmonitor.R;

class ModeOneClickListener implements View.OnClickListener {
    final CubeHomePageActivity activity;

    ModeOneClickListener(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicking the mode that is already selected does nothing; otherwise clearMode() runs
        // before the new mode is recorded and highlighted.
        if (activity.currentMode != 1) {
            activity.clearMode();

            activity.currentMode = 1;
            activity.modeOneView.setBackgroundResource(R.drawable.type_background);

            // Mode 1 shows the content and tools panels, which modes 2 and 3 hide.
            activity.contentLayout.setVisibility(View.VISIBLE);
            activity.toolsLayout.setVisibility(View.VISIBLE);
        }
    }
}
