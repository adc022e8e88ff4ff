package com.tencent.cube.activity;

/**
 * Selects an entry in primarySpinner, with animation, when run.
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
        // The position must be within primarySpinner's adapter range.
        activity.primarySpinner.setSelection(position, true);
    }
}
