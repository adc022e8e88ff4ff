/*
 * Click handler that closes the update detail screen by finishing CubeUpdateDetailActivity.
 */
package com.tencent.cube.activity;

import android.view.View;

class CubeUpdateDetailCloseListener implements View.OnClickListener {
    final CubeUpdateDetailActivity activity;

    CubeUpdateDetailCloseListener(CubeUpdateDetailActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v){
        activity.finish();
    }
}
