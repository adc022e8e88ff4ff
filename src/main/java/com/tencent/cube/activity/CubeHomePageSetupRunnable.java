/*
 * Looks up the public IP through NetworkUtil and stores it as the application's token with
 * WTApplication.setToken. The application context is cast, so it must be a WTApplication.
 */
package com.tencent.cube.activity;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.NetworkUtil;

class CubeHomePageSetupRunnable implements Runnable {
    final CubeHomePageActivity activity;

    CubeHomePageSetupRunnable(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String pubIp = NetworkUtil.getPublicIp();
        WTApplication app = (WTApplication)WTApplication.getAppContext();
        app.setToken(pubIp);
    }
}
