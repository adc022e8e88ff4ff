/*
 * On any message, disables the home-page start button, relabels it to say a test is running and
 * gives it the grey background; EnableStartButtonHandler undoes all three changes.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.wefpmonitor.R;

class DisableStartButtonHandler extends Handler {
    final CubeHomePageActivity activity;

    DisableStartButtonHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.startButton.setEnabled(false);
        activity.startButton.setText("测试正在进行");
        activity.startButton.setBackground(activity.getResources().getDrawable(R.drawable.grey));
    }
}
