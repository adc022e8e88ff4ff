/*
 * Click handler for the exit button of the out-of-date dialog; a click calls finishAll on the
 * AppManager instance.
 */
package com.tencent.cube.manager;

import android.view.View;

import com.tencent.cube.application.AppManager;

class ExpiredExitListener implements View.OnClickListener {
    final UpdateHandler updateHandler;

    ExpiredExitListener(UpdateHandler updateHandler) {
        this.updateHandler = updateHandler;
    }

    @Override
    public void onClick(View v) {
        AppManager.getInstance().finishAll();
    }
}
