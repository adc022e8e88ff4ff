package com.tencent.cube.activity;

/**
 * Same as CubeHomePageSelectRunnable but for versionSpinner.
 */
class CubeHomePageSelectSecondRunnable implements Runnable {
    final CubeHomePageActivity activity;
    final int position;

    CubeHomePageSelectSecondRunnable(CubeHomePageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // The position must be within versionSpinner's adapter range.
        activity.versionSpinner.setSelection(position, true);
    }
}
