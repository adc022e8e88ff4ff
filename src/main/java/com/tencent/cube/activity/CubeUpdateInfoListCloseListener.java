/*
 * Click handler that closes the update notes list by finishing CubeUpdateInfoListActivity.
 */
package com.tencent.cube.activity;

import android.view.View;

class CubeUpdateInfoListCloseListener implements View.OnClickListener {
    final CubeUpdateInfoListActivity activity;

    CubeUpdateInfoListCloseListener(CubeUpdateInfoListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v){
        activity.finish();
    }
}
