/*
 * Puts the start button into its idle state on any message: enabled, with a fixed label and the
 * button_blue background. GenericHomePageTestRunningHandler sets the opposite state.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.wefpmonitor.R;

class GenericHomePageTestIdleHandler extends Handler {
    final GenericHomePageActivity activity;

    GenericHomePageTestIdleHandler(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.startTestButton.setEnabled(true);
        activity.startTestButton.setText("\u5f00\u59cb\u6d4b\u8bd5");
        activity.startTestButton.setBackground(activity.getResources().getDrawable(R.drawable.button_blue));
    }
}
