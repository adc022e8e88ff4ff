/*
 * Continue button of the Wi-Fi suggestion opened by WifiCheckListener. A click closes all dialogs
 * and restarts UpdateService through the parent's context, downloading over whatever connection is
 * up.
 */
package com.tencent.cube.manager;

import android.content.Intent;
import android.view.View;

import com.tencent.cube.util.DialogHelper;
import com.tencent.wetest.service.UpdateService;

class WifiContinueListener implements View.OnClickListener {
    final WifiCheckListener parent;

    WifiContinueListener(WifiCheckListener parent) {
        this.parent = parent;

    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissAll();

        Intent intent = new Intent(this.parent.context, UpdateService.class);
        this.parent.context.stopService(intent);
        Intent intent1 = new Intent(this.parent.context, UpdateService.class);
        this.parent.context.startService(intent1);
    }
}
