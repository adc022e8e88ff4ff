/*
 * Builds small JSON reports about a cloud play session and sends each one as a UDP datagram to the
 * host from GlobalConfig.getReporterAddress() on port 20000. The reports are delay samples,
 * connection errors and caton delays. init must run first to resolve the host and open the socket;
 * until then sendUDP throws, and the sending task retries and then gives up. Each report method
 * builds its own fields and hands them to an UdpReporterTask, whose background thread adds the
 * shared header and sends, retrying up to a per-report count. The netError flag lets only one
 * neterror report be pending at a time.
 */
package com.tencent.cloudgamesdk.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tencent.cloudgamesdk.GlobalConfig;
import com.tencent.cloudgamesdk.MainHelper;
import com.tencent.cloudgamesdk.cloudplay.ConnectionMode;
import com.tencent.cloudgamesdk.protocol.bean.DelayBean;
import com.tencent.cloudgamesdk.util.NetworkTool;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报云游数据
 * 
 */
public class CloudStateReport {

    /**
     * Pause between failed send attempts in UdpReporterTask, in milliseconds because Thread.sleep
     * takes milliseconds.
     */
    private static final int RESEND_INTERVAL = 3;
    private String netType;
    private String netInfo;
    private String model;
    private DatagramPacket datagramPacket;
    private DatagramSocket datagramSocket;
    private InetAddress address;
    /**
     * Destination port of every datagram; no shown method changes it.
     */
    private int port = 20000;
    private boolean inited = false;
    private String flow;
    private String mediaServer;
    private String connectionType;
    /**
     * Value from updateNetTraffic, sent as "speed" in delay reports.
     */
    private int avgNetTraffic = 0;
    private int maxNetTraffic = 0;
    /**
     * True from the moment reportConn queues a neterror report until any UdpReporterTask finishes;
     * while true, further reportConn calls are dropped rather than queued.
     */
    private AtomicBoolean netError;

    public CloudStateReport(String model, String flow, ConnectionMode mode) {
        this.model = model;
        this.flow = flow;
        this.connectionType = mode.toString();
        this.netError = new AtomicBoolean(false);
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public void setMediaServer(String mediaServer) {
        this.mediaServer = mediaServer;
    }

    /**
     * Synchronized so init and a background task don't interleave writes to netType and netInfo.
     * Without an app context the fields keep their old values, null at first, and org.json's put
     * with a null value leaves those keys out of the report.
     */
    public synchronized void initNetType() {
        Context context = MainHelper.getAppContext();
        if (context != null) {
            NetworkTool.NetWorkStatus netStatus = NetworkTool.getNetworkState(context);
            netType = netStatus.getType().toString();
            netInfo = netStatus.getStrSubTypeName();
        }
    }

    /**
     * On either exception it only logs and inited stays false. address or datagramSocket may then
     * still be null, so every later sendUDP throws and each report is dropped after its retries.
     */
    public void init() {
        try {
            // The name lookup can block, so this call must not be relied on to be quick on the
            // calling thread.
            address = InetAddress.getByName(GlobalConfig.getReporterAddress());
            datagramSocket = new DatagramSocket();
            initNetType();
            inited = true;
        } catch (UnknownHostException e) {
            Log.w("wetest_reporter", "UnknownHostException: " + e.getMessage());
        } catch (SocketException e) {
            Log.w("wetest_reporter", "SocketException: " + e.getMessage());
        }
    }

    // 接口版本
    private void addCommonHeader(JSONObject header) {
        // Adds the header fields to the same object in place. sendUDP calls this on every attempt,
        // so retries simply put the same values again. A null mediaServer is left out.
        try {
            header.put("flow", this.flow);
            header.put("mediaserver", mediaServer);
            header.put("version", "2.0.0.17");
            header.put("connecttype", connectionType);
        } catch (JSONException e) {
            Log.w("wetest", e.getMessage(), e);
        }
    }

    /**
     * Synchronized so concurrent tasks don't overwrite the shared datagramPacket field mid-send.
     * The IOException for a missing socket or address is counted by the task as one failed
     * attempt.
     */
    private synchronized void sendUDP(JSONObject object) throws IOException {
        if (datagramSocket == null || address == null) {
            throw new IOException("reporter not initialized");
        }
        this.addCommonHeader(object);
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] buffer = object.toString().getBytes();
        datagramPacket = new DatagramPacket(buffer, buffer.length, address, this.port);
        datagramSocket.send(datagramPacket);
    }

