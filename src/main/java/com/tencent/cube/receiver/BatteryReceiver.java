package com.tencent.cube.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.cube.service.FloatViewService;

/** Passes the battery level and temperature (tenths of a degree) of ACTION_BATTERY_CHANGED to the test service. */
public class BatteryReceiver extends BroadcastReceiver {
    private final FloatViewService service;

    public BatteryReceiver(FloatViewService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.setBatteryStatus(intent.getIntExtra("level", -1), intent.getIntExtra("temperature", -1));
    }
}
