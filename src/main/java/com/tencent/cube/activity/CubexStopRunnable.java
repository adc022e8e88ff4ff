/*
 * Runnable that logs a debug line and then calls CubeXTest.stopVpn(); run() never uses the
 * activity it holds.
 */
package com.tencent.cube.activity;

import com.tencent.cube.log.CubeLog;
import com.uw.cubex.CubeXTest;

class CubexStopRunnable implements Runnable {
    final CubeHomePageActivity activity;

    CubexStopRunnable(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CubeLog.debug("Cubex stop");
        CubeXTest.stopVpn();
    }
}
