/*
 * Wraps a native KCP client session: the constructor obtains a native handle, and connect, send
 * and stop pass that handle to native calls. kcpCallback receives typed events; for RECV it
 * appends each chunk to a 200000-byte buffer, asks the listener's checkComplete how many leading
 * bytes form a full message, forwards those bytes and shifts the rest to the front. Other event
 * types go straight to the listener.
 */
package com.tencent.cloudgamesdk.kcp;

import android.util.Log;

public class KCP {
    public static final String TAG = "kcp";
    public static final int CONNECTED = 0;
    public static final int CONNECT_FAIL = 1;
    public static final int DISCONNECTED = 2;
    public static final int RECV = 3;
    public static final int RECV_TIMEOUT = 4;
    public static final int ERROR = 5;

    private String IP;
    private int port;
    private KCPListener listener;

    /**
     * Reassembly buffer; len counts the valid bytes starting at index 0.
     */
    private byte[] buff;
    private int len;

    /**
     * Handle returned by kcpNew; every native call after construction takes it.
     */
    private long kcpfd;

    static {
        System.loadLibrary("kcpclient");
    }

    private native long kcpNew();

    private native int kcpConnect(long kcpfd, String ip, int port);

    private native void kcpSend(long kcpfd, byte[] buf, int len);

    private native void kcpStop(long kcpfd);

    public native String stringFromJNI();

    public native String getStringFromCpp();

    public KCP(String ip, int port) {
        Log.i("wetest", "Hello World");

        this.IP = ip;
        this.port = port;
        this.buff = new byte[200000];
        this.len = 0;
        this.kcpfd = kcpNew();
    }

    public void setKCPListener(KCPListener listener) {
        this.listener = listener;
    }

    public void kcpCallback(int type, byte[] msg) {
        if (type == RECV) {
            // On overflow both the stored bytes and this chunk are dropped, and the listener gets
            // RECV_TIMEOUT.
            if (len + msg.length > 200000) {
                Log.w("kcp", "len exceeds the MAXLEN(200000)");
                len = 0;
                if (listener != null) {
                    listener.kcpDataCallback(RECV_TIMEOUT, "len exceeds the MAXLEN(200000)".getBytes(), "len exceeds the MAXLEN(200000)".length());
                }
            } else {
                // With no listener the chunk is neither stored nor forwarded.
                if (listener != null) {
                    System.arraycopy(msg, 0, buff, len, msg.length);
                    len += msg.length;

                    int forwardlen = listener.checkComplete(buff, len);
                    while (forwardlen != 0) {
                        if (forwardlen < 0) {
                            listener.kcpDataCallback(RECV_TIMEOUT, "check error".getBytes(), "check error".length());
                            len = 0;
                            break;
                        } else {
                            // The listener gets the shared buffer itself, so it must use the bytes
                            // before returning; the shift below overwrites them.
                            listener.kcpDataCallback(type, buff, forwardlen);

                            // Example: len 16 and forwardlen 12 leave len 4, and bytes 12 to 15
                            // move to 0 to 3 before the next check.
                            len -= forwardlen;
                            if (len > 0) {
                                // 把剩余数据移到缓冲区开头
                                System.arraycopy(buff, forwardlen, buff, 0, len);
                            }
                            forwardlen = len > 0 ? listener.checkComplete(buff, len) : 0;
                        }
                    }
                }
            }
        } else {
            if (listener != null) {
                listener.kcpDataCallback(type, msg, msg.length);
            }
        }
    }

    public int connect() {
        // Returns 0 whatever kcpConnect returns.
        kcpConnect(kcpfd, IP, port);
        return 0;
    }

    public void send(byte[] buf, int len) {
        kcpSend(kcpfd, buf, len);
    }

    public void stop() {
        kcpStop(kcpfd);
    }
}
