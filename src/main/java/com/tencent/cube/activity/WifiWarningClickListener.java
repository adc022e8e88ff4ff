/*
 * Continue-button action for the non-Wi-Fi warning: dismisses the dialogs first, then calls the
 * home page's startTest().
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class WifiWarningClickListener implements View.OnClickListener {
    final WifiWarningHandler handler;

    WifiWarningClickListener(WifiWarningHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        DialogHelper.dismissAll();
        handler.activity.startTest();
    }
}
