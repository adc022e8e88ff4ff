/*
 * Click listener that dismisses whichever dialog is DialogHelper's current one.
 */
package com.tencent.cube.util;

import android.view.View;

final class CancelOutOfDateListener implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        DialogHelper.dismissCurrent();
    }
}
