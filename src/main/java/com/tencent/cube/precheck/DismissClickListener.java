/*
 * Click listener that only dismisses the UnityPrecheckDialog it was built with.
 */
package com.tencent.cube.precheck;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final UnityPrecheckDialog dialog;

    DismissClickListener(UnityPrecheckDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
