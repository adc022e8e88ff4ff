/*
 * On click, makes activity.toolsLayout visible. This listener never hides it, so repeated clicks
 * have no further effect.
 */
package com.tencent.wetestcontroller;

import android.view.View;

// 点击显示面板
class PanelShowClickListener implements View.OnClickListener {
    PanelShowClickListener(ControllerActivity activity) {
        this.activity = activity;

    }

    public void onClick(View v) {
        activity.toolsLayout.setVisibility(View.VISIBLE);
    }

    final ControllerActivity activity;

}
