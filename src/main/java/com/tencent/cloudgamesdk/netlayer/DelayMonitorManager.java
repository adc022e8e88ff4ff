/*
 * Background thread that every 3 seconds sends a JSON delay query over the WebSocket client,
 * carrying the device ID, the current time and the last delay given to setLastDelay. stopRunning
 * ends the loop; any exception, including an interrupt during the sleep, ends the thread with a
 * log line.
 */
package com.tencent.cloudgamesdk.netlayer;

import android.util.Log;

import com.google.gson.Gson;
import com.tencent.cloudgamesdk.protocol.bean.DelayQueryBean;

public class DelayMonitorManager extends Thread {

    private String deviceID;
    private volatile boolean isRunning;

    private WebSocketClient wsClient = null;

    volatile long lastDelay = 0;


    public DelayMonitorManager(String deviceID, WebSocketClient wsClient) {
        this.deviceID = deviceID;
        this.wsClient = wsClient;
        this.isRunning = true;
    }

    @Override
    public void run() {
        super.run();

        try {

            // The flag is checked only after sleeping and sending, so one more query can go out
            // after stopRunning.
            while (isRunning) {
                //sleep 3000
                Thread.sleep(3000);

                DelayQueryBean dqb = new DelayQueryBean();
                dqb.flow = deviceID;
                dqb.cmd = "caldelayreq";
                dqb.seq = System.currentTimeMillis();
                dqb.sdktimestamp = System.currentTimeMillis();
                dqb.lastdelay = lastDelay;

                Gson gson = new Gson();
                String json = gson.toJson(dqb);

                wsClient.send(json);
            }
        } catch (Exception e) {
            Log.i("wetest", "DelayMonitorManager exception : " + e.toString());
        }
    }

    public void setLastDelay(long lastDelay) {
        this.lastDelay = lastDelay;
    }

    public void stopRunning() {
        this.isRunning = false;
    }
}
