/*
 * Update button of the out-of-date dialog; a click starts the update flow through the
 * UpdateManager singleton's startUpdate.
 */
package com.tencent.cube.manager;

import android.view.View;

class ExpiredUpdateListener implements View.OnClickListener {
    final UpdateHandler updateHandler;

    ExpiredUpdateListener(UpdateHandler updateHandler) {
        this.updateHandler = updateHandler;
    }

    @Override
    public void onClick(View v) {
        UpdateManager.getInstance().startUpdate();
    }
}
