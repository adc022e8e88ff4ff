/*
 * The camera is tied to the resumed state: onResume or the permission answer opens it, and onPause
 * releases it. The preview starts once both the camera and the preview surface exist, whichever
 * comes last. Each frame is decoded on its own. A frame without a code is dropped silently, and a
 * code that cannot build a session intent is toasted once per distinct text. The first usable code
 * stops the frame callback, starts the chosen screen and closes the scanner.
 */
package com.tencent.wetestcontroller.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import com.tencent.wetestcontroller.ControllerActivity;
import com.tencent.wetestcontroller.net.UrlParams;

import java.util.Map;

/**
 * QR scanner of the remote-control row: shows the camera preview, decodes each preview frame and,
 * once a frame holds a session code (a URL whose query carries the session), starts the
 * controller session (ControllerActivity) or, when the code names a cloud server (serverIP), the
 * cloud session.
 */
public class CaptureActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Named by a string rather than a class reference, and resolved in this app's package by
     * setClassName.
     */
    private static final String CLOUD_ACTIVITY =
            "com.tencent.wetestcontroller.widget.ControllerCloudActivity";

    Camera camera;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed, so openCamera knows whether it can start
     * the preview straight away.
     */
    private boolean surfaceReady;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Holds the last text rejected as a session code. The camera sees the same code frame after
     * frame, so without this field the toast would repeat until a different bad code is read.
     */
    private String lastInvalid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult, which does not check request code
            // 0.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // A denied request, or a cancelled one with empty results, closes the scanner because it
        // cannot work without the camera.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The frame callback is cleared before stopping so that no frame reaches a released
            // camera. The field is nulled so the next openCamera opens a new one.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        // Both onResume and the permission answer can call this, so a camera that is already open
        // is kept rather than opened twice.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // A failed preview is only logged, and the screen then gets no frames.
            WeTestLogger.error("CaptureActivity preview : " + e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        surfaceReady = false;
    }

    /** Preview frames are NV21: the first width x height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The luminance source spans the full preview size, so the whole frame is searched.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))))
                    .getText();
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            // Runs after success and failure alike, so the next frame always starts from a reset
            // reader.
            reader.reset();
        }
        Intent intent;
        try {
            // Any throw from parsing or from sessionIntent marks the text invalid, for example a
            // missing deviceId that reaches Integer.parseInt as null.
            intent = sessionIntent(UrlParams.parseQuery(text));
        } catch (Exception e) {
            if (!text.equals(lastInvalid)) {
                lastInvalid = text;
                WeTestLogger.warn("CaptureActivity not a session code : " + text);
                Toast.makeText(this, "无效的二维码", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Frames keep arriving until the callback is removed, so clearing it first keeps a later
        // frame from starting the session a second time.
        cam.setPreviewCallback(null);
        startActivity(intent);
        finish();
    }

    /**
     * The presence of serverIP alone picks the cloud screen. Numbers are parsed here so that
     * malformed values fail before launch. For example, deviceId=042 becomes the string 42 for the
     * cloud screen.
     */
    private Intent sessionIntent(Map<String, String> p) {
        Intent intent = new Intent();
        if (p.containsKey("serverIP")) {
            intent.setClassName(this, CLOUD_ACTIVITY);
            intent.putExtra("deviceId", String.valueOf(Integer.parseInt(p.get("deviceId"))));
            intent.putExtra("serverIP", p.get("serverIP"));
            intent.putExtra("server_config_tcp", p.get("server_config_tcp"));
            intent.putExtra("server_config_udp", p.get("server_config_udp"));
            intent.putExtra("width", Integer.parseInt(p.get("width")));
            intent.putExtra("height", Integer.parseInt(p.get("height")));
            intent.putExtra("controlkey", p.get("controlkey"));
            intent.putExtra("testId", p.get("testId"));
        } else {
            intent.setClass(this, ControllerActivity.class);
            intent.putExtra("response", 0);
            // parseBoolean gives false for a missing or non-true value, so playvideo never rejects
            // a code.
            intent.putExtra("playvideo", Boolean.parseBoolean(p.get("playvideo")));
            intent.putExtra("deviceId", Integer.parseInt(p.get("deviceId")));
            // In this branch width and height stay strings and may be null when absent, while the
            // cloud branch passes them as ints.
            intent.putExtra("width", p.get("width"));
            intent.putExtra("height", p.get("height"));
            intent.putExtra("testId", Integer.parseInt(p.get("testId")));
            intent.putExtra("key", p.get("key"));
        }
        return intent;
    }
}
