package com.tencent.cube.activity;

import com.tencent.cube.util.AccountUtil;

/**
 * Reads the account's remaining time and hands it to leftTimeHandler to display.
 */
class CubeHomePageRefreshRunnable implements Runnable  {
    final CubeHomePageActivity activity;

    CubeHomePageRefreshRunnable(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    public void run() {
        int leftTime = AccountUtil.getUserLeftTime();
        // The minutes travel as Message.what; a negative value tells the handler to hide the
        // label.
        activity.leftTimeHandler.sendEmptyMessage(leftTime);
    }
}
