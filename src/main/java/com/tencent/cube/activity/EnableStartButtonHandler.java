/*
 * On any message, re-enables the start button with its start-test label and blue background,
 * undoing DisableStartButtonHandler's changes; it touches views, so it must run on the UI thread.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.wefpmonitor.R;

class EnableStartButtonHandler extends Handler {
    final CubeHomePageActivity activity;

    EnableStartButtonHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.startButton.setEnabled(true);
        activity.startButton.setText("开始测试");
        activity.startButton.setBackground(activity.getResources().getDrawable(R.drawable.button_blue));
    }
}
