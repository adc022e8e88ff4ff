package com.tencent.cube.activity;

/**
 * Selects an entry in platformSpinner, with animation, when run.
 */
class CubeHomePageSelectRunnable implements Runnable {
    final CubeHomePageActivity activity;
    final int position;

    CubeHomePageSelectRunnable(CubeHomePageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // The position must be within platformSpinner's adapter range.
        activity.platformSpinner.setSelection(position, true);
    }
}
