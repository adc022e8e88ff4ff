/*
 * Click listener that dismisses every dialog DialogHelper tracks in its list.
 */
package com.tencent.cube.util;

import android.view.View;

final class CancelAllDialogsListener implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        DialogHelper.dismissAll();
    }
}
