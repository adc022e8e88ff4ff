/*
 * Releases the screen-capture pieces of FloatViewService: the virtual display, the image reader,
 * the orientation watcher and the projection callback.
 */
package com.tencent.cube.service;

import android.os.Build;

class ResourceReleaseTask implements Runnable {
    final FloatViewService service;

    ResourceReleaseTask(FloatViewService service) {
        super();
        this.service = service;
    }

    public void run() {
        // Acts only when there is a projection, on API 21 or later where these classes exist, and
        // once the virtual display is ready; otherwise it does nothing.
        if (((this.service.mediaProjection != null) && (Build.VERSION.SDK_INT >= 21) && (this.service.virtualDisplayReady))) {
            if (this.service.virtualDisplay != null) {
                // Each field is nulled after release, so a second run skips it.
                this.service.virtualDisplay.release();
                this.service.virtualDisplay = null;
            }
            if (this.service.imageReader != null) {
                // The listener is cleared first, so no image callback arrives during or after
                // close.
                this.service.imageReader.setOnImageAvailableListener(null, null);
                this.service.imageReader.close();
                this.service.imageReader = null;
            }
            if (this.service.orientationWatcher != null) {
                this.service.orientationWatcher.disable();
                this.service.orientationWatcher = null;
            }
            if (this.service.mediaProjection != null)
                this.service.mediaProjection
                        .unregisterCallback(this.service.projectionCallback);
        }
    }
}
