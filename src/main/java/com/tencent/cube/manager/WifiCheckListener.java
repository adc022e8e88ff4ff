/*
 * Retry button of the no-network dialog. A click closes all dialogs and checks again. On Wi-Fi it
 * restarts UpdateService to download; otherwise it shows the Wi-Fi suggestion, whose continue
 * button, WifiContinueListener, downloads anyway using this listener's context.
 */
package com.tencent.cube.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;
import com.tencent.cube.manager.NetworkUtil;
import com.tencent.wetest.service.UpdateService;

class WifiCheckListener implements View.OnClickListener {
    final UpdateManager manager;
    final Context context;

    WifiCheckListener(UpdateManager manager, Context context) {
        this.manager = manager;
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissAll();
        // Only Wi-Fi is tested here, so a network that is up but not Wi-Fi and a still-missing
        // network both lead to the same suggestion dialog.
        if (NetworkUtil.isWifiConnected(WTApplication.getContext())) {
            Intent intent = new Intent(this.context, UpdateService.class);
            this.context.stopService(intent);
            Intent intent1 = new Intent(this.context, UpdateService.class);
            this.context.startService(intent1);
        } else {
            DialogHelper.showOptionDialog(this.context,
                    this.context.getResources().getString(R.string.suggest),
                    this.context.getResources().getString(R.string.wifi_suggest), true, true,
                    this.context.getResources().getString(R.string.app_cancel), null, this.context.getResources()
                            .getString(R.string.continue_upate), new WifiContinueListener(this), false, false);
        }
    }
}
