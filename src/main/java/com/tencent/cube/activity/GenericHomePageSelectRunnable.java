/*
 * Runnable that selects a fixed position in labelSpinner with animation; the position is captured
 * at construction and cannot change afterwards.
 */
package com.tencent.cube.activity;

class GenericHomePageSelectRunnable implements Runnable {
    final GenericHomePageActivity activity;
    final int position;

    GenericHomePageSelectRunnable(GenericHomePageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.labelSpinner.setSelection(position,true);
    }
}
