/*
 * Gives FloatViewService a Handler on a background thread: prepare, create the handler, then loop,
 * which blocks until the looper quits.
 */
package com.tencent.cube.service;

import android.os.Handler;
import android.os.Looper;

class LooperThread extends Thread {
    final FloatViewService service;

    LooperThread(FloatViewService service) {
        super();
        this.service = service;
    }

    public void run() {
        Looper.prepare();
        this.service.handler = new Handler();
        Looper.loop();
    }
}
