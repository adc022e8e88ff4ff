/*
 * Runs one cloud-play session for a remote device. startDeviceVideo starts the video and audio
 * decoders, then opens network clients chosen by connectionMode: two socket clients for TCP, a
 * socket client plus a KCP client for UDP, or one WebSocket client with an event sender and a
 * delay monitor. Incoming data arrives through the NetClientListener callbacks. Byte packets are
 * split into video and audio queues, and text replies are handled on the main thread as delay
 * results or errors. Touch and button input goes back out through the sender or the shared
 * EventDataSource queue, and statistics collect in one shared mRealTimeInfo that the event-bus
 * handler pushes to the view.
 */
package com.tencent.cloudgamesdk.cloudplay;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.tencent.cloudgamesdk.GlobalConfig;
import com.tencent.cloudgamesdk.IMainThreadOp;
import com.tencent.cloudgamesdk.MainHelper;
import com.tencent.cloudgamesdk.common.CloudStateReport;
import com.tencent.cloudgamesdk.common.DelayReportListener;
import com.tencent.cloudgamesdk.common.ExceptionReportHandler;
import com.tencent.cloudgamesdk.common.IExceptionReportListener;
import com.tencent.cloudgamesdk.event.Event;
import com.tencent.cloudgamesdk.event.EventDataSource;
import com.tencent.cloudgamesdk.event.EventSender;
import com.tencent.cloudgamesdk.localbus.IEventBusCb;
import com.tencent.cloudgamesdk.netlayer.DelayMonitorManager;
import com.tencent.cloudgamesdk.netlayer.KCPClient;
import com.tencent.cloudgamesdk.netlayer.NetClientListener;
import com.tencent.cloudgamesdk.netlayer.SocketClient;
import com.tencent.cloudgamesdk.netlayer.VideoNetClient;
import com.tencent.cloudgamesdk.netlayer.WebSocketClient;
import com.tencent.cloudgamesdk.player.AudioDataSource;
import com.tencent.cloudgamesdk.player.AudioDecoder;
import com.tencent.cloudgamesdk.player.AudioFrame;
import com.tencent.cloudgamesdk.player.H264Decoder;
import com.tencent.cloudgamesdk.player.H264Frame;
import com.tencent.cloudgamesdk.player.VideoDataSource;
import com.tencent.cloudgamesdk.protocol.VideoInfo;
import com.tencent.cloudgamesdk.protocol.VideoShowRealTimeInfo;
import com.tencent.cloudgamesdk.protocol.bean.DelayBean;
import com.tencent.cloudgamesdk.protocol.bean.DeviceBean;
import com.tencent.cloudgamesdk.protocol.bean.TouchEvtRecord;
import com.tencent.cloudgamesdk.util.PingUtil;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class CloudPlayPresenter implements CloudPlayContract.Presenter, IExceptionReportListener, NetClientListener {

    /**
     * Passed to both clients in TCP and UDP modes; the WebSocket path never reads it.
     */
    private int testId;
    private CompositeSubscription mSubscriptions;
    private H264Decoder mDecoder;
    private AudioDecoder mAudioDecoder;
    private Surface mSurface;
    CloudPlayContract.View mView;
    /**
     * Control and video channels for TCP and UDP modes; in WebSocket mode both stay null and
     * wsClient carries all traffic.
     */
    private VideoNetClient videoClient;
    private VideoNetClient controlClient;
    private VideoInfo mVideoInfo;

    public void setDelayReportListener(DelayReportListener delayReportListener) {
        this.delayReportListener = delayReportListener;
    }

    /**
     * Optional callback for delay figures, called from both the text-reply handler and the bus
     * case 48; when null, nobody is told.
     */
    DelayReportListener delayReportListener = null;

    /**
     * Defaults to WebSocket. startDeviceVideo reads it to pick the clients and stopDeviceVideo
     * reads it again to pick what to close, so it must be set before starting.
     */
    private ConnectionMode connectionMode;

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        this.connectionMode = connectionMode;
    }

    /**
     * Hands itself to the view at once and creates the single VideoShowRealTimeInfo that every
     * later statistic update mutates and re-sends.
     */
    public CloudPlayPresenter(CloudPlayContract.View view) {
        connectionMode = ConnectionMode.WebSocket;
        mView = view;
        mSubscriptions = new CompositeSubscription();
        mView.setPresenter(this);
        mRealTimeInfo = new VideoShowRealTimeInfo();
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    @Override
    public void subscribe() {
        Log.i("wetest","subscribing...");
        // The handler's subscription is kept in mSubscriptions, so unsubscribe's clear drops it
        // together with pending main-thread tasks; each statistics case mutates mRealTimeInfo in
        // place and pushes the whole object to the view.
        mSubscriptions.add(MainHelper.observEvent(true,new IEventBusCb() {
                    @Override
                    public void onEvent(int type, Object obj) {
                        switch (type) {
                            case 0:
                            case 21:
                                // loading failed
                                mView.showLoadingProgress(false);
                                mView.showLoadingFail((String) obj);
                                break;
                            case 38: // new fps
                                mRealTimeInfo.mFPS = (int) obj;
                                mView.showVideoInfoRealTime(mRealTimeInfo);
                                break;
                            case 49: // new encoder fps
                                mRealTimeInfo.mEncFPS = (int) obj;
                                mView.showVideoInfoRealTime(mRealTimeInfo);
                                break;
                            case 41: // new flow
                                mRealTimeInfo.mFlow = (int) obj;
                                mView.showVideoInfoRealTime(mRealTimeInfo);
                                break;
                            case 51: // new resolution
                                VideoInfo videoInfo = (VideoInfo) obj;
                                mView.calcSurfaceShowSize(videoInfo);
                                break;
                            case 3: // exit message
                                String exitMsg = (String) obj;
                                // Reported with code 1001; the view then shows the message and
                                // leaves the screen.
                                ExceptionReportHandler.getInstance().reportException(1001, "连接断开,请重连:" + exitMsg);
                                Log.i("wetest", "Exit Message " + exitMsg);
                                mView.showLoadingFail(exitMsg);
                                mView.goBack();
                                break;
                            case 50:
                                break;
                            case 48: // delay calculated
                                DelayBean delayInfo = (DelayBean) obj;
                                // onNetGetText calls delayReportListener with wholeDelay just
                                // before posting this event, so when this case fires for such a
                                // reply the listener hears from both places, here with feelDelay.
                                mRealTimeInfo.mFeelDelay = delayInfo.feelDelay;
                                mRealTimeInfo.mSDKDelay = delayInfo.wholeDelay;
                                mRealTimeInfo.mServerDelay = delayInfo.serverDelay;
                                if (delayReportListener != null) {
                                    delayReportListener.onDelayReport((int) delayInfo.feelDelay);
                                }
                                mView.showVideoInfoRealTime(mRealTimeInfo);
                                break;
                            case 35: // play started
                                onPlayStarted();
                                break;
                            case 36: // play stopped
                                onPlayStopped();
                                break;
                            case 37: // play error
                                onPlayError((String)obj);
                                break;
                            default:
                                Log.w("wetest", "unknown event");
                                break;
                        }
                    }
                })
        );
        // unsubscribe removes only this listener; the caller's stay registered.
        ExceptionReportHandler.getInstance().registerExceptionReportListener(this);
    }

    /**
     * Only the one exact decoder message compared here shows a failure screen; any other error
     * only hides the progress indicator and is logged.
     */
    final void onPlayError(String errMsg){
        Log.e("wetest","onPlayError:"+errMsg);
        mView.showLoadingProgress(false);
        if(errMsg.equals("无合适的解码器")){
            mView.showLoadingFail(errMsg);
        }
    }

    final void onPlayStopped(){
    }
    /**
     * Created only in WebSocket mode with a non-null device id; onNetGetText feeds it the latest
     * whole delay while running.
     */
    DelayMonitorManager mDelayMonitor = null;

    final void onPlayStarted(){
      mView.showLoadingProgress(false);
    }

    @Override
    public void unsubscribe() {
        Log.i("wetest","unsubscribing...");
        if (mSubscriptions != null) {
            mSubscriptions.clear();
        }
        if(mFile !=null){
            try {
                mFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFile = null;
        }
        ExceptionReportHandler.getInstance().removeExceptionReportListener(this);
    }

    private DeviceBean mDevice;
    /**
     * Fixed at construction from debug mode; when true, initFileInfoShow opens a dump file and
     * onNewFrameGot appends every raw video frame to it.
     */
    private boolean mNeedShowFileInfo = GlobalConfig.isDebugMode();
    private RandomAccessFile mFile = null;
    private String session;
    private boolean isGotStream = false;

    /**
     * Never changed in this class, so multi-touch input always goes through the EventDataSource
     * queue and EventSender is constructed with true.
     */
    private boolean mSendInThread = true;


    @Override
    public void startDeviceVideo(Surface surface, DeviceBean device, VideoInfo videoInfo) {
        // A second start while running is ignored; running becomes true at the end of this method
        // or in onNetConnected, and false only in stopDeviceVideo or reConnect.
        if(running){
            return;
        }
        Log.i("wetest","presenter starting...");
        mDevice = device;
        mVideoInfo = videoInfo;
        mSurface = surface;
        session = device.getDeviceid() + "|" + System.currentTimeMillis();


        // One reporter per start, described by device model, SDK level and build fingerprint
        // joined by semicolons, and shared by the video decoder and each network client built
        // below.
        reporter = new CloudStateReport(Build.MODEL + ";" + Build.VERSION.SDK_INT + ";" + Build.FINGERPRINT,
                device.getDeviceid(), connectionMode);
        reporter.init();

        // Empties the shared video frame queue so nothing from an earlier session sits ahead of
        // new frames.
        VideoDataSource.getInstance().clear();
        initFileInfoShow();

        isGotStream = false;
        mView.showLoadingProgress(true);
        // Decoders and clients are built only when null; stopDeviceVideo nulls them, which lets
        // the next start rebuild them.
        if (mDecoder == null) {
            mDecoder = new H264Decoder(mSurface, mVideoInfo);
            mDecoder.setReport(reporter);
            mDecoder.start();
        }
        if (mAudioDecoder == null) {
            mAudioDecoder = new AudioDecoder();
            mAudioDecoder.start();
        }
        // The id is parsed as an int in every mode, so a non-numeric id throws
        // NumberFormatException after the decoders are already started.
        int videoId = Integer.parseInt(mDevice.getDeviceid());
        String controlKey = mDevice.getControlkey();
        String fingerPrint = mDevice.getIdentity();

        Log.i("wetest","connection mode "+connectionMode);

        // TCP uses two SocketClients, the control one constructed with true and the video one with
        // false; UDP keeps a SocketClient for control but uses a KCPClient for video.
        if(connectionMode == ConnectionMode.TCP){
            if (controlClient == null) {
                controlClient = new SocketClient(videoId, controlKey, fingerPrint, true);
                controlClient.setTestId(testId);
                controlClient.setReporter(reporter);
                controlClient.start();
            }
            if (videoClient == null) {
                videoClient = new SocketClient(videoId, controlKey, fingerPrint, false);
                videoClient.setTestId(testId);
                videoClient.setReporter(reporter);
                videoClient.start();
            }
        }else if(connectionMode == ConnectionMode.UDP){
            if (controlClient == null) {
                controlClient = new SocketClient(videoId, controlKey, fingerPrint, true);
                controlClient.setTestId(testId);
                controlClient.setReporter(reporter);
                controlClient.start();
            }
            if (videoClient == null) {
                videoClient = new KCPClient(videoId, controlKey, fingerPrint, false);
                videoClient.setTestId(testId);
                videoClient.setReporter(reporter);
                videoClient.start();
            }
        }else {
            // An existing WebSocket client is reused; on creation the presenter registers as its
            // listener, so the onNet callbacks below receive its traffic.
            if (wsClient == null) {
                wsClient = new WebSocketClient(mDevice.getDeviceid(), controlKey, fingerPrint);
                wsClient.setReporter(reporter);
                wsClient.addWsListener(this);
            }
            // If start throws, the method returns with running still false, so a later call can
            // retry; the decoders started above stay running.
            try {
                wsClient.start();
            } catch (Exception e) {
                Log.e("wetest",e.getMessage(),e);
                return;
            }
            // The event queue is emptied before the sender starts so input from an earlier session
            // is not sent.
            if (mSender == null) {
                EventDataSource.getInstance().clear();
                mSender = new EventSender(wsClient, mSendInThread);
                mSender.start();
            }

            if (mDevice.getDeviceid() != null) {
                mDelayMonitor = new DelayMonitorManager(mDevice.getDeviceid(), wsClient);
                mDelayMonitor.start();
            }
        }
        running = true;
    }

    /**
     * Volatile so a write in onNetConnected is seen by reads on other threads, such as
     * onNetFailure's main-thread task.
     */
    volatile boolean running = false;

    @Override
    public void stopDeviceVideo() {
        Log.i("wetest","presenter stopping...");
        running = false;
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder = null;
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.stop();
            mAudioDecoder = null;
        }
        if(connectionMode == ConnectionMode.TCP || connectionMode == ConnectionMode.UDP){
            if (controlClient != null) {
                controlClient.stop();
                controlClient = null;
            }
            if (videoClient != null) {
                videoClient.stop();
                videoClient = null;
            }
        }else {
            if (mSender != null) {
                mSender.stop();
                mSender = null;
            }
            if (wsClient != null) {
                // Listeners are cleared first so this presenter is detached before the socket is
                // stopped.
                wsClient.clearListeners();
                wsClient.stop();
                wsClient = null;
            }
            if (mDelayMonitor != null) {
                mDelayMonitor.stopRunning();
            }
        }
        VideoDataSource.getInstance().clear();
        AudioDataSource.getInstance().clear();
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFile = null;
        }
    }




    @Override
    public void onTouchEvent(TouchEvtRecord touchEvt) {
        // Copies the fields into a new record; outside WebSocket mode single touches are dropped.
        TouchEvtRecord tEvt = new TouchEvtRecord(touchEvt.type, touchEvt.id, touchEvt.x, touchEvt.y, touchEvt.last);
        if(connectionMode == ConnectionMode.WebSocket){
            mSender.sendTouch(mDevice.getDeviceid(), tEvt);
        }
    }

    @Override
    public void onMultiTouchEvent(List<TouchEvtRecord> multiTouchEvtRecords) {
        List<TouchEvtRecord> tEvts = new ArrayList<>();
        for (TouchEvtRecord tEvt : multiTouchEvtRecords) {
            TouchEvtRecord tEvtRecord = new TouchEvtRecord(tEvt.type, tEvt.id, tEvt.x, tEvt.y, tEvt.last);
            tEvts.add(tEvtRecord);
        }
        if(mSendInThread){
            Event event = new Event(mDevice.getDeviceid(), tEvts);
            EventDataSource.getInstance().enqueueEvent(event);
        }else {
            if(connectionMode == ConnectionMode.WebSocket){
                mSender.sendMultiTouch(mDevice.getDeviceid(), tEvts);
            }
        }
    }

    @Override
    public void onButtonEvent(int type) {
        // In WebSocket mode buttons go straight through the sender; otherwise they are queued as
        // an Event with no touch list, eventType 1 and the button type.
        if(connectionMode == ConnectionMode.WebSocket){
            mSender.sendButton(mDevice.getDeviceid(),type);
        }else {
            Event event = new Event(mDevice.getDeviceid(), null);
            event.eventType = 1;  // Button event
            event.buttonType = type;
            EventDataSource.getInstance().enqueueEvent(event);
        }
    }



    @Override
    public void reConnect() {
        // Only WebSocket mode reconnects. Clearing running and isGotStream lets onNetConnected and
        // the next video packet set them again; the progress indicator is shown and hidden within
        // this one call.
        if (connectionMode == ConnectionMode.WebSocket) {
            mView.showLoadingProgress(true);
            running = false;
            isGotStream = false;
            wsClient.reconnectOut();
            mView.showLoadingProgress(false);
        }
    }


    private EventSender mSender;
    private WebSocketClient wsClient;
    /**
     * Single shared statistics object, mutated by the bus handler and by onNewFrameGot and re-sent
     * whole to the view.
     */
    VideoShowRealTimeInfo mRealTimeInfo;

    private void initFileInfoShow() {
        if (mNeedShowFileInfo) {
            String tempDir = null;
            // Prefers the external cache directory when external storage is mounted, else the
            // internal cache; the file is named after the device id with .h264 and opened in rwd
            // mode, so each content write reaches storage synchronously.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                tempDir = MainHelper.getAppContext().getExternalCacheDir().getAbsolutePath();
            }
            if (tempDir == null) {
                tempDir = MainHelper.getAppContext().getCacheDir().getAbsolutePath();
            }
            String path = tempDir + "/"+mDevice.getDeviceid() + ".h264";
            Log.i("wetest","handle enable show file : " + path);
            mView.enableShowFile(true, "Writing file: " + path);
            try {
                mFile = new RandomAccessFile(path, "rwd");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mView.enableShowFile(true, "Writing file fail: " + e.getMessage());
                mFile = null;
            }
        }

    }

    /**
     * Frame type, size and timestamp go into mRealTimeInfo without a view refresh; they show up
     * the next time a bus event pushes the object.
     */
    private void onNewFrameGot(H264Frame frame) {
        mRealTimeInfo.mFrameType = frame.getType();
        mRealTimeInfo.mFrameSize = frame.getLength();
        mRealTimeInfo.mFrameTimestamp = frame.getTimestamp();
        if (mNeedShowFileInfo) {
            if (mFile != null) {
                try {
                    mFile.write(frame.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        mFile.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    mView.enableShowFile(true, "Writing file fail: " + e.getMessage());
                }
            }
        }
    }

    private CloudStateReport reporter;

    @Override
    public void onExceptionReport(int type, String info) {
    }

    @Override
    public void onNetConnected() {
        Log.i("wetest","-----------running-----------");
        running = true;
    }

    /**
     * Used only for the per-frame interval in the debug log.
     */
    private long lastFrameTime = 0;

    /**
     * Guards against overlapping pings: a call while a ping thread is still running only logs.
     */
    private volatile boolean pinging = false;

    /**
     * Resolves the host of the configured WebSocket URL on a new thread and logs its maximum
     * round-trip time beside the two delays; the finally block clears pinging even if parsing or
     * pinging throws.
     */
    final void pingTest(final long wholeDelay, final long serverDelay){
        if(pinging){

            Log.i("wetest","is pinging");
        }else {
            pinging = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String wsUrl = GlobalConfig.getWebSocketUrl();
                        // host part of the url
                        String h = Uri.parse(wsUrl).getHost();
                        if (h != null && !h.isEmpty()) {
                            Log.i("wetest", "ping " + h);
                            Log.i("wetest", "ping time: " + PingUtil.getMaxRTT(h) + " whole delay: " + wholeDelay + " remote delay: " + serverDelay);
                        }
                    } finally {
                        pinging = false;
                    }
                }
            }).start();
        }

    }
    /**
     * Start time of the last ping, so ping tests run at most once every 5 seconds.
     */
    long lastPingStamp = 0;

    @Override
    public void onNetGetText(final String text) {
        mSubscriptions.add(MainHelper.runOnMainThread(new IMainThreadOp() {
            @Override
            public void run() {
                if (text.contains("caldelayres")) {
                    try {
                        JSONObject jsResponse = new JSONObject(text);
                        long sdkTimestamp = jsResponse.getLong("sdktimestamp");
                        long nowTimestamp = System.currentTimeMillis();
                        // For example sdktimestamp 1000 and a local time of 1180 give a whole
                        // delay of 180 ms, and server timestamps 1050 and 1070 give a server delay
                        // of 20 ms; the whole delay subtracts the echoed timestamp from this
                        // device's clock.
                        long wholeDelay = nowTimestamp - sdkTimestamp;
                        long serverDelay = jsResponse.getLong("serverrestimestamp") - jsResponse.getLong("serverreqtimestamp");
                        // Posted under 48, the code that subscribe's handler treats as a delay
                        // result.
                        MainHelper.postEvent(48, new DelayBean(wholeDelay, serverDelay));
                        Log.i("wetest", "the whole delay: "+" "+wholeDelay+" emu to server: "+serverDelay);
                        if (running) {
                            if (mDelayMonitor != null) {
                                mDelayMonitor.setLastDelay(wholeDelay);
                            }
                        }
                        if (delayReportListener != null) {
                            delayReportListener.onDelayReport((int) wholeDelay);
                        }
                        long now = System.currentTimeMillis();
                        // For example a 250 ms delay with the last ping 6 seconds ago starts a
                        // ping, while the same delay 2 seconds later does not.
                        if (wholeDelay > 200 && (now - lastPingStamp) > 5000) { // delay over 200 ms, start ping test
                            lastPingStamp = now;
                            pingTest(wholeDelay, serverDelay);
                        }

                    } catch (Exception e) {
                        Log.i("wetest","onNetGetText exception : " + e.toString());
                    }
                } else if (text.contains("device already alloced to other web")) {
                    ExceptionReportHandler.getInstance().reportException(1004, "该设备已被占用");
                    mView.showLoadingFail("该设备已被占用");
                    mView.goBack();
                } else if (text.contains("ECONNRESET")) {
                    ExceptionReportHandler.getInstance().reportException(1001, "连接断开,请重连:" + text);
                    mView.showLoadingFail(text);
                } else {
                    Log.e("wetest","LOADING_EXCEPTION: "+ text);
                    ExceptionReportHandler.getInstance().reportException(1005, "画面加载失败:" + text);
                    mView.showLoadingFail(text);


                }
            }
        }));
    }

    /**
     * Window start and byte count for the flow figure; the packet that opens the first window is
     * not counted.
     */
    private long fpsTime = 0;
    private long bytesLength = 0;

    @Override
    public void onNetGetBytes(final byte[] value) {
        if (value != null) {
            // The first byte picks the stream, 0 for video and anything else for audio; the whole
            // array, marker byte included, becomes the frame.
            if (value[0] == 0) { // video
                if (!isGotStream) { // first frame
                    isGotStream = true;
                }
                if (fpsTime == 0) {
                    fpsTime = SystemClock.uptimeMillis();
                } else {
                    long now = SystemClock.uptimeMillis();
                    long interval = now - fpsTime;
                    bytesLength += value.length;
                    if (interval > 2000) {
                        double flow;
                        // Bytes per millisecond, that is kilobytes per second: 500000 bytes over
                        // 2500 ms gives 1000/2500*500000/1000 = 200, posted as event 41.
                        flow = 1000.0 / (interval * 1.0) * bytesLength / 1000.0;
                        MainHelper.postEvent(41, (int) flow);
                        fpsTime = now;
                        bytesLength = 0;
                    }
                }

                long now = SystemClock.uptimeMillis();
                Log.d("wetest", "new frame len: " + value.length + " interval: "+ (now- lastFrameTime));
                lastFrameTime = now;
                H264Frame frame = new H264Frame(value);
                onNewFrameGot(frame);
                VideoDataSource.getInstance().enqueueFrame(frame);
            } else { // audio
                byte[] audioData = value;
                AudioFrame aFrame = new AudioFrame();
                aFrame.setData(audioData);
                AudioDataSource.getInstance().enqueueFrame(aFrame);
            }
        }
    }

    @Override
    public void onNetDisconnected() {
        // Posted to the main thread; the fixed disconnect message is shown regardless of running.
        mSubscriptions.add(MainHelper.runOnMainThread(new IMainThreadOp() {
            @Override
            public void run() {
                mView.showLoadingProgress(false);
                mView.showLoadingFail("连接已断开");
            }
        }));
    }

    @Override
    public void onNetFailure(final String msg) {
        mSubscriptions.add(MainHelper.runOnMainThread(new IMainThreadOp() {
            @Override
            public void run() {
                mView.showLoadingProgress(false);
                // Progress is always hidden, but the poor-network message appears only for a
                // non-null msg while running.
                if (msg != null && running) {
                    Log.w("wetest","网络差:" + msg);
                    mView.showLoadingFail("网络差");
                }
            }
        }));
    }
}
