/*
 * Confirm action of the clear-logs dialog. It calls DialogHelper.dismissAll and then clears the
 * logs through the activity held by the parent listener.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class CubeLogClearConfirmListener implements View.OnClickListener {
    final CubeLogClearClickListener parent;

    CubeLogClearConfirmListener(CubeLogClearClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        DialogHelper.dismissAll();
        parent.activity.clearLogs();
    }
}
