/*
 * Update button of the regular new-version dialog; a click hands over to
 * UpdateManager.startUpdate, which checks the network before downloading.
 */
package com.tencent.cube.manager;

import android.view.View;

class UpdateConfirmListener implements View.OnClickListener {
    final UpdateHandler updateHandler;

    UpdateConfirmListener(UpdateHandler updateHandler) {
        this.updateHandler = updateHandler;
    }

    @Override
    public void onClick(View v) {
        UpdateManager.getInstance().startUpdate();
    }
}
