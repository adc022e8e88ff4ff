/*
 * Builds and interprets the TDR-encoded packets of the cloud game protocol, leaving the transport
 * to subclasses through the abstract send(byte[], int). Every outgoing request starts from
 * createCsPkg, which stamps the header, and is encoded by send(CompositeRecord). Incoming packets
 * go through handlePkg, which queues media for the video or audio players, turns delay replies
 * into delay statistics, and stops the client on a refused start-broadcast reply. The reporter
 * must be set before delay replies arrive.
 */
package com.tencent.cloudgamesdk.netlayer;

import android.util.Log;

import com.tencent.cloudgamesdk.MainHelper;
import com.tencent.cloudgamesdk.common.CloudStateReport;
import com.tencent.cloudgamesdk.player.AudioDataSource;
import com.tencent.cloudgamesdk.player.AudioFrame;
import com.tencent.cloudgamesdk.player.H264Frame;
import com.tencent.cloudgamesdk.player.VideoDataSource;
import com.tencent.cloudgamesdk.protocol.bean.DelayBean;
import com.tencent.cloudgamesdk.protocol.bean.TouchEvtRecord;
import com.tencent.tdr.codec.CStringUtil;
import com.tencent.tdr.codec.TdrException;
import com.tencent.tdr.codec.TdrWriter;
import com.tencent.tdr.struct.ByteRecord;
import com.tencent.tdr.struct.CompositeRecord;
import com.tencent.tdr.struct.DualStringRecord;
import com.tencent.tdr.struct.Int64Record;
import com.tencent.tdr.struct.MixedRecord;
import com.tencent.tdr.struct.ShortRecord;

import java.util.List;

public abstract class VideoNetClientBase implements VideoNetClient {
    protected int port;
    protected String address;
    protected int deviceId;
    protected String controlKey;
    protected String identity;
    private int testId;

    protected CloudStateReport reporter;

    private long lastFrameTime = 0;

    private long lastAudioFrameTime = 0;

    /**
     * Accumulates delay samples; reportDelayData averages it and resets it every 10 samples.
     */
    private DelayBean avgDelayBean = new DelayBean();

    /**
     * True for the connection that sends input; it becomes the header controlFlag.
     */
    protected boolean control = false;

    public VideoNetClientBase(int deviceId, String controlKey, String identity, boolean control) {
        this.deviceId = deviceId;
        this.controlKey = controlKey;
        this.identity = identity;
        this.control = control;
    }

    protected abstract boolean send(byte[] buff, int len);

    /**
     * Callers then fill the payload member that matches the command.
     */
    private CompositeRecord createCsPkg(int cmd) {
        CompositeRecord pkg = new CompositeRecord();
        pkg.header.deviceId = deviceId;
        pkg.header.command = (short) cmd;
        pkg.header.controlFlag = control ? 1 : 0;
        return pkg;
    }

    /**
     * A sample with either delay at 200 ms or more is reported at once with the flag true. Every
     * sample also goes into the running average, which is reported with false and cleared after 10
     * samples.
     */
    private void reportDelayData(DelayBean bean) {
        if (bean.serverDelay >= 200 || bean.wholeDelay >= 200) {
            reporter.reportDelay(bean, true);
        }
        avgDelayBean.setAvg(bean);
        if (avgDelayBean.getCount() >= 10) {
            DelayBean delayBean = avgDelayBean.getAvg();
            reporter.reportDelay(delayBean, false);
            avgDelayBean.clear();
        }
    }

    @Override
    public void setReporter(CloudStateReport reporter) {
        this.reporter = reporter;
    }

    /**
     * Encodes into a fresh 4096-byte buffer and sends only the bytes the writer produced; an
     * encode failure returns false without sending.
     */
    public boolean send(CompositeRecord pkg) {
        boolean success = false;
        byte[] buff = new byte[4096];
        TdrWriter writer = new TdrWriter(buff, buff.length);
        try {
            pkg.encode(writer, 0);
        } catch (TdrException e) {
            e.printStackTrace();
            Log.w("wetest", "pack error: " + e.getMessage());
            return success;
        }

        success = send(buff, writer.getPosition());
        return success;
    }

    /**
     * Asks the server to start streaming with the test id, control key and identity; the strings
     * go as bytes in the platform default charset, so both must be non-null.
     */
    protected boolean requestVideo() {
        CompositeRecord pkg = createCsPkg(0x7d3);
        pkg.payload.dualStringRecord = new DualStringRecord();
        pkg.payload.dualStringRecord.code = this.testId;

        pkg.payload.dualStringRecord.firstBuffer = controlKey.getBytes();
        pkg.payload.dualStringRecord.secondBuffer = identity.getBytes();

        Log.i("wetest", "Request Video Command " + this.control);
        return send(pkg);
    }

