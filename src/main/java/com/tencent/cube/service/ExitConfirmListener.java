/*
 * Confirm button of the exit dialog, which tears down the test session and stops the floating exit
 * service. The steps run in order: dismiss the dialogs, block further exit clicks, log out,
 * optionally issue a kill command, stop the no-data overlay, then stop the service.
 */
package com.tencent.cube.service;

import android.content.Intent;
import android.view.View;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.SystemManager;
import com.tencent.cube.util.DialogHelper;

class ExitConfirmListener implements View.OnClickListener {
    final FloatExitClickListener owner;

    ExitConfirmListener(FloatExitClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.onClickInternal();
    }

    private void onClickInternal() {
        DialogHelper.dismissAll();
        // With ready false, FloatExitClickListener ignores taps until the service is gone.
        this.owner.service.ready = false;
        WTApplication appContext = ((WTApplication) WTApplication.getAppContext());
        appContext.setLoggedIn(false);
        if (((WTApplication) WTApplication.getAppContextHolder()).isAutoSnapshot()) {
            int l = WTApplication.getLogLevel();
            // A value of -1 means there is nothing to act on. Any other value is appended to "kill
            // -9 ", so 1234 gives "kill -9 1234".
            if (l != -1) {
                SystemManager.checkRoot(new StringBuffer().append("kill -9 "
                        + l).toString());
            }
        }
        if(((WTApplication) WTApplication.getAppContext()).isCaptureEnabled())
        {
            Intent intentNoData = new Intent(this.owner.service, FloatNoDataService.class);
            this.owner.service.stopService(intentNoData);
        }
        this.owner.service.stopSelf();
    }
}