    /**
     * Sent with a single attempt, using whatever avgNetTraffic holds at call time.
     */
    public void reportDelay(DelayBean delay, boolean highDelay) {
        try {
            JSONObject object = new JSONObject();
            object.put("delayall", delay.wholeDelay);
            object.put("delayserver", delay.serverDelay);
            object.put("reporttype", highDelay ? "highdelay" : "delay");
            object.put("speed", avgNetTraffic);
            new UdpReporterTask(false, object, 1).execute();
        } catch (JSONException e) {
            Log.w("wetest_reporter", "report delay error: " + e.getMessage());
        }
    }

    /**
     * The object is built here on the caller's thread, before the task runs initNetType. So
     * netType and netInfo in this report are the values from the previous refresh, and the refresh
     * only benefits later reports. The task makes up to 5 attempts.
     */
    public synchronized void reportConn(String error) {
        if (!netError.get()) {
            try {
                JSONObject object = new JSONObject();
                object.put("model", model);
                object.put("reason", error);
                object.put("reporttype", "neterror");
                object.put("netType", netType);
                object.put("netInfo", netInfo);
                this.netError.set(true);
                new UdpReporterTask(true, object, 5).execute();
            } catch (JSONException e) {
                Log.w("wetest_reporter", "report conn error: " + e.getMessage());
            }
        }
    }

    /**
     * The maximum keeps the largest sample seen. The average moves halfway toward each new sample
     * with integer division: starting from 0, samples 100 then 200 give 50, then 125.
     */
    public synchronized void updateNetTraffic(int netTraffic) {
        maxNetTraffic = maxNetTraffic < netTraffic ? netTraffic : maxNetTraffic;
        avgNetTraffic = (avgNetTraffic + netTraffic) / 2;
    }

    /**
     * One attempt; the network fields come from the last initNetType refresh.
     */
    public void reportCaton(int delay) {
        try {
            JSONObject object = new JSONObject();
            object.put("delay", delay);
            object.put("reporttype", "caton");
            object.put("netType", netType);
            object.put("netInfo", netInfo);
            new UdpReporterTask(false, object, 1).execute();
        } catch (JSONException e) {
            Log.w("wetest_reporter", "report delay error: " + e.getMessage());
        }
    }

    /**
     * The reSend value is the maximum number of send attempts; needInitNet refreshes the network
     * fields on the worker thread before sending.
     */
    class UdpReporterTask extends AsyncTask<Void, Integer, Void> {
        private boolean needInitNet;
        private JSONObject params;
        private int reSend;

        public UdpReporterTask(boolean needInitNet, JSONObject params, int reSend) {
            super();
            this.needInitNet = needInitNet;
            this.params = params;
            this.reSend = reSend;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (this.needInitNet) {
                initNetType();
            }
            // Stops at the first send that succeeds. Each IOException sleeps RESEND_INTERVAL and
            // tries again, so reSend 5 means at most 5 sends and 5 sleeps before the report is
            // dropped.
            for (int i = 0; i < reSend; i++) {
                try {
                    sendUDP(this.params);
                } catch (IOException e) {
                    try {
                        Thread.sleep(RESEND_INTERVAL);
                    } catch (InterruptedException e1) {

                    }
                    continue;
                }
                break;
            }
            // Runs when any task ends, including delay and caton tasks and tasks whose sends all
            // failed, which reopens reportConn for the next error.
            netError.set(false);
            return null;
        }

    }

}
