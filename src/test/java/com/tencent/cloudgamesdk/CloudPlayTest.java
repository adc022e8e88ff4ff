/*
 * Drives the cloud-play screens against a local CloudGameServer on loopback ports. Each test
 * starts either ControllerCloudActivity with the extras the QR scan builds, or CloudPlayActivity
 * with a WebSocket DeviceBean. The test then calls the fragment's surface callbacks by hand and
 * waits on text lines the server records or on the activity finishing. Waits mix real sleeps,
 * which let the session's network threads run, with draining of the main looper, where those
 * threads post their results. Exception reports from the ExceptionReportHandler singleton are
 * collected into a list the tests inspect. tearDown ends whatever is still open and joins the
 * threads the test started.
 */
package com.tencent.cloudgamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.TextView;

import com.tencent.cloudgamesdk.cloudplay.CloudPlayActivity;
import com.tencent.cloudgamesdk.cloudplay.CloudPlayFragment;
import com.tencent.cloudgamesdk.cloudplay.NetWorkStateReceiver;
import com.tencent.cloudgamesdk.common.ExceptionReportHandler;
import com.tencent.cloudgamesdk.common.IExceptionReportListener;
import com.tencent.cloudgamesdk.protocol.VideoInfo;
import com.tencent.cloudgamesdk.protocol.bean.DeviceBean;
import com.tencent.wefpmonitor.R;
import com.tencent.wetestcontroller.widget.ControllerCloudActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import server.CloudGameServer;