    /**
     * Sends one packet per touch, reusing one record whose fields are overwritten each time;
     * coordinates are cast to 16 bits. Returns true whatever the sends return; an empty list sends
     * nothing.
     */
    public boolean sendMultiTouch(List<TouchEvtRecord> events) {
        CompositeRecord pkg = createCsPkg(0x441);
        pkg.payload.mixedRecord = new MixedRecord();
        pkg.payload.mixedRecord.secondInt = 1;
        for (TouchEvtRecord touch : events) {
            pkg.payload.mixedRecord.firstInt = touch.id;
            pkg.payload.mixedRecord.trailingByte = (byte) touch.last;
            pkg.payload.mixedRecord.leadingByte = (byte) touch.type;
            pkg.payload.mixedRecord.firstShort = (short) touch.x;
            pkg.payload.mixedRecord.secondShort = (short) touch.y;

            send(pkg);
        }
        return true;
    }

    /**
     * Single touch in the short-record layout; the two trailing shorts are always zero.
     */
    public boolean sendTouch(TouchEvtRecord touch) {
        CompositeRecord pkg = createCsPkg(0x3fe);
        pkg.payload.shortRecord = new ShortRecord();
        pkg.payload.shortRecord.tag = (byte) touch.type;
        pkg.payload.shortRecord.shortA = (short) touch.x;
        pkg.payload.shortRecord.shortB = (short) touch.y;
        pkg.payload.shortRecord.shortC = 0;
        pkg.payload.shortRecord.shortD = 0;

        return send(pkg);
    }

    public boolean sendButton(int buttonType) {
        CompositeRecord pkg = createCsPkg(0x3ff);
        pkg.payload.byteRecord = new ByteRecord();
        pkg.payload.byteRecord.firstByte = (byte) buttonType;
        pkg.payload.byteRecord.secondByte = 1;

        return send(pkg);
    }

    /**
     * delay is the time since sendTime on this device's wall clock; e.g. a probe stamped 10000 and
     * answered at 10085 gives 85 ms. remote is the difference of the two server-supplied times.
     * The sample is reported and posted as event 48.
     */
    private void calDelay(long sendTime, long recvTime, long remoteSendTime) {
        long nowTime = System.currentTimeMillis();
        long delay = nowTime - sendTime;
        long remote = remoteSendTime - recvTime;
        Log.i("wetest", "net delay: " + delay + " remote net delay: " + remote);

        DelayBean delayData = new DelayBean(delay, remote);
        reportDelayData(delayData);

        MainHelper.postEvent(48, delayData);
    }

    protected void handlePkg(CompositeRecord pkg) {
        byte[] data;
        byte[] frameData;
        switch (pkg.header.command) {
            // The first length bytes are copied into a new array, so the queued frame doesn't
            // share the record that the receive loop decodes into again.
            case 0x472:
                data = pkg.payload.mediaRecord.data;
                frameData = new byte[pkg.payload.mediaRecord.length];
                System.arraycopy(data, 0, frameData, 0, pkg.payload.mediaRecord.length);

                long nowTime = System.currentTimeMillis();
                // The whole copy, including this selector byte, is queued.
                if (data[0] == 0) { // h264
                    long delta = nowTime - lastFrameTime;
                    lastFrameTime = nowTime;

                    H264Frame frame = new H264Frame(frameData);
                    VideoDataSource.getInstance().enqueueFrame(frame);
                } else { // audio
                    AudioFrame frame = new AudioFrame();
                    frame.setData(frameData);

                    long delta = nowTime - lastAudioFrameTime;
                    lastAudioFrameTime = nowTime;

                    AudioDataSource.getInstance().enqueueFrame(frame);
                }
                break;
            case 0x480:
                calDelay(pkg.payload.delayRecord.first, pkg.payload.delayRecord.second,
                        pkg.payload.delayRecord.third);
                break;
            case 0x7d4:
                Log.i("wetest", "CMD_START_BROAD_RES");

                // A nonzero controlFlag marks a refused start; the message is the content up to
                // its C-string terminator. stop clears running first, so SocketClient doesn't post
                // a second event 3 for the lost connection.
                if (pkg.header.controlFlag != 0) {
                    String errMsg = new String(pkg.payload.stringRecord.content, 0,
                            CStringUtil.cStringLength(pkg.payload.stringRecord.content));
                    this.stop();
                    MainHelper.postEvent(3, errMsg);
                }
                break;
            default:
                Log.w("wetest", "unknown cmd: " + pkg.header.command);
                break;
        }
    }

    /**
     * Both time fields carry the send time; the reply's first field comes back to calDelay as
     * sendTime.
     */
    protected boolean requestDelay() {
        CompositeRecord pkg = createCsPkg(0x47f);
        pkg.payload.int64Record = new Int64Record();
        long nowTime = System.currentTimeMillis();
        pkg.payload.int64Record.first = nowTime;
        pkg.payload.int64Record.second = nowTime;

        return send(pkg);
    }

    @Override
    public void setTestId(int testId) {
        this.testId = testId;
    }
}
