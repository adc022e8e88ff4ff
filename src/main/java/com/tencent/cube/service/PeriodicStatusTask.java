/*
 * Refreshes the status text and reposts itself on checkHandler. delayMillis is read on every run,
 * so a new delay applies from the next run.
 */
package com.tencent.cube.service;

class PeriodicStatusTask implements Runnable {
    final FloatViewService service;

    PeriodicStatusTask(FloatViewService service) {
        super();
        this.service = service;
    }

    public void run() {
        this.service.refreshStatusText();
        this.service.checkHandler.postDelayed(this, this.service.delayMillis);
    }
}