/** Cloud play sessions against the loopback cloud-game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayTest {
    /**
     * These are also the exact bytes the audio test expects the track to receive.
     */
    private static final byte[] ADTS = bytes(0xff, 0xf1, 0x50, 0x80, 0x01, 0x3f, 0xfc, 0x21, 0x00);
    // Hand-built media: SPS (baseline, 640x480), PPS, IDR and P slices, and two ADTS AAC frames.
    private static final List<byte[]> MEDIA = Arrays.asList(
            bytes(0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0xda, 0x02, 0x80, 0xf6, 0x40),
            bytes(0, 0, 0, 1, 0x68, 0xce, 0x38, 0x80),
            bytes(0, 0, 0, 1, 0x65, 0x88, 0x84, 0x00, 0x33, 0xff),
            bytes(0, 0, 0, 1, 0x41, 0x9a, 0x02, 0x04),
            ADTS, ADTS);

    private CloudGameServer server;
    /**
     * Kept so that tearDown can end whichever activity the test built.
     */
    private ActivityController<? extends AppCompatActivity> controller;
    private CloudPlayFragment fragment;
    /**
     * The fragment receives this holder directly. Its Surface wraps a SurfaceTexture and is built
     * once per test instance, so every callback sees the same Surface.
     */
    private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
        final Surface surface = new Surface(new SurfaceTexture(false));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };
    /**
     * Filled by the report listener with entries of the form "code content", such as "1004
     * 该设备已被占用". It is copy-on-write so additions from other threads do not disturb the test
     * thread's reads.
     */
    private final List<String> exceptions = new CopyOnWriteArrayList<>();
    private Set<Thread> threadsBefore;

    @Before
    public void setUp() throws Exception {
        // A snapshot of the live threads, so that tearDown joins only threads started during the
        // test.
        threadsBefore = Thread.getAllStackTraces().keySet();
        server = new CloudGameServer("key-1");
    }

    @After
    public void tearDown() throws Exception {
        // A test that already destroyed its activity is skipped here. Otherwise the surface is
        // torn down before the activity, the same order serverGoneIsReportedAsDisconnect uses.
        if (!controller.get().isDestroyed()) {
            fragment.surfaceDestroyed(holder);
            controller.pause().stop().destroy();
        }
        // Runs what the teardown posted before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
        // The session's worker threads end within their 5 s poll; none may run into the next test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads named like Thread-12, or with a name ending in Client, are joined, for
            // at most 6 s each.
            if (!threadsBefore.contains(t) && t.getName().matches("Thread-\\d+|.*Client")) t.join(6000);
        }
    }

    /** Starts the cloud screen the way the QR scan does, and lets the system create its surface. */
    private ControllerCloudActivity startControllerCloud(String key) {
        // Uses the same keys and types as the cloud branch of the QR scan: deviceId and testId as
        // strings, width and height as ints. The three addresses point at the server's WebSocket,
        // TCP and UDP ports.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControllerCloudActivity.class)
                .putExtra("deviceId", "42")
                .putExtra("serverIP", "127.0.0.1:" + server.wsPort())
                .putExtra("server_config_tcp", "127.0.0.1:" + server.tcpPort())
                .putExtra("server_config_udp", "127.0.0.1:" + server.udpPort())
                .putExtra("width", 720).putExtra("height", 1280)
                .putExtra("controlkey", key).putExtra("testId", "7");
        return (ControllerCloudActivity) show(Robolectric.buildActivity(ControllerCloudActivity.class, intent));
    }

    private Activity show(ActivityController<? extends AppCompatActivity> c) {
        // setup runs create, start, resume and visible, so the fragment is already attached when
        // it is looked up.
        controller = c.setup();
        fragment = (CloudPlayFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.id_fl_content);
        // Robolectric makes no real surface, so the callbacks the view would fire are invoked here
        // with a 720x1280 RGBA size.
        fragment.surfaceCreated(holder);
        fragment.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        // Registered after the surface exists, so only reports raised from then on are seen. Each
        // entry joins the code and the content with one space.
        ExceptionReportHandler.getInstance().registerExceptionReportListener(new IExceptionReportListener() {
            @Override
            public void onExceptionReport(int code, String content) {
                exceptions.add(code + " " + content);
            }
        });
        return controller.get();
    }

    /** Runs the main looper until the loading progress is gone (at most 5 s). */
    private boolean loadingGone() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The loading dialog must be showing on entry, or the wait would pass without proving
        // anything.
        assertTrue(progress.isShowing());
        for (int i = 0; i < 250 && progress.isShowing(); i++) {
            idle(20);
        }
        return !progress.isShowing();
    }

    private void idle(long ms) throws InterruptedException {
        // The real sleep lets the session's threads make progress, and idle then runs the tasks
        // they posted to the main looper, which the test must drain itself.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean finishesWithin(Activity activity, int ms) throws InterruptedException {
        // Runs ms / 20 rounds, each a 20 ms sleep plus 100 ms of looper time, so delayed posts
        // such as timeouts fire sooner than wall time. For example, 5000 gives 250 rounds and 25 s
        // of looper time.
        for (int i = 0; i < ms / 20 && !activity.isFinishing(); i++) {
            idle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity.isFinishing();
    }

    @Test
    public void sessionStartsWithTheExtrasOnControlAndVideoChannels() throws Exception {
        Activity activity = startControllerCloud("key-1");
        // The server was built with key-1, so this start is accepted. testId 7 appears as both
        // code and identity, and flag=1 marks the control channel's request.
        assertNotNull(server.await("2003 flag=1 code=7 key=key-1 identity=7", 5000));
        // the KCP video channel asks for the stream too
        assertNotNull(server.await("2003 flag=0 code=7 key=key-1 identity=7", 5000));
        // A short settle checks that an accepted start does not end the session.
        idle(200);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedStartEndsTheSessionWithTheServerMessage() throws Exception {
        // other-key differs from the server's key-1, so the start is refused.
        Activity activity = startControllerCloud("other-key");
        assertNotNull(server.await("2003 flag=1", 5000));
        assertTrue(finishesWithin(activity, 5000));
        // Code 1001 is followed by the prefix and then the server's refusal text.
        assertTrue(exceptions.toString(), exceptions.contains("1001 连接断开,请重连:control key other-key refused"));
        // Destroying the activity here makes tearDown skip it and lets the unregister on destroy
        // be checked.
        fragment.surfaceDestroyed(holder);
        controller.pause().stop().destroy();
        // Reads the handler's private list by reflection, where the destroyed activity must no
        // longer be present.
        List<?> listeners = ReflectionHelpers.getField(ExceptionReportHandler.getInstance(), "listeners");
        assertFalse(listeners.contains(activity));
    }

    @Test
    public void mediaPacketsAreDecodedAndTheLoadingProgressGoesAway() throws Exception {
        final List<byte[]> pcm = new CopyOnWriteArrayList<>();
        // The shadow passes every AudioTrack write to this listener, and pcm collects them across
        // threads.
        ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> pcm.add(data);
        ShadowAudioTrack.addAudioDataListener(audio);
        // The media is set before the session starts so that the server streams it.
        server.setMedia(MEDIA);
        startControllerCloud("key-1");
        assertTrue(loadingGone());
        // the video area takes the 4:3 size the SPS tells, across the screen's width
        SurfaceView surface = controller.get().findViewById(R.id.id_surface);
        // width*3 == height*4 holds only for 4:3, for example 320 wide by 240 high.
        assertEquals(surface.getLayoutParams().width * 3, surface.getLayoutParams().height * 4);
        // the host's codec copies, so the track plays the ADTS bytes as they came
        for (int i = 0; i < 100 && pcm.isEmpty(); i++) idle(20);
        // Removed before the assert so a failing check does not leave this static listener active
        // for later tests.
        ShadowAudioTrack.removeAudioDataListener(audio);
        assertArrayEquals(ADTS, pcm.get(0));
    }

    @Test
    public void touchesAndKeysReachTheServer() throws Exception {
        Activity activity = startControllerCloud("key-1");
        // Waiting for the start request makes sure the session is live before any input is sent.
        assertNotNull(server.await("2003 flag=1", 5000));
        SurfaceView surface = activity.findViewById(R.id.id_surface);
        // the 720x1280 video is letterboxed on the 320x470 screen; the surface holds the picture alone
        int w = surface.getLayoutParams().width;
        int h = surface.getLayoutParams().height;
        // A surface narrower than the display shows the picture was letterboxed rather than
        // stretched.
        assertTrue(w < activity.getResources().getDisplayMetrics().widthPixels);
        long t = SystemClock.uptimeMillis();
        // the middle of the picture's width, a quarter down: (200*720/1280, 100)
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2f, h / 4f, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w / 2f, h / 4f, 0));
        // Only key-down events are dispatched, and each is expected as one 1023 line.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        // The two touch lines share the same mapped point and differ only in type, one line for
        // each dispatched event.
        assertNotNull(server.await("1089 type=1 id=0 x=112 y=100 pressure=1 last=1", 5000));
        assertNotNull(server.await("1089 type=0 id=0 x=112 y=100 pressure=1 last=1", 5000));
        assertNotNull(server.await("1023 button=2 1", 5000));
        assertNotNull(server.await("1023 button=0 1", 5000));
    }

    @Test
    public void delayProbesAreAnsweredAndReported() throws Exception {
        startControllerCloud("key-1");
        // Probes name device 42 and are given 6 s rather than the usual 5.
        assertNotNull(server.await("1151 device=42", 6000));
        String report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            idle(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wetest")) {
                // The measured delay is logged as a number between two runs of 22 dashes, for
                // example 22 dashes, then 35, then 22 dashes.
                if (item.msg.matches("-{22}\\d+-{22}")) report = item.msg;
            }
        }
        assertNotNull("delay report reached the activity", report);
    }

    @Test
    public void webSocketSessionStreamsAndMeasuresDelay() throws Exception {
        server.setMedia(MEDIA);
        Context context = RuntimeEnvironment.getApplication();
        // The device 42, key-1 and 7 given here are the values the startbroad message must carry.
        DeviceBean device = new DeviceBean("42", "key-1", "7", null, null, "127.0.0.1:" + server.wsPort(), 720, 1280);
        Activity activity = show(Robolectric.buildActivity(CloudPlayActivity.class,
                CloudPlayActivity.newIntent(context, device, new VideoInfo(720, 1280))));
        // The WebSocket form of the session sends one JSON startbroad command instead of the 2003
        // lines.
        assertNotNull(server.await("ws {\"flow\":\"42\",\"controlkey\":\"key-1\",\"cmd\":\"startbroad\",\"identity\":\"7\"}", 5000));
        assertTrue(loadingGone());
        // Matched by prefix only, since the JSON continues after cmd.
        assertNotNull(server.await("ws {\"flow\":\"42\",\"cmd\":\"caldelayreq\"", 6000));
        TextView delay = activity.findViewById(R.id.id_tv_sdk_delay);
        // Polls for up to 2 s until the delay label gets text.
        for (int i = 0; i < 100 && delay.getText().length() == 0; i++) idle(20);
        assertTrue(delay.getText().toString(), delay.getText().toString().startsWith("总: "));
        assertTrue(exceptions.isEmpty());
        // to the background and back: the network receiver is registered once
        controller.pause().resume();
        int registered = 0;
        // Counts the receivers that match CONNECTIVITY_ACTION, so a second registration on resume
        // would raise the count to 2.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            registered += receiver instanceof NetWorkStateReceiver ? 1 : 0;
        }
        assertEquals(1, registered);
    }

    @Test
    public void webSocketDeviceTakenByAnotherWebClientEndsTheSession() throws Exception {
        // The server marks device 42 as held before the client asks, so the start is turned away.
        server.allocate("42");
        DeviceBean device = new DeviceBean("42", "key-1", "7", null, null, "127.0.0.1:" + server.wsPort(), 720, 1280);
        Activity activity = show(Robolectric.buildActivity(CloudPlayActivity.class,
                CloudPlayActivity.newIntent(RuntimeEnvironment.getApplication(), device, new VideoInfo(720, 1280))));
        assertTrue(finishesWithin(activity, 5000));
        // Code 1004 is the report for a device that is already taken.
        assertTrue(exceptions.toString(), exceptions.contains("1004 该设备已被占用"));
    }

    @Test
    public void serverGoneIsReportedAsDisconnect() throws Exception {
        Activity activity = startControllerCloud("key-1");
        assertNotNull(server.await("2003 flag=1", 5000));
        // to the background and back: the surface goes and comes, the listeners stay
        controller.pause();
        // The surface goes after pause, as on a real trip to the background. received is cleared
        // so the next await can only match a start sent after resume.
        fragment.surfaceDestroyed(holder);
        server.received.clear();
        controller.resume();
        fragment.surfaceCreated(holder);
        fragment.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        assertNotNull(server.await("2003 flag=1", 5000));
        // Closing the server mid-session must end the activity, and the first report must be the
        // 1001 disconnect.
        server.close();
        assertTrue(finishesWithin(activity, 5000));
        assertTrue(exceptions.toString(), !exceptions.isEmpty() && exceptions.get(0).startsWith("1001 连接断开,请重连:"));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // The cast keeps the low 8 bits, so 0xff becomes -1 and the tables can be written as
        // unsigned values.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }
}
