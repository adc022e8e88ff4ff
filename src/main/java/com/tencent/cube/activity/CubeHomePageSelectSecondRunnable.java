package com.tencent.cube.activity;

/**
 * Same as CubeHomePageSelectRunnable but for secondarySpinner.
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
        // The position must be within secondarySpinner's adapter range.
        activity.secondarySpinner.setSelection(position, true);
    }
}
