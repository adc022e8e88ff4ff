package com.tencent.wetestcontroller;

import android.content.DialogInterface;

import com.tencent.wetest.common.ui.CTRButton;

/**
 * OK of the clear dialog: removes every custom button from the screen and from the list.
 */
class ClearTagsListener implements DialogInterface.OnClickListener {
    final ControllerActivity activity;

    ClearTagsListener(ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        for (CTRButton button : activity.ctrButtons) {
            activity.remoteLayout.removeView(button.getParentView());
        }
        activity.ctrButtons.clear();
    }
}
