/*
 * Sets the home page's content layout background to the white color resource; since it touches a
 * view, it has to run on the UI thread.
 */
package com.tencent.cube.activity;

import com.tencent.wefpmonitor.R;

class BackgroundResetRunnable implements Runnable {
    final CubeHomePageActivity activity;

    BackgroundResetRunnable(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contentLayout.setBackgroundResource(R.color.white);
    }
}
