/*
 * Restore-button action for RestoreDataHandler's dialog: dismisses the dialogs first, then calls
 * the home page's restoreData().
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class RestoreRetryClickListener implements View.OnClickListener {
    final RestoreDataHandler handler;

    RestoreRetryClickListener(RestoreDataHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        DialogHelper.dismissAll();
        handler.activity.restoreData();
    }
}
