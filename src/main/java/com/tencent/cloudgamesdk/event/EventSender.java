/*
 * Turns touch and button input into JSON with Gson and sends it as text over a WebSocketClient.
 * Direct calls serialize and send on the caller's thread. With useThread, start launches a
 * SenderThread that takes events from the shared EventDataSource queue and sends each as a
 * multi-touch message, and stop clears that queue and signals the thread to end. Every send is
 * skipped when the client is null.
 */
package com.tencent.cloudgamesdk.event;

import com.google.gson.Gson;
import com.tencent.cloudgamesdk.netlayer.WebSocketClient;
import com.tencent.cloudgamesdk.protocol.bean.ButtonEvtBean;
import com.tencent.cloudgamesdk.protocol.bean.MultiTouchEvtBean;
import com.tencent.cloudgamesdk.protocol.bean.TouchEvtBean;
import com.tencent.cloudgamesdk.protocol.bean.TouchEvtRecord;

import java.util.List;

public class EventSender {
    private WebSocketClient wsClient;
    private boolean mUseThread = false;
    private SenderThread mSenderThread;

    public EventSender(WebSocketClient wsc, boolean useThread) {
        this.wsClient = wsc;
        mUseThread = useThread;
    }

    /**
     * A new thread is created only while mSenderThread is null. In non-thread mode start and stop
     * do nothing.
     */
    public void start() {
        if (mUseThread) {
            if (mSenderThread == null) {
                mSenderThread = new SenderThread();
                mSenderThread.enableRunning(true);
                mSenderThread.start();
            }
        }
    }

    /**
     * No interrupt is sent: the old thread sees mRunning false only after its current poll
     * returns, up to five seconds later. A start right after stop can therefore briefly have two
     * threads taking from the queue.
     */
    public void stop() {
        if (mUseThread) {
            EventDataSource.getInstance().clear();
            if (mSenderThread != null) {
                mSenderThread.enableRunning(false);
                mSenderThread = null;
            }
        }
    }

    public void sendButton(String deviceID, int what) {
        sendButtonEvent(deviceID, what);
    }

    public void sendTouch(String deviceID, TouchEvtRecord data) {
        sendTouchEvent(deviceID, data);
    }

    public void sendMultiTouch(String deviceID, List<TouchEvtRecord> data) {
        sendMultiTouchEvent(deviceID, data);
    }

    public void sendButtonEvent(String deviceID, int btype) {
        if (wsClient != null) {
            ButtonEvtBean button = new ButtonEvtBean();
            button.flow = deviceID;
            button.btype = btype;
            Gson gson = new Gson();
            wsClient.send(gson.toJson(button));
        }
    }

    /**
     * data must not be null; reading data.type would throw NullPointerException.
     */
    public void sendTouchEvent(String deviceID, TouchEvtRecord data) {
        if (wsClient != null) {
            TouchEvtBean out = new TouchEvtBean();
            out.flow = deviceID;
            out.ptype = data.type;
            out.x = data.x;
            out.y = data.y;
            Gson gson = new Gson();
            wsClient.send(gson.toJson(out));
        }
    }

    public void sendMultiTouchEvent(String deviceID, List<TouchEvtRecord> data) {
        if (wsClient != null && data != null && data.size() > 0) {
            MultiTouchEvtBean out = new MultiTouchEvtBean();
            out.flow = deviceID;
            // multi is fixed at 1 for this message. list holds the caller's list reference and is
            // serialized as it is at send time.
            out.multi = 1;
            out.list = data;
            Gson gson = new Gson();
            wsClient.send(gson.toJson(out));
        }
    }

    private class SenderThread extends Thread {
        volatile boolean mRunning = true;

        public void enableRunning(boolean enable) {
            mRunning = enable;
        }

        @Override
        public void run() {
            // Loops until enableRunning(false). A null from a timed-out poll just loops again, and
            // events without touches are dropped by the empty-list check in sendMultiTouchEvent.
            while (mRunning) {
                Event data = EventDataSource.getInstance().dequeueEvent();
                if (data != null) {
                    sendMultiTouch(data.getDeviceID(), data.getTouchs());
                }
            }
        }
    }
}
