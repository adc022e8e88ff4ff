/*
 * On click, clears activity.guideShowing, shows the touch panel, explanation text and bottom
 * control button, hides the guide layout and paints the remote layout white. It does not change
 * activity.inEditMode.
 */
package com.tencent.wetestcontroller;

import android.graphics.Color;
import android.view.View;

class EditModeExitClickListener implements View.OnClickListener {
    EditModeExitClickListener(ControllerActivity activity) {
        this.activity = activity;
        
    }

    public void onClick(View v) {
        activity.guideShowing = false;
        activity.touchPanel.setVisibility(View.VISIBLE);
        activity.explainText.setVisibility(View.VISIBLE);
        activity.bottomCtrButton.setVisibility(View.VISIBLE);
        activity.guideLayout.setVisibility(View.GONE);
        activity.remoteLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }
    
    final ControllerActivity activity;

}
