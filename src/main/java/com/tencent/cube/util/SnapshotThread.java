/*
 * Thread that saves one screenshot from its owner's file name under a per-second name and prints
 * the returned path.
 */
package com.tencent.cube.util;

class SnapshotThread extends Thread {

    final CaptureThread owner;

    SnapshotThread(
        final CaptureThread owner
    ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Seconds-based name, so two snapshots taken in the same second share a key.
        final String key = System.currentTimeMillis() / 1000 + ".jpg";
        final String snapshotPath = ScreenshotHelper.saveScreenshot(owner.fileName, key);
        System.out.println("snapshots " + snapshotPath);
    }
}
