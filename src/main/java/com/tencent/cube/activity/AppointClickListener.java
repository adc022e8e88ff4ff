/*
 * Confirm-button action for the booking prompt built by AppointHandler: it calls
 * DialogHelper.dismissAll() first, then starts WebAppointActivity from the handler's home-page
 * activity.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

import com.tencent.cube.util.DialogHelper;

class AppointClickListener implements View.OnClickListener {
    final AppointHandler handler;

    AppointClickListener(AppointHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        DialogHelper.dismissAll();
        Intent intent = new Intent(handler.activity, WebAppointActivity.class);
        handler.activity.startActivity(intent);
    }
}
