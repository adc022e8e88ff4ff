/*
 * Click handler that closes the generic home page by finishing GenericHomePageActivity.
 */
package com.tencent.cube.activity;

import android.view.View;

class GenericHomePageCloseListener implements View.OnClickListener {
    final GenericHomePageActivity activity;

    GenericHomePageCloseListener(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v){
        activity.finish();
    }
}
