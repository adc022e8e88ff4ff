/*
 * Any touch, unless the guide is showing, leaves edit mode. Every control button gets its normal
 * image and loses its remove icon, the touch panel and bottom views are shown, and the tools
 * layout is hidden. It returns false, so the touch still reaches the view.
 */
package com.tencent.wetestcontroller;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.ui.CTRButton;

class TouchResetListener implements View.OnTouchListener {
	final ControllerActivity activity;

	TouchResetListener(ControllerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!activity.guideShowing) {
			activity.inEditMode = false;
			for (CTRButton button : activity.ctrButtons) {
				button.setImageResource(R.mipmap.btn_ctr_normal);
				button.getParentView().findViewById(R.id.ctr_remove)
						.setVisibility(View.GONE);
			}
			activity.touchPanel.setVisibility(View.VISIBLE);
			activity.toolsLayout.setVisibility(View.GONE);
			activity.bottomBar.setVisibility(View.VISIBLE);
            activity.bottomLayout.setVisibility(View.VISIBLE);
		}
		return false;
	}

}
