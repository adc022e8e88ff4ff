/*
 * Runs checkTestState every 500 ms on startHandler by reposting itself; removing it from that
 * handler ends the loop.
 */
package com.tencent.cube.service;

class PeriodicCheckTask implements Runnable {
    final FloatViewService service;

    PeriodicCheckTask(FloatViewService service) {
        super();
        this.service = service;
    }

    public void run() {
        this.service.checkTestState();
        this.service.startHandler.postDelayed(this, 500L);
    }
}
