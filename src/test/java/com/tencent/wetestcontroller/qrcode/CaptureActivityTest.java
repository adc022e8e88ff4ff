/*
 * Drives the QR scanner end to end under Robolectric. Each test opens CaptureActivity from the
 * main screen, hands the camera shadow one preview frame holding a generated QR code, and checks
 * which screen the scanner starts, if any. A ControllerServer made with Session.KEY acts as the
 * gateway, so a controller session started from the scanned intent can be checked for its
 * authentication message. setUp gives every test a new app process, a started server and camera
 * permission, and tearDown ends any session before it stops the server.
 */
package com.tencent.wetestcontroller.qrcode;

import static com.tencent.wetestcontroller.Session.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.WTMainActivity;
import com.tencent.tdr.codec2.Composite;
import com.tencent.wefpmonitor.AppHost;
import com.tencent.wefpmonitor.R;
import com.tencent.wetestcontroller.ControllerActivity;
import com.tencent.wetestcontroller.Session;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ControllerServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private ControllerServer server;
    private ActivityController<ControllerActivity> session;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        server = new ControllerServer(Session.KEY).start().asGateway();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        if (session != null) {
            // The lifecycle runs in reverse only when a test built a session. The tests that only
            // scan leave it null.
            session.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Opens the scanner from the main screen's remote row and shows the camera text as a QR code
     * in an NV21 preview frame of the camera's preview size.
     */
    private static Intent scan(String text) throws Exception {
        // setup takes the main screen through create, start and resume. The click on the remote
        // row is what starts the scanner, which nextScreen then reads back.
        Activity main = Robolectric.buildActivity(WTMainActivity.class).setup().get();
        main.findViewById(R.id.remote_layout).performClick();
        CaptureActivity capture = (CaptureActivity) AppHost.start(nextScreen(main));
        // The code and the frame both use the preview size, so each module of the code maps pixel
        // for pixel onto the luminance plane.
        Camera.Size size = capture.camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a width*height luminance plane followed by interleaved chroma at quarter
        // resolution, which is 1.5 bytes per pixel. For 640x480 that is 307200 + 153600 = 460800
        // bytes, and the fill of 128 leaves the chroma neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written, row by row at index y*width+x. A dark
                // module gets 16 and a light one gets 235, the ends of video-range luma.
                frame[y * size.width + x] = code.get(x, y) ? (byte) 16 : (byte) 235;
            }
        }
        // The frame reaches the scanner's preview callback as a camera frame would, and the result
        // is whatever screen the scanner starts after decoding.
        shadowOf(capture.camera).invokePreviewCallback(frame);
        return nextScreen(capture);
    }

    /** The next screen of this app that was started (the main screen also asks for permissions). */
    private static Intent nextScreen(Activity activity) {
        // Started intents without a component are skipped. The loop stops at the first intent
        // naming a screen, or at null once nothing more was started.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void scannedCodeStartsSessionThatAuthenticatesWithItsKey() throws Exception {
        // The URL carries Session's deviceId and key, so the session it starts should authenticate
        // against this test's server.
        Intent next = scan("http://wetest.example/ctrl?deviceId=4242&width=1152&height=1920"
                + "&testId=7&key=secret&playvideo=false");
        assertEquals(ControllerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1920", next.getStringExtra("height"));

        // The session is built from the scanned intent itself, so the test proves that the
        // scanner's extras are enough to start one.
        session = Robolectric.buildActivity(ControllerActivity.class, next).setup();
        // The test waits until the server holds exactly one message under 2074, which it then
        // reads as the authentication message.
        await(() -> server.received(2074).size() == 1);
        Composite auth = server.received(2074).get(0);
        assertEquals("secret", ControllerServer.authKey(auth));
        assertEquals(4242, auth.header.deviceId);
        assertFalse(session.get().isFinishing());
    }

    @Test
    public void cloudCodeStartsCloudSession() throws Exception {
        // For the cloud screen, height arrives as an int, while deviceId and testId stay strings.
        Intent next = scan("http://wetest.example/cloud?deviceId=42&serverIP=127.0.0.1:9"
                + "&server_config_tcp=127.0.0.1:10&server_config_udp=127.0.0.1:11"
                + "&width=720&height=1280&controlkey=k&testId=t7");
        assertEquals("com.tencent.wetestcontroller.widget.ControllerCloudActivity",
                next.getComponent().getClassName());
        assertEquals(1280, next.getIntExtra("height", 0));
        assertEquals("127.0.0.1:10", next.getStringExtra("server_config_tcp"));
        assertEquals("t7", next.getStringExtra("testId"));
        assertEquals("42", next.getStringExtra("deviceId"));
    }

    @Test
    public void codeThatIsNoSessionKeepsScanning() throws Exception {
        // Null means the scanner started no screen. It shows the toast instead and keeps scanning.
        assertEquals(null, scan("hello"));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next check can only see a toast from the second scan.
        ShadowToast.reset();
        // This cloud URL lacks the controlkey and server_config fields of the valid one, and the
        // scanner refuses it too.
        assertEquals(null, scan("http://wetest.example/cloud?deviceId=d1&serverIP=127.0.0.1:9&width=720&height=1280"));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
    }
}
