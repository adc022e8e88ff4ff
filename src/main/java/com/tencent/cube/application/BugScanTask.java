/*
 * Runs the application's bug scan, then reposts itself on the application's handler to run again
 * ten minutes later.
 */
package com.tencent.cube.application;

class BugScanTask implements Runnable {
    final WTApplication app;

    BugScanTask(final WTApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        this.app.scanBugs();
        this.app.handler.postDelayed((Runnable) this, 600000L);
    }
}
