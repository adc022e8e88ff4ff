/*
 * Continue button of the dialog shown when the network is up but is not Wi-Fi. A click closes all
 * dialogs and restarts UpdateService, so the download proceeds over the current connection.
 * Stopping the service first ends any running instance before the new start.
 */
package com.tencent.cube.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.cube.util.DialogHelper;
import com.tencent.wetest.service.UpdateService;

class MobileContinueListener implements View.OnClickListener {
    final UpdateManager manager;
    final Context context;

    MobileContinueListener(UpdateManager manager, Context context) {
        this.manager = manager;
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissAll();
        Intent intent = new Intent(context, UpdateService.class);
        context.stopService(intent);
        Intent intent1 = new Intent(context, UpdateService.class);
        context.startService(intent1);
    }

}
