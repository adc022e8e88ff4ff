/*
 * Runnable that tears down screen-capture resources held by the service reached through its owner
 * callback, but only once the virtual display is marked ready. Each resource is null-checked on
 * its own, so a partly built setup can still be released.
 */
package com.tencent.cube.service;

class ResourceReleaser implements Runnable {

    final FloatViewService.ProjectionStopCallback owner;

    ResourceReleaser(
        final FloatViewService.ProjectionStopCallback owner
    ) {
        this.owner = owner;

    }

    @Override
    public void run() {
        if (owner.service.virtualDisplayReady) {
            if (owner.service.virtualDisplay != null) {
                owner.service.virtualDisplay.release();
            }
            if (owner.service.imageReader != null) {
                owner.service.imageReader.setOnImageAvailableListener(null, null);
            }
            if (owner.service.orientationWatcher != null) {
                owner.service.orientationWatcher.disable();
            }
            if (owner.service.mediaProjection != null) {
                // Removes the owner as a projection callback, so it gets no further events from
                // this projection.
                owner.service.mediaProjection.unregisterCallback(owner);
            }
        }
    }
}
