/*
 * Puts the start button into its running state on any message: disabled, with a fixed label and
 * the grey background. GenericHomePageTestIdleHandler restores the button.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.wefpmonitor.R;

class GenericHomePageTestRunningHandler extends Handler {
    final GenericHomePageActivity activity;

    GenericHomePageTestRunningHandler(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.startTestButton.setEnabled(false);
        activity.startTestButton.setText("\u6d4b\u8bd5\u6b63\u5728\u8fdb\u884c");
        activity.startTestButton.setBackground(activity.getResources().getDrawable(R.drawable.grey));
    }
}
