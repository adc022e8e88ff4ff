/*
 * Updates leftTimeText from messages queued by CubeHomePageRefreshRunnable, which sends the result
 * of WetestUploader.getUserLeftTime as the message code. Once the label is hidden, nothing here
 * makes it visible again, so a later non-negative code only changes its text.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CubeHomePageCountdownHandler extends Handler {
    final CubeHomePageActivity activity;

    CubeHomePageCountdownHandler(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what carries the remaining minutes; a negative value hides the label
        if((msg.what)>= 0)
            activity.leftTimeText.setText("\u8d26\u53f7\u5269\u4f59\u6d4b\u8bd5\u65f6\u95f4 " + msg.what + "\u5206\u949f");
        else
            activity.leftTimeText.setVisibility(View.GONE);

    }
}
