/*
 * Logs a fixed message whenever a broadcast it is registered for arrives, and does nothing else.
 */
package com.tencent.cloudgamesdk.cloudplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("wetest", "网络状态发生变化");
    }

}
