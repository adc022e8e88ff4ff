/*
 * On any message, whatever its content, switches the results screen to its after-upload state. The
 * save button becomes an enabled return-home button wired to HomePageClickListener, and the size
 * label reports the upload as successful.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

class TestResultsHandler extends Handler {
    final TestResultsActivity activity;


    TestResultsHandler(TestResultsActivity testresultsactivity) {
        super();
        activity = testresultsactivity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.saveButton.setText("返回首页");
        activity.saveButton.setEnabled(true);
        activity.saveButton.setOnClickListener(new HomePageClickListener(this));
        activity.sizeView.setText("上传成功");
    }

}
