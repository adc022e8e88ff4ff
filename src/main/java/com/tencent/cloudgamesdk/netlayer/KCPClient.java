/*
 * Video and control client over KCP. start launches a worker thread that connects, waits up to 5
 * seconds for the CONNECTED callback to set kcpRunning, then either drains touch, button and delay
 * events from EventDataSource (control mode) or idles, and reconnects whenever kcpRunning drops
 * while running is true. KCP delivers framed messages to kcpDataCallback using checkComplete's
 * 4-byte length prefix, and decoded packets go to handlePkg. In control mode a second thread
 * queues a delay event every 3 seconds while connected.
 */
package com.tencent.cloudgamesdk.netlayer;

import android.util.Log;

import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.struct.CompositeRecord;
import com.tencent.cloudgamesdk.GlobalConfig;
import com.tencent.cloudgamesdk.MainHelper;
import com.tencent.cloudgamesdk.event.Event;
import com.tencent.cloudgamesdk.event.EventDataSource;
import com.tencent.cloudgamesdk.kcp.KCP;
import com.tencent.cloudgamesdk.kcp.KCPListener;
import com.tencent.cloudgamesdk.localbus.EventObject;
import com.tencent.cloudgamesdk.util.ToolsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class KCPClient extends VideoNetClientBase implements KCPListener, VideoNetClient, Runnable {

    /**
     * 500 waits of 10 ms give about 5 seconds for a connection before the worker retries.
     */
    private final static int MAX_WAITING = 500;
    private final static int WAITING_INTERVAL = 10;

    /**
     * Same codes KCP hands to kcpCallback; code 5, which KCP names ERROR, is read here as a
     * network traffic report.
     */
    private final static int CONNECTED = 0;
    private final static int CONNECTED_FAIL = 1;
    private final static int DISCONNECT = 2;
    private final static int RECV_DATA = 3;
    private final static int RECV_TIMEOUT = 4;
    private final static int NET_TFAFFIC = 5;

    private KCP kcp;
    volatile boolean running;
    volatile boolean kcpRunning;
    private Thread mThread;
    private Thread mDelayThread;

    /**
     * One decoder and reader are reused for every packet, so two RECV_DATA callbacks must not run
     * at once.
     */
    private CompositeRecord csPkg;
    private TdrReader tdrReadBuf;

    public KCPClient(int field, String iFrameUrl, String deviceId, boolean control) {
        super(field, iFrameUrl, deviceId, control);
        address = GlobalConfig.getKcpAddress();
        port = GlobalConfig.getKcpPort();
        running = false;
        kcpRunning = false;

        csPkg = new CompositeRecord();
        tdrReadBuf = new TdrReader();
    }

    private String toIpAddress(String domain) {
        String ip = domain;
        try {
            ip = InetAddress.getByName(domain).getHostAddress();
        } catch (UnknownHostException e) {
            Log.e("wetest", "Get Ip error " + domain, e);
        }
        // On lookup failure this is the input host string, unchanged.
        return ip;
    }

    private void connect() {
        // The previous session is stopped before a new one is created and registered as this
        // listener.
        if (kcp != null) {
            kcp.stop();
            kcp = null;
        }

        String ipAdd = toIpAddress(address);

        kcp = new KCP(ipAdd, port);
        kcp.setKCPListener(this);

        kcp.connect();
    }

    @Override
    public synchronized void start() {
        Log.i("wetest", "kcp client starting...");
        running = true;

        // A live worker is reused, so a repeated start only sets running again.
        if (mThread == null || !mThread.isAlive()) {
            Log.i("wetest", "create send touch recv client");
            mThread = new Thread(this, "KCP Client");
            mThread.start();
        }

        if (control) { // create delay thread
            if (mDelayThread == null || !mDelayThread.isAlive()) {
                mDelayThread = startDelayThread();
                mDelayThread.start();
            }
        }
    }

    @Override
    public synchronized void stop() {
        running = false;
        if (kcp != null) {
            kcp.stop();
            kcp = null;
        }
    }

    @Override
    public void run() {
        Log.i("wetest", "starting send multitouch thread");
        while (running) {
            connect();

            int cnt = 0;
            // 等待连接建立, 最多等待 MAX_WAITING 次
            while (cnt < MAX_WAITING && !kcpRunning) {
                ToolsUtil.sleep(WAITING_INTERVAL);
                cnt++;
            }

            // 以控制端身份运行,循环等待触屏
            while (running && control) {
                // An event taken here is discarded if the link has dropped, since the check below
                // breaks first.
                Event e = EventDataSource.getInstance().dequeueEvent();
                // 是否正常运行中
                if (!kcpRunning) {
                    Log.w("wetest", "kcprunning is false");
                    break; // 非运行状态,重连
                }

                if (e != null) {
                    if (e.eventType == 0) {
                        sendMultiTouch(e.getTouchs());
                    } else if (e.eventType == 1) {
                        sendButton(e.buttonType);
                    } else if (e.eventType == 2) {
                        requestDelay();
                    }
                }
            }
            // 连接正常就不退出循环
            while (kcpRunning) {
                // Polls once a second; in non-control mode the worker comes straight here, and
                // when kcpRunning turns false the outer loop reconnects.
                if (Thread.interrupted()) {
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("wetest", "multitouch thread exit");
    }

    /**
     * Reads bytes 0 to 3 as a big-endian int; the masks drop sign extension, so bytes 00 00 01 2C
     * give 300.
     */
    private int bytes2int(byte[] bytes) {
        int addr = bytes[3] & 0xFF;
        addr |= ((bytes[2] << 8) & 0xFF00);
        addr |= ((bytes[1] << 16) & 0xFF0000);
        addr |= ((bytes[0] << 24) & 0xFF000000);
        return addr;
    }

    /**
     * 来自kcp的消息协议解析，需要针对消息格式，协议自定义
     *
     * @param data 收到的数据
     * @param len  收到的数据长度
     * @return 完整消息的长度, 未收完整返回0, 出错返回-1
     */
    @Override
    public int checkComplete(byte[] data, int len) {
        int rs = 0;

        if (len >= 4) {
            if (len > 200000) {
                rs = -1;
            } else {
                // The prefix counts the 4 header bytes, since KCP forwards that many bytes from
                // the buffer start: prefix 12 with len 16 returns 12 and keeps 4 bytes. A prefix
                // above len waits for more, and one with the top bit set comes out negative, which
                // KCP treats as an error.
                rs = bytes2int(data);
                if (rs > len) { // 没收完整，继续收
                    rs = 0;
                }
            }
        }

        return rs;
    }

    /**
     * 处理来自kcp的回调
     *
     * @param type 事件类型
     * @param msg  回来的数据
     * @param len  数据长度
     */
    @Override
    public void kcpDataCallback(int type, byte[] msg, int len) {
        switch (type) {
            case CONNECTED:
                Log.i("wetest", "connected");
                // Set before requestVideo so the worker's wait loop can end as soon as the link is
                // up.
                this.kcpRunning = true;

                if (!requestVideo()) {
                    Log.e("wetest", "request video error");
                }

                reporter.reportConn("Success");
                break;

            case CONNECTED_FAIL:
                String stripHead = new String(msg);
                Log.i("wetest", "connect fail " + stripHead);
                reporter.reportConn(stripHead);
                this.kcpRunning = false;
                break;

            case DISCONNECT:
                Log.i("wetest", "disconnected");
                this.kcpRunning = false;
                break;

            case RECV_DATA:
                // msg is KCP's reassembly buffer, so only the first len bytes are read and
                // decoding finishes before it is shifted.
                tdrReadBuf.setBuffer(msg, len);
                try {
                    csPkg.decode(tdrReadBuf, 0);
                    handlePkg(csPkg);
                } catch (TdrException e) {
                    Log.w("wetest", "unpack error: " + e.getMessage());
                }
                break;

            case RECV_TIMEOUT:
                Log.i("wetest", "timeout");
                // KCP also reports buffer overflow and framing errors with this code, so those
                // clear the flag too and lead to a reconnect.
                this.kcpRunning = false;
                break;

            case NET_TFAFFIC:
                String netTraffic = new String(msg);
                int nt = 0;
                try {
                    // Traffic arrives as decimal text and is truncated: "12.7" gives 12;
                    // unparsable text reports 0.
                    Double temp = Double.valueOf(netTraffic);
                    nt = temp.intValue();
                } catch (Exception e) {
                    Log.w("wetest", e.getMessage(), e);
                }
                reporter.updateNetTraffic(nt);
                MainHelper.postEvent(EventObject.EVT_VIDEO_UPDATE_NET, nt);
                break;

            default:
                Log.w("wetest", "unknown type: " + type);
                break;
        }
    }

    @Override
    protected boolean send(byte[] buf, int len) {
        // Same monitor as start and stop, so stop cannot clear kcp between the check and the send;
        // returns false when stopped or not yet connected.
        synchronized (this) {
            if (running && kcp != null) {
                kcp.send(buf, len);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns an unstarted thread for start to launch; while running it enqueues an Event for
     * deviceId with code 2 every 3 seconds, but only while kcpRunning is true.
     */
    private Thread startDelayThread() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("wetest", "starting delay thread");
                while (running) {
                    try {
                        Thread.sleep(3000);
                        if (kcpRunning) {
                            EventDataSource.getInstance().enqueueEvent(new Event("" + deviceId, 2));
                        }
                    } catch (Exception e) {
                        Log.w("wetest", "heartbeat thread exception: " + e.getMessage());
                    }
                }
                Log.i("wetest", "delay thread exit");
            }
        });

        return t;
    }
}
