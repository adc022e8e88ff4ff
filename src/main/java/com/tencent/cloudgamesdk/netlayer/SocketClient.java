/*
 * Runs a TCP client for a cloud game session. One receive thread connects, sends the video
 * request, then reads length-prefixed packets and passes each decoded packet to the base class
 * handlePkg, reconnecting whenever the link drops. A control client also starts two more threads:
 * one forwards queued touch and button events, the other sends a delay probe every three seconds.
 * The threads share the running flag (session alive) and exRunning (a connection is up and the
 * video request went out); send, start and stop share this object's lock. setReporter must be
 * called before start, because connect reports through it.
 */
package com.tencent.cloudgamesdk.netlayer;

import android.os.SystemClock;
import android.util.Log;

import com.tencent.cloudgamesdk.GlobalConfig;
import com.tencent.cloudgamesdk.MainHelper;
import com.tencent.cloudgamesdk.event.Event;
import com.tencent.cloudgamesdk.event.EventDataSource;
import com.tencent.cloudgamesdk.util.PingUtil;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.struct.CompositeRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient extends VideoNetClientBase implements Runnable {
    private Socket socket;
    private DataInputStream inputStream;
    /**
     * Cleared by stop; every worker loop checks it to decide when to exit.
     */
    volatile boolean running = false;
    /**
     * True only from a successful video request until the current connection ends; while it is
     * false the sender and delay threads send nothing.
     */
    volatile boolean exRunning = false;

    /**
     * Start of the current traffic-measuring window in uptime milliseconds; 0 means no window is
     * open yet.
     */
    private long lastCalTime = 0;
    private int recvedBufferLen = 0;

    private Thread mThread;
    private Thread mSenderThread;
    private Thread mDelayThread;

    /**
     * Receive buffer; holds one whole packet including its 4-byte length prefix, which is why
     * lengths above 200000 are rejected.
     */
    private byte[] buff = new byte[200000];
    private int buffLen;
    private DataOutputStream outputStream;

    private volatile boolean pinging = false;

    private volatile long lastVideoStamp = 0;
    private volatile long videoStamp = 0;

    /**
     * Server address and port are read from GlobalConfig once, here, so later config changes don't
     * affect this client.
     */
    public SocketClient(int deviceId, String controlKey, String identity, boolean control) {
        super(deviceId, controlKey, identity, control);

        address = GlobalConfig.getTcpAddress();
        port = GlobalConfig.getTcpPort();
    }

    /**
     * Writes and flushes under this object's lock so packets from the sender, delay and receive
     * threads never interleave on the stream. Returns false without writing when the client is
     * stopped or not yet connected, and false on a write error.
     */
    @Override
    protected boolean send(byte[] buff, int len) {
        boolean success = false;
        synchronized (this) {
            if (running && outputStream != null) {
                try {
                    outputStream.write(buff, 0, len);
                    outputStream.flush();
                } catch (IOException e) {
                    Log.w("wetest", "send error: " + e.getMessage(), e);
                    return success;
                }
                success = true;
            }
            return success;
        }
    }

    /**
     * Opens a fresh socket with a 2-second connect timeout and gives the resolved server IP to the
     * reporter. Non-control connections get a 1-second read timeout, so a stalled stream throws in
     * run and forces a reconnect; control connections block in read until data arrives. Returns
     * false and reports the message on any IOException.
     */
    private boolean connect() {
        boolean success = true;
        Log.i("wetest", "socket connect " + address + ":" + port);
        try {
            socket = new Socket();
            InetSocketAddress sockAddr = new InetSocketAddress(address, port);
            Log.i("wetest", "connecting... to " + sockAddr.getAddress().getHostAddress());
            reporter.setMediaServer(sockAddr.getAddress().getHostAddress());
            socket.connect(sockAddr, 2000);

            Log.i("wetest", "socket connected");
            if (!this.control)
                socket.setSoTimeout(1000);

            Log.i("wetest", "set socket opts");
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);

            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(socket.getOutputStream());

            reporter.reportConn("Success");
        } catch (IOException e) {
            Log.e("wetest", "socket connect failed: " + e.getMessage(), e);
            reporter.reportConn(e.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Sets running before creating threads so their loops don't exit at once. A thread is created
     * only if none exists or the previous one has finished, so repeated calls don't duplicate
     * workers.
     */
    @Override
    public synchronized void start() {
        Log.i("wetest", "socket client starting...");
        running = true;
        if (mThread == null || mThread.isAlive() == false) {
            Log.i("wetest", "create socket recv client");
            mThread = new Thread(this, "Socket Client");
            mThread.start();
        }
        if (control && (mSenderThread == null || mSenderThread.isAlive() == false)) {
            mSenderThread = startSenderThread();
            mSenderThread.start();
        }
        if (control && (mDelayThread == null || mDelayThread.isAlive() == false)) {
            mDelayThread = startDelayThread();
            mDelayThread.start();
        }
    }

    @Override
    public synchronized void stop() {
        exRunning = false;
        running = false;
        // Closing the socket unblocks a receive thread waiting in read with no timeout.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.w("wetest", "socket close error: " + e.getMessage());
            }
        }
    }

    /**
     * Releases the streams and socket of the current connection; run calls it only after connect
     * has set these fields.
     */
    private void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.w("wetest", "inputstream close error: " + e.getMessage());
        }

        try {
            outputStream.close();
        } catch (IOException e) {
            Log.w("wetest", "outputstream close error: " + e.getMessage());
        }

        try {
            socket.close();
        } catch (IOException e) {
            Log.w("wetest", "socket close error: " + e.getMessage());
        }
    }

    /**
     * Reads the first four bytes as a big-endian int, e.g. 00 00 01 2C gives 300.
     */
    private int bytes2int(byte[] buff) {
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        for (int i = 0; i < 4; i++) {
            res <<= 8;
            temp = buff[i] & mask;
            res |= temp;
        }
        return res;
    }

    /**
     * Measures receive throughput for the non-control connection only. Bytes accumulate until more
     * than 2000 ms have passed. The rate is then bytes per millisecond, i.e. kilobytes per second;
     * e.g. 600000 bytes over 2400 ms gives 250. The rate goes to the reporter and is posted as
     * event 41, and the window restarts.
     */
    private void calNet(int len) {
        if (this.control) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        // The first call only opens the window; its bytes still count.
        if (lastCalTime == 0) {
            lastCalTime = now;
            recvedBufferLen = 0;
        }
        long delta = now - lastCalTime;
        recvedBufferLen += len;
        if (delta > 2000) {
            double speed = 1000 * 1.0 / (delta * 1.0) * recvedBufferLen / 1000.0;
            reporter.updateNetTraffic((int) speed);
            MainHelper.postEvent(41, (int) speed);
            lastCalTime = now;
            recvedBufferLen = 0;
        }
    }

    /**
     * Measures the average round-trip time to the server on a new thread so the caller isn't
     * blocked, and only logs it.
     */
    private void pingTest() {
        if (pinging) {
            Log.i("wetest", "is pinging");
            return;
        }
        Thread pingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("wetest", "ping test");
                Log.i("wetest", "ping time: " + PingUtil.getAvgRTT(address));
            }
        });
        pingThread.start();
    }

    @Override
    public void run() {
        Log.i("wetest", "starting recv thread");
        CompositeRecord pkg = new CompositeRecord();

        // One outer iteration per connection attempt until stop clears running; an unreachable
        // server is retried every 100 ms.
        while (running) {
            // connect
            if (connect() == false) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            exRunning = true;

            // If the video request can't be sent, the connection is unusable, so it is closed and
            // a new one is opened.
            if (requestVideo() == false) {
                exRunning = false;
                close();
                continue;
            }
            // begin recv
            String lostReason = "";
            while (running) {
                try {
                    // read may return fewer bytes than asked, so each phase loops until complete;
                    // -1 means the peer closed.
                    int recvBytes = 0;
                    // recv bufflen
                    while (recvBytes < 4) {
                        int count = inputStream.read(buff, recvBytes, 4 - recvBytes);
                        if (count < 0) {
                            throw new IOException("connection closed");
                        }
                        recvBytes += count;
                    }

                    buffLen = bytes2int(buff);

                    // The length counts the prefix itself and must fit in buff. An out-of-range
                    // value means the stream can no longer be framed, so this connection ends with
                    // an empty reason and is reopened.
                    if (buffLen > 200000 || buffLen < 4) {
                        Log.w("wetest", "bufflen " + buffLen + " is not ok");
                        break;
                    }

                    // recv packet
                    while (recvBytes < buffLen) {
                        // Filling continues from offset 4, so buff holds the packet from its
                        // length prefix on.
                        int count = inputStream.read(buff, recvBytes, buffLen - recvBytes);
                        if (count < 0) {
                            throw new IOException("connection closed");
                        }
                        recvBytes += count;
                    }
                    calNet(buffLen);
                } catch (IOException e) {
                    e.printStackTrace();

                    Log.e("wetest", "receive error: " + e.getMessage());
                    lostReason = e.getMessage();
                    break;
                }

                // unpack
                TdrReader reader = new TdrReader(buff, buffLen);
                try {
                    pkg.decode(reader, 0);
                } catch (TdrException e) {
                    Log.w("wetest", "unpack error: " + e.getMessage());
                    continue;
                }

                handlePkg(pkg);
            }

            // Cleared before closing so the sender and delay threads stop sending on the dying
            // connection.
            exRunning = false;
            // A control connection lost while running ends the session (event 3).
            if (running && control) {
                MainHelper.postEvent(3, lostReason);
            }

            // reconnect
            close();
        }
    }

    /**
     * Builds, but doesn't start, the control sender. Each dequeued event is dropped while no
     * connection is up; type 0 is sent as multi-touch, type 1 as a button, and other types are
     * ignored.
     */
    private Thread startSenderThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("wetest", "starting send multitouch thread");
                while (running) {
                    Event event = EventDataSource.getInstance().dequeueEvent();
                    if (event != null) {
                        if (exRunning == false) {
                            Log.w("wetest", "exrunning is false");
                            continue;
                        }
                        if (event.eventType == 0) {
                            sendMultiTouch(event.getTouchs());
                        } else if (event.eventType == 1) {
                            sendButton(event.buttonType);
                        }
                    }
                }

                Log.i("wetest", "multitouch thread exit");
            }
        });

        return thread;
    }

    /**
     * Builds, but doesn't start, the heartbeat. Every 3 seconds, if a connection is up, it sends a
     * delay probe whose reply reaches handlePkg. Exceptions, including interruption, are logged
     * and the loop continues until running is cleared.
     */
    private Thread startDelayThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("wetest", "starting delay thread");
                while (running) {
                    try {
                        Thread.sleep(3000);

                        if (exRunning) {
                            requestDelay();
                        }
                    } catch (Exception e) {
                        Log.w("wetest", "heartbeat thread exception: " + e.getMessage());
                    }
                }

                Log.i("wetest", "delay thread exit");
            }
        });

        return thread;
    }
}
