/*
 * Keeps a WebSocket link to the configured server for text and binary messages, and asks the
 * server to start streaming once the link opens. start and reconnect go through connect, which
 * acts only when status moves from DISCONNECTED to CONNECTING, so overlapping calls open a single
 * socket. OkHttp callbacks then set the status and forward events to registered listeners. Closing
 * or failure triggers a reconnect unless stop cleared needReconnect. setReporter must be called
 * before start, because the open and failure callbacks report through it.
 */
package com.tencent.cloudgamesdk.netlayer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import android.util.Log;

import okio.ByteString;

import com.google.gson.Gson;
import com.tencent.cloudgamesdk.GlobalConfig;
import com.tencent.cloudgamesdk.common.CloudStateReport;
import com.tencent.cloudgamesdk.protocol.bean.CmdBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WebSocketClient extends WebSocketListener implements Runnable {

    public static final int DISCONNECTED = -1;
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;

    private WebSocket socket;
    private OkHttpClient client;
    /**
     * Read by callbacks on OkHttp threads; stop clears it before closing so the close callback
     * doesn't reopen the link.
     */
    private volatile boolean needReconnect;
    /**
     * Holds one of the three constants; connect's compare-and-set allows only one attempt at a
     * time.
     */
    private AtomicInteger status;
    /**
     * Copy-on-write so callbacks can iterate while listeners are added or removed.
     */
    private List<NetClientListener> mWsListeners;

    private String deviceId;

    private String controlKey;

    private String identity;

    private CloudStateReport reporter;

    public WebSocketClient() {
        socket = null;
        client = null;

        needReconnect = true;
        status = null;
        mWsListeners = new CopyOnWriteArrayList<NetClientListener>();
        status = new AtomicInteger();
        status.set(DISCONNECTED);
    }

    public WebSocketClient(String deviceId, String controlKey, String identity) {
        this();
        this.deviceId = deviceId;
        this.controlKey = controlKey;
        this.identity = identity;
    }

    public void setReporter(CloudStateReport reporter) {
        this.reporter = reporter;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void start() {
        Log.i("wetest", "websocket starting...");
        needReconnect = true;
        connect();
    }

    /**
     * Acts only when a connection exists or is being made: pending calls are cancelled, then the
     * socket closes with normal code 1000.
     */
    public void stop() {
        Log.i("wetest", "websocket stop...");
        needReconnect = false;
        if (status.get() != DISCONNECTED) {
            client.dispatcher().cancelAll();
            socket.close(1000, "close");
        }
    }

    @Override
    public void run() {
    }

    /**
     * Returns false without sending unless the link is open.
     */
    public synchronized boolean send(String content) {
        boolean success = false;
        if (socket != null && status.get() == CONNECTED) {
            success = socket.send(content);
            Log.d("wetest", "send: " + success);
        } else {
            Log.w("wetest", "websocket is not ready");
        }

        return success;
    }

    /**
     * Builds a new client on every attempt, with a 4 s connect timeout, 500 ms read timeout and 5
     * s write timeout; the URL is read from GlobalConfig each time.
     */
    private void connect() {
        Log.i("wetest", "connecting remote...");

        if (status.compareAndSet(DISCONNECTED, CONNECTING)) {
            client = new OkHttpClient.Builder()
                    .socketFactory(WTSocketFactory.getDefault())
                    .retryOnConnectionFailure(true)
                    .connectTimeout(4, TimeUnit.SECONDS)
                    .readTimeout(500, TimeUnit.MILLISECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder().url(GlobalConfig.getWebSocketUrl()).build();

            Log.i("wetest", "websocket address: " + GlobalConfig.getWebSocketUrl());

            client.dispatcher().cancelAll();

            socket = client.newWebSocket(request, this);
        }
    }

    /**
     * Sends the start-broadcast command as JSON, with flow set to the device id. onOpen calls it
     * right after setting CONNECTED, so send accepts it.
     */
    private void startStream() {
        Log.i("wetest", "request stream");
        CmdBean bean = new CmdBean();
        bean.flow = deviceId;
        bean.controlkey = controlKey;
        bean.cmd = "startbroad";
        bean.identity = identity;

        Gson gson = new Gson();
        String text = gson.toJson(bean);

        send(text);
    }

    public void reconnect() {
        if (needReconnect) {
            Log.i("wetest", "now try to reconnect...");
            connect();
        }
    }

    /**
     * If the old link is still closing, status is not yet DISCONNECTED and connect does nothing;
     * onClosed then finds needReconnect set again by start and reconnects.
     */
    public void reconnectOut() {
        Log.i("wetest", "now try to reconnect out...");
        this.stop();
        this.start();
    }

    public void addWsListener(NetClientListener listener) {
        synchronized (this) {
            mWsListeners.add(listener);
        }
    }

    public void removeWsListener(NetClientListener listener) {
        synchronized (this) {
            mWsListeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (this) {
            if (mWsListeners != null) {
                mWsListeners.clear();
            }
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.i("wetest", "websocket connected");

        status.set(CONNECTED);

        for (NetClientListener listener : mWsListeners) {
            listener.onNetConnected();
        }

        reporter.reportConn("Success");

        startStream();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d("wetest", "message text: " + text);

        for (NetClientListener listener : mWsListeners) {
            listener.onNetGetText(text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        for (NetClientListener listener : mWsListeners) {
            listener.onNetGetBytes(bytes.toByteArray());
        }
    }

    /**
     * Completes the closing handshake with normal closure.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.e("wetest", "remote closing: " + code + " " + reason);

        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i("wetest", "websocket closed");
        // Set before reconnect so connect's state check can pass.
        status.set(DISCONNECTED);

        for (NetClientListener listener : mWsListeners) {
            listener.onNetDisconnected();
        }
        reconnect();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e("wetest", "websocket failure: " + t.getMessage());
        status.set(DISCONNECTED);

        for (NetClientListener listener : mWsListeners) {
            listener.onNetFailure(t.getMessage());
        }

        reporter.reportConn(t.getMessage());

        reconnect();
    }
}
