/*
 * Each click swaps the floating button's background and the bottom bar's visibility together, so
 * the icon always matches the bar's state.
 */
package com.tencent.wetestcontroller;

import android.view.View;

import com.tencent.wefpmonitor.R;

/**
 * Click on the floating button: shows or hides the bottom bar and swaps the button's icon.
 */
class ToggleViewListener implements View.OnClickListener {
    final ControllerActivity activity;

    ToggleViewListener(ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // isShown needs the view and every ancestor visible while attached, so a bar under a
        // hidden parent counts as hidden and is set visible.
        if (activity.bottomBar.isShown()) {
            activity.bottomCtrButton.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.mipmap.ctr_show));
            activity.bottomBar.setVisibility(View.GONE);
        } else {
            activity.bottomCtrButton.setBackgroundDrawable(activity.getResources()
                    .getDrawable(R.mipmap.ctr_hide));
            activity.bottomBar.setVisibility(View.VISIBLE);
        }
    }
}
