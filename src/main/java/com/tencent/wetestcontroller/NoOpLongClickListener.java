/*
 * Answering false to every long press leaves it unconsumed, so Android treats the long press as
 * not handled.
 */
package com.tencent.wetestcontroller;

import android.view.View;

class NoOpLongClickListener implements View.OnLongClickListener {
    NoOpLongClickListener(ControllerActivity activity) {
        this.activity = activity;

    }

    public boolean onLongClick(View view) {
        return false;
    }


    final ControllerActivity activity;

}
