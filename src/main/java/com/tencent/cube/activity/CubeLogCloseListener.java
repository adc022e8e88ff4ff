/*
 * Click handler that closes the log screen by finishing CubeLogActivity; it keeps no state beyond
 * the activity reference.
 */
package com.tencent.cube.activity;

import android.view.View;

class CubeLogCloseListener implements View.OnClickListener {
    final CubeLogActivity activity;

    CubeLogCloseListener(CubeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
