/*
 * Reads the user's remaining time from WetestUploader and queues it as the message code on
 * leftTimeHandler, which either updates or hides the countdown label.
 */
package com.tencent.cube.activity;

import com.tencent.cube.util.WetestUploader;

class CubeHomePageRefreshRunnable implements Runnable  {
    final CubeHomePageActivity activity;

    CubeHomePageRefreshRunnable(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    public void run() {
        int leftTime = WetestUploader.getUserLeftTime();
        activity.leftTimeHandler.sendEmptyMessage(leftTime);
    }
}
