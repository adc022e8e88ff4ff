/*
 * Deletes the control button whose list id matches the edit button's, taking it out of both the
 * remote layout and the activity's button list. It then renumbers the remaining ids from 0 and
 * shows the tools layout.
 */
package com.tencent.wetestcontroller;

import android.view.View;

import com.tencent.wetest.common.ui.CTRButton;

class TagRemoveListener implements View.OnClickListener {
    final ControllerActivity activity;
	final CTRButton button;

	TagRemoveListener(ControllerActivity activity, CTRButton db) {
		this.activity = activity;
		this.button = db;
	}

	@Override
	public void onClick(View v) {
		CTRButton removeButton = button.getEditBtn();
		for (CTRButton ob : activity.ctrButtons) {
			if (removeButton.getListId() == ob.getListId()) {
				activity.remoteLayout.removeView(ob.getParentView());
				activity.ctrButtons.remove(ob);
				break;
			}
		}

		// 重新排序
		for (int i = 0; i < activity.ctrButtons.size(); ++i) {
			// Ids follow list positions, so removing id 1 from [0,1,2] leaves [0,2], which becomes
			// [0,1].
			activity.ctrButtons.get(i).setListId(i);
		}

		if (!activity.toolsLayout.isShown()) {
			activity.toolsLayout.setVisibility(View.VISIBLE);
		}
	}

}
