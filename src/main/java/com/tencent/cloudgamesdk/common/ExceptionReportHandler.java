/*
 * Passes an error code and message to every registered listener, in registration order.
 * getInstance lazily creates one shared handler with double-checked locking on the volatile field,
 * but the public constructor also allows separate instances. The list is a plain ArrayList without
 * locking, so registering or removing from inside a callback during reportException throws
 * ConcurrentModificationException.
 */
package com.tencent.cloudgamesdk.common;

import java.util.ArrayList;
import java.util.List;

public class ExceptionReportHandler {

    private static volatile ExceptionReportHandler mInstance = null;

    private List<IExceptionReportListener> listeners;
    private int reconnectTimes = 0;
    private boolean reconnecting = false;
    private final Object recLock = new Object();

    public ExceptionReportHandler() {
        listeners = new ArrayList<IExceptionReportListener>();
    }

    public static ExceptionReportHandler getInstance() {
        if (mInstance == null) {
            synchronized (ExceptionReportHandler.class) {
                if (mInstance == null)
                    mInstance = new ExceptionReportHandler();
            }
        }

        return mInstance;
    }

    public void reportException(int errorCode, String msg) {
        for (IExceptionReportListener listener : listeners) {
            listener.onExceptionReport(errorCode, msg);
        }
    }

    public void registerExceptionReportListener(IExceptionReportListener listener) {
        // Null is ignored. Adding the same listener twice makes it called twice, and remove drops
        // one copy at a time.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeExceptionReportListener(IExceptionReportListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }
}
