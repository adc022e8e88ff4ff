/*
 * Runs a foreground service that keeps a floating overlay on screen during a performance test,
 * polls every 500 ms whether the test should end, and records marker, hardware and screenshot data
 * while it runs. onCreate posts the notification, inflates the overlay, loads the test config and
 * starts the battery/thermal reader threads plus a looper thread that backs workHandler.
 * onStartCommand reads the mode extras, adds the overlay, sets up screenshot capture
 * (SnapshotHelper below API 21, a MediaProjection virtual display feeding an ImageReader
 * otherwise) and then starts the check and timer loops. The background threads share the battery,
 * temperature and Pss fields and stop when running is cleared. checkTest hands over to stopTest,
 * which tears everything down and calls stopSelf, so onDestroy runs last.
 */
package com.tencent.cube.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.ai;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.activity.AftermathActivity;
import com.tencent.cube.activity.CubeHomePageActivity;
import com.tencent.cube.activity.GenericHomePageActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.config.TestConfig;
import com.tencent.cube.log.TraceLog;
import com.tencent.cube.manager.Logger;
import com.tencent.cube.manager.ProcessUtil;
import com.tencent.cube.manager.SystemManager;
import com.tencent.cube.receiver.BatteryReceiver;
import com.tencent.cube.util.ScreenshotUtil;
import com.tencent.cube.util.PathUtil;
import com.tencent.cube.util.RootUtil;
import com.tencent.cube.util.DebugLog;
import com.tencent.cube.util.SnapshotHelper;
import com.tencent.cube.util.ShotUtil;
import com.tencent.cube.util.ErrorReporter;
import com.tencent.cube.util.DialogUtil;
import com.tencent.cube.util.BatteryInfo;
import com.tencent.cube.util.ThermalUtil;
import com.tencent.wefpmonitor.R;
import com.uw.cubex.CubeXTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.ByteBuffer;

public class FloatUnityService extends Service {
    /**
     * Status labels in the overlay; onStartCommand fills them according to the test mode.
     */
    private TextView alertText1 = null;
    private TextView alertText2 = null;
    /**
     * Period in milliseconds at which timerTask reposts itself to refresh the overlay timer.
     */
    private int refreshInterval = 1000;

    private final int typeOne = 1, typeZero = 0;

    private int sampleState = 1;

    private WindowManager windowManager;
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private TextView menuButton;
    /**
     * Touch position inside the view at ACTION_DOWN. moveWindow subtracts it from the raw
     * coordinates so the window's top-left corner keeps the same offset from the finger; ACTION_UP
     * resets it to 0.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Latest raw touch coordinates. In portrait the status bar height is subtracted from Y so it
     * matches the window's layout y.
     */
    private float rawX;
    private float rawY;
    /**
     * Raw position at ACTION_DOWN, compared with the ACTION_UP position in updateButtonVisibility
     * to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    private RelativeLayout buttonLayout;

    private Button snapStartButton;
    private Button snapEndButton;
    /**
     * Private sampling.txt, opened in initViews. messageHandler appends start/end marker lines to
     * it and onDestroy closes it. It stays null if opening failed.
     */
    private Writer samplingWriter;
    /**
     * Wall time of the last start-marker click. An end click counts only if it comes more than
     * clickDelay (3000 ms) later.
     */
    private long startTime;
    private long clickDelay = 3000;
    private final int maxDuration = 2 * 60 * 60 * 1000;
    private int lastPid = -1;
    private boolean paused = false;
    /**
     * Writer for hardwareinfo.txt, used only by HardwareSaver in test type 4.
     */
    private Writer hardwareWriter;

    /**
     * Cleared by the stop dialog, by the failed first-result wait and by stopTest. Once it is
     * false, the next checkTest call runs stopTest.
     */
    private boolean testRunning = false;
    /**
     * Once updateTimer sets this, updateButtonVisibility returns at once, so later taps no longer
     * toggle the menu.
     */
    private boolean hideFloat = false;
    private Button timerButton;
    private Button stopButton;
    private int sampleCount = 0;

    private boolean glTest;
    /**
     * INJECT_FLAG extra, 0 when absent. In root mode, 0 selects the "injection failed" labels and
     * hides the menu.
     */
    private int injectFlag = 0;
    private int restartFlag = 0;
    /**
     * Loop condition for HardwareSaver, ThermalReader and PssReader. onCreate sets it only for
     * test types 4 and 1; stopTest and the failed first-result path clear it.
     */
    private boolean running = false;
    private TestConfig testConfig;
    private String monitorFileName = null;
    private long lastTimestamp = -1;
    private File snapshotDirFile = null;
    private StatFs statFs = null;
    private String snapshotDir = null;
    private boolean snapshotStarted = false;
    private boolean snapshotFinished = false;
    private long testStartTime;
    private static boolean firstRun = true;
    /**
     * -1 means no reading yet. HardwareSaver writes nothing until both values and cpuTemp have
     * been filled in. batteryTemp is divided by 10 when written.
     */
    private int batteryPower = -1;
    private int batteryTemp = -1;
    /**
     * Written by ThermalReader in degrees. It is 0 when neither thermal zone could be read and -1
     * before the first round.
     */
    private float cpuTemp = -1;
    /**
     * True when the battery read in onCreate passed the range check. ThermalReader then polls the
     * battery itself; otherwise a BatteryReceiver is registered.
     */
    private boolean hasBatteryInfo = false;

    /**
     * Uptime when onCreate ran. It is the base for the glTest timer text and for the 3600 s limit
     * in unityTest mode.
     */
    private long startUptime;

    private boolean menuHidden = false;
    private boolean menuToggled = false;
    /**
     * Cleared when neither glTest nor unityTest is set, so onDestroy does not try to remove a
     * timer callback that was never posted.
     */
    private boolean timerEnabled = true;
    private boolean rooted;
    private boolean unityTest = false;
    private BatteryReceiver batteryReceiver;

    //无法采集到unity数据处理
    private double lastDataCount;
    /**
     * Count of consecutive checkTest ticks whose integer running time equals lastDataCount. At 30
     * ticks (about 15 s at 500 ms) the no-data window is shown and the count restarts.
     */
    private int noDataCount = 0;
    /**
     * Makes the no-data error report go out at most once per service instance, even if the no-data
     * window is shown repeatedly.
     */
    private boolean noDataReported = false;
    /**
     * Selects how stopTest ends the test (STOP message on the APM socket instead of
     * MonitorClient.endTest) and writes marker times as epoch seconds.
     */
    private boolean isApmSdk;

    /**
     * Highest running time seen by HardwareSaver in test type 1. Hardware info is sent only when
     * this value grows.
     */
    private int maxFrames = 0;

    //截图相关变量
    private boolean legacySnapshot = false;

    //针对Lollipop以上的新版本截图
    private int density;
    private VirtualDisplay virtualDisplay;
    private MediaProjectionManager projectionManager = null;
    private MediaProjection mediaProjection = null;
    private Display display;
    private OrientationListener orientationListener;
    /**
     * Last display rotation seen. OrientationListener rebuilds the virtual display only when the
     * rotation really changes.
     */
    private int rotation;
    private ProjectionCallback projectionCallback;
    private ImageReader imageReader;
    private int screenWidth;
    private int screenHeight;
    private final int projectionCode = 9;
    /**
     * Set in onStartCommand once a MediaProjection is available. It gates createVirtualDisplay,
     * the onStop teardown and releaseCapture.
     */
    private boolean snapshotReady = false;
    /**
     * Handler on the looper thread started at the end of onCreate. It receives image, projection
     * and release work so that these run on one thread; onDestroy quits its looper.
     */
    private Handler workHandler;
    /**
     * Wall time in ms of the last frame that was saved. Frames closer to it than pollInterval
     * minus imageCost are dropped.
     */
    private long lastImageTime = 0;
    /**
     * Seconds at the first image callback. In the generic view, file names are seconds since this
     * moment.
     */
    private long firstImageTime = 0;
    private final int pollInterval = 1000;
    /**
     * Milliseconds the last onImageAvailable call spent acquiring and copying, capped at 1000. It
     * shortens the next throttle window so saves stay about pollInterval apart.
     */
    private int imageCost = 0;
    private int lastFrame = -1;
    /**
     * Sum of the target process's Pss values in kB, written by PssReader and sent along with
     * hardware info in test type 1.
     */
    private int pssKb = 0;
    /**
     * Set when the first-result wait fails. stopTest checks it to skip data processing and the
     * result screen, then clears it.
     */
    private boolean restartPending = false;
    private boolean released = false;

    //图片缩放
    private Bitmap scaleBitmap(Bitmap bitmap) {
        // Scales both sides by 0.5 into a new filtered bitmap, so a 1080x1920 capture becomes
        // 540x960.
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);

        return resizeBmp;
    }

    /**
     * Rebuilds the capture surface after a rotation so the ImageReader matches the new width and
     * height.
     */
    private class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            // The callback fires for every small sensor angle change. Comparing the display
            // rotation limits the rebuild to 90-degree steps.
            int newRotation = display.getRotation();
            if (newRotation != rotation) {
                rotation = newRotation;
                try {
                    // clean up
                    if (virtualDisplay != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The old display and reader are released and the listener is detached
                        // before new ones are created, so no callback reaches a closed reader.
                        virtualDisplay.release();
                        if (imageReader != null) {
                            imageReader.setOnImageAvailableListener(null, null);
                            imageReader.close();
                        }
                    }

                    // re-create virtual display depending on device width / height
                    createVirtualDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("Exception in OrientationChangeCallback Msg=" + e.getMessage(), true);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");

            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (snapshotReady) {
                        if (virtualDisplay != null) virtualDisplay.release();
                        if (imageReader != null)
                            imageReader.setOnImageAvailableListener(null, null);
                        if (orientationListener != null)
                            orientationListener.disable();
                        if (mediaProjection != null) mediaProjection.unregisterCallback(ProjectionCallback.this);
                    }
                }
            });
        }
    }

    /**
     * Sizes an ImageReader (two images, RGBA_8888) to the current display. A virtual display
     * mirrors the screen into the reader's surface, and frames are delivered to
     * ImageAvailableListener on workHandler. It needs mediaProjection, display and density to be
     * set.
     */
    private void createVirtualDisplay() {
        TraceLog.info("createVirtualDisplay");
        if (!snapshotReady) return;

        Point size = new Point();
        // getSize reports the size for the current rotation, so after a turn 1080x1920 becomes
        // 1920x1080 and the reader is created in the new shape.
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        if (Build.VERSION.SDK_INT >= 19) {
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            virtualDisplay = mediaProjection.createVirtualDisplay("screencap", screenWidth, screenHeight, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, workHandler);
        }

        if (Build.VERSION.SDK_INT >= 19) {
            imageReader.setOnImageAvailableListener(new ImageAvailableListener(), workHandler);
        }

        TraceLog.info("createVirtualDisplay finish");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            long timing = System.currentTimeMillis();
            TraceLog.info("onImageAvailable");
            boolean skip = false;

            // With pollInterval 1000 and imageCost 200, a frame arriving 750 ms after the last
            // saved one is skipped, while one at 820 ms is saved.
            if (timing - lastImageTime < pollInterval - imageCost) {
                skip = true;
            } else {
                lastImageTime = timing;
            }

            if (firstImageTime == 0) {
                firstImageTime = (timing / 1000);
            }

            long start = System.currentTimeMillis();
            // The frame is acquired and closed even when it is skipped, so the reader's two
            // buffers keep being freed and the virtual display can keep producing.
            Image image = reader.acquireLatestImage();

            if (image != null && skip == false) {

                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int rowPadding;
                int pixelStride = planes[0].getPixelStride();
                // Rows may be padded. For width 1080, pixelStride 4 and rowStride 4352, rowPadding
                // is 4352 - 4320 = 32 bytes, which is 8 extra pixels per row.
                rowPadding = planes[0].getRowStride() - pixelStride * screenWidth;
                // Copies the pixels to a heap buffer so the Image can be closed below while the
                // encoding thread still uses the data.
                final ByteBuffer pixels = ByteBuffer.allocate(buffer.remaining());
                pixels.put(buffer);
                pixels.rewind();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        FileOutputStream fos = null;
                        try {
                            // The bitmap is widened by the padding pixels (1088 instead of 1080 in
                            // the example above) so copyPixelsFromBuffer matches the buffer layout
                            // row for row.
                            bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(pixels);

                            // write bitmap to a file
                            String fileString;
                            // In the generic view the name is seconds since the first image: first
                            // image at 100 s and timing 112,400 ms gives "12.jpg". Otherwise it is
                            // epoch seconds at write time. Two saves in the same second share a
                            // name.
                            if (((WTApplication) WTApplication.getInstance()).getViewType() == WTApplication.ViewType.GENERIC_VIEW) {
                                fileString = snapshotDir + "/" + (timing / 1000 - firstImageTime) + ".jpg";
                            } else {
                                fileString = snapshotDir + "/" + System.currentTimeMillis() / 1000 + ".jpg";
                            }
                            fos = new FileOutputStream(fileString);
                            Bitmap output = scaleBitmap(bitmap);
                            // The half-size image is written as JPEG at quality 10.
                            output.compress(Bitmap.CompressFormat.JPEG, 10, fos);

                            TraceLog.info(fileString);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                            if (bitmap != null) bitmap.recycle();
                        }

                    }
                }).start();
            }

            if (image != null) image.close();
            // This measures only the acquire and copy on the callback thread, not the encoding.
            // The cap keeps pollInterval - imageCost from going below zero.
            long cost = System.currentTimeMillis() - start;
            imageCost = (int)(cost);
            if (imageCost > 1000) {
                imageCost = 1000;
            }

        }
    }
    @SuppressLint( { "SimpleDateFormat", "ClickableViewAccessibility" })
    private void initViews() {
        Context context = FloatUnityService.this.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The application hands out the params object and it is edited in place here.
        // onStartCommand later uses it for addView.
        layoutParams = ((WTApplication)getApplication()).getFloatLayoutParams();
        // A system-alert window draws over other apps. FLAG_NOT_FOCUSABLE leaves key input with
        // the app under test.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        menuButton = (TextView) floatView.findViewById(R.id.btn_menu);
        timerButton = (Button) floatView.findViewById(R.id.flowIcon);
        timerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the button layout and stores the hidden state in the application.
                menuToggled = !menuToggled;
                ((WTApplication) WTApplication.getContext()).setFloatMenuHidden(menuToggled);
                if (menuToggled) {
                    buttonLayout.setVisibility(View.GONE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        snapStartButton = (Button) floatView.findViewById(R.id.snap_start_btn);
        snapStartButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Records the start time, swaps the start button for the end button and sends
                // message 0, which writes a start marker.
                startTime = System.currentTimeMillis();
                snapStartButton.setVisibility(View.INVISIBLE);
                snapEndButton.setVisibility(View.VISIBLE);
                messageHandler.sendEmptyMessage(0);
            }
        });
        snapEndButton = (Button) floatView.findViewById(R.id.snap_end_btn);
        snapEndButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Clicking end 2.5 s after start sends message 3, which shows a toast, and the end
                // button stays. At 3.2 s the buttons swap back and message 1 writes an end marker.
                if (System.currentTimeMillis() - startTime > clickDelay) {
                    snapEndButton.setVisibility(View.INVISIBLE);
                    snapStartButton.setVisibility(View.VISIBLE);
                    messageHandler.sendEmptyMessage(1);
                } else {
                    messageHandler.sendEmptyMessage(3);
                }
            }
        });

        try {
            // MODE_PRIVATE without MODE_APPEND truncates the file, so each service creation starts
            // a fresh sampling.txt.
            samplingWriter = new OutputStreamWriter(context.openFileOutput("sampling.txt", Context.MODE_PRIVATE));
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
            samplingWriter = null;
            Logger.log("FileNotFoundException 创建sampling.txt时出现 " + e.getMessage(), true);
        }

        //menuButton触摸事件
        menuButton.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View arg0, MotionEvent event) {
                rawX = event.getRawX();
                // getScreenOrientation returns 1 in portrait, where the status bar offsets raw Y
                // from window coordinates.
                if (1 == getScreenOrientation()) {
                    rawY = event.getRawY() - getStatusBarHeight(WTApplication.getContext());
                } else {
                    rawY = event.getRawY();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 手指落下屏幕
                        downRawX = rawX;
                        downRawY = rawY;
                        // 相对于View
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE: // 落下后移动
                        moveWindow();
                        break;
                    case MotionEvent.ACTION_UP: // 手指离开屏幕
                        moveWindow(); // 根据位置参数更新统计窗口
                        // After the final move, a release close to the press point counts as a tap
                        // and toggles the button layout.
                        updateButtonVisibility();
                        touchOffsetX = touchOffsetY = 0;
                        break;
                    default:
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is needed for the MOVE and UP events
                // of the same gesture to arrive.
                return true;
            }
        });

        stopButton = (Button) floatView.findViewById(R.id.stop);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the dialog is shown so that repeated taps don't stack
                // dialogs. The cancel listener clears it.
                if (stopDialogShowing == false) {
                    stopDialogShowing = true;
                    OnClickListener cancelListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismiss();
                            stopDialogShowing = false;
                        }
                    };
                    DialogUtil.show(WTApplication.getContext(), "确认", "确定结束测试？", true, false, "结束", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismiss();
                            // Clearing testRunning lets the next checkTest tick (within 500 ms)
                            // run stopTest. In root mode the recorded process is also killed
                            // through the shell.
                            testRunning = false;
                            if (rooted) {
                                //这里需要停止
                                int startPid = WTApplication.getRunningPid();
                                if (startPid != -1) {
                                    StringBuffer command = new StringBuffer();
                                    command.append("kill -9 " + startPid);
                                    SystemManager.execute(command.toString());
                                }
                            }
                        }
                    }, "继续", cancelListener, false, true);
                }
            }
        });

    }

    /**
     * Looks for the marker file cubedata/<package>/testend under the base path and deletes it when
     * found, so each marker ends at most one test. It returns false when no package name is
     * configured.
     */
    private boolean hasTestEndFile() {
        if (testConfig != null && testConfig.getPackageName() != null && !testConfig.getPackageName().equals("")) {
            String fileName = PathUtil.getBasePath() + "/cubedata/" + testConfig.getPackageName() + "/testend";
            File file = new File(fileName);

            if (file.exists()) {
                // 删除文件,返回列表进行分析
                file.delete();
                return true;
            }
        }
        return false;
    }

    private boolean stopDialogShowing = false;

    /**
     * Marks the test finished in the application, stops whichever data source the mode uses, stops
     * screenshots and the no-data window, and then opens AftermathActivity unless a restart is
     * pending. stopSelf at the end leads to onDestroy.
     */
    private void stopTest() {
        // The result is ignored; the call only removes a marker left behind so it cannot end the
        // next test.
        hasTestEndFile();

        ((WTApplication) WTApplication.getContext()).setTestFinished(true);
        WTApplication.setTesting(false);
        Logger.log("测试结束", false);

        ((WTApplication) WTApplication.getContext()).setFloatServiceRunning(false);
        // Only the non-root, non-unityTest mode stops an external data source: MonitorClient, or
        // the APM side through a STOP message on its socket.
        if (!rooted && !unityTest) {
            if (!isApmSdk) {
                MonitorClient.endTest();
            } else {
                // 停止APM
                Socket communicationSocket = (((WTApplication) WTApplication.getContext()).getApmSocket());
                if (communicationSocket != null) {
                    try {
                        communicationSocket.getOutputStream().write(("STOP").getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.log("IOException when send STOP socket msg to APM Msg=" + e.getMessage(), true);
                    }
                }
            }
        }
        running = false;

        if (legacySnapshot) {
            SnapshotHelper.stop();
        }

        if (((WTApplication) WTApplication.getInstance()).isNoDataShown()) {
            Intent noDataIntent = new Intent(FloatUnityService.this, FloatNoDataService.class);
            FloatUnityService.this.stopService(noDataIntent);
        }

        // When capture is active this blocks the calling thread for about 1 s while the projection
        // is released on workHandler.
        releaseCapture();

        // A pending restart skips data processing and the result screen. The flag is then reset
        // for the next run.
        if (restartPending == false) {
            if (testConfig.getPackageName() != null) {
                Logger.log("开始处理数据文件", false);
                ((WTApplication)WTApplication.getContext()).processData(testConfig.getPackageName(), "default");

                Intent intent = new Intent(FloatUnityService.this, AftermathActivity.class);
                intent.putExtra("game_type", "未设置:");
                intent.putExtra("monitorfilename", monitorFileName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        restartPending = false;
        testRunning = false;
        FloatUnityService.this.stopSelf();
    }

    /**
     * Places the window's top-left at the finger minus the touch offset. The layout is updated
     * only if the new x or y is more than 10 px from 0, so a target of (6, 6) leaves the window
     * where it is.
     */
    private void moveWindow() {
        if (Math.abs(rawX - touchOffsetX) > 10 || Math.abs(rawY - touchOffsetY) > 10) {
            layoutParams.x = (int) (rawX - touchOffsetX);
            layoutParams.y = (int) (rawY - touchOffsetY);
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    /**
     * Returns 0 when the default display is wider than tall and 1 otherwise, square included.
     * Without a display it falls back to 480x800, which gives 1.
     */
    private int getScreenOrientation() {
        WindowManager windowManager = (WindowManager) (WTApplication.getContext()).getSystemService(WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay() != null ? windowManager.getDefaultDisplay().getWidth() : 480;
        int screenHeight = windowManager.getDefaultDisplay() != null ? windowManager.getDefaultDisplay().getHeight() : 800;

        if (screenWidth > screenHeight) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Posts the release of the virtual display, reader, orientation listener and projection
     * callback to workHandler, nulling each field. It then sleeps 1 s on the caller so the posted
     * work can run before the service goes away.
     */
    private void releaseCapture() {
        if (snapshotReady) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The conditions are checked again inside the runnable because it runs later.
                    // A second queued release finds the fields already null and does nothing.
                    if (mediaProjection != null && Build.VERSION.SDK_INT >= 21 && snapshotReady) {
                        if (virtualDisplay != null) {
                            virtualDisplay.release();
                            virtualDisplay = null;
                        }
                        if (imageReader != null) {
                            imageReader.setOnImageAvailableListener(null, null);
                            imageReader.close();
                            imageReader = null;
                        }
                        if (orientationListener != null) {
                            orientationListener.disable();
                            orientationListener = null;
                        }
                        if (mediaProjection != null) {
                            mediaProjection.unregisterCallback(projectionCallback);
                            mediaProjection = null;
                        }
                    }

                }
            });
            //mediaProjection的release代码在workHandler线程中运行，这里sleep一下等待
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

    }

    //获取状态栏的高度
    public int getStatusBarHeight(Context context) {
        // Reads the internal status_bar_height resource id through reflection and converts it to
        // pixels. Any failure is logged and gives 0.
        int statusHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            String id = clazz.getField("status_bar_height").get(object).toString();
            int height = id != "" ? Integer.parseInt(id) : 0;
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception getStatusBarHeight时出现 " + e.getMessage(), true);
        }
            return statusHeight;
    }

    public void updateButtonVisibility() {
        if (hideFloat) {
            return;
        }
        // A release within 5.5 px of the press point on both axes opens a hidden menu. Any other
        // release, drag or tap, closes a shown menu.
        if (Math.abs(rawX - downRawX) < 5.5 && Math.abs(rawY - downRawY) < 5.5 && !buttonLayout.isShown()) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            if (buttonLayout.isShown()) {
                buttonLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setBatteryInfo(int power, int temp) {
        // Overwrites the same fields ThermalReader writes when hasBatteryInfo is set, so the last
        // writer wins.
        batteryPower = power;
        batteryTemp = temp;
    }

    /**
     * Runs on each timerTask tick. In every mode except rooted with injection and neither glTest
     * nor unityTest, the first tick applies one last visibility update and then locks the menu
     * through hideFloat.
     */
    public void updateTimer() {
        if (!rooted) {
            updateButtonVisibility();
            hideFloat = true;
        } else if (injectFlag == 0) {
            updateButtonVisibility();
            hideFloat = true;
        } else if (glTest || unityTest) {
            updateButtonVisibility();
            hideFloat = true;
        }

        if (glTest) {
            //测试已运行时长（毫秒）
            long uptime = SystemClock.uptimeMillis() - startUptime;
            timerButton.setText(uptime / 1000 + "s");
        }
        if (unityTest) {
            // The running time is cut to whole seconds, and negative values are shown as 0.
            long runningTime = (int) CubeXTest.getRunningTime();
            if (runningTime < 0) {
                runningTime = 0;
            }
            timerButton.setText(runningTime + "s");
        }

    }

    /**
     * Runs every 500 ms on the main thread through checkTask. It ends the test when testRunning
     * was cleared, when unityTest reports a failure or passes 3600 s, when the non-root end marker
     * appears, or when the root target process is gone or restarted.
     */
    public void checkTest() {
        if (testRunning == false) {
            stopTest();
            return;
        }

        //Unity引擎埋点
        if (unityTest) {
            // While the no-data window is shown, the result code is not examined, so the no-data
            // path cannot fire again and other codes don't end the test.
            if (!((WTApplication) WTApplication.getInstance()).isNoDataShown()) {
                int lastResult = CubeXTest.getLastResult();
                System.out.println("lastResult=" + lastResult);
                //收到一系列不应该收到的值 则直接返回出错
                if (lastResult == 2004) {
                    double currentDataCount = CubeXTest.getRunningTime();
                    System.out.println("no data count" + noDataCount);
                    // Only the integer part is compared. A running time of 12.3 followed by 12.9
                    // counts as no progress.
                    if ((int) currentDataCount == (int) lastDataCount) {
                        noDataCount++;
                    } else {
                        lastDataCount = currentDataCount;
                        noDataCount = 0;
                    }

                    if (noDataCount == 30) {
                        noDataCount = 0;
                        TraceLog.debug("find no data");
                        Intent noDataIntent = new Intent(FloatUnityService.this, FloatNoDataService.class);
                        startService(noDataIntent);
                        ((WTApplication) WTApplication.getInstance()).setNoDataShown(true);

                        if (!noDataReported) {
                            ErrorReporter.report(
                                    ErrorReporter.ReportType.TESTING_NO_UNITY_DATA,
                                    "测试过程中Unity深度性能无数据"
                            );
                            noDataReported = true;
                        }
                    }
                } else {
                    // Any result other than 2004 ends the test. 2005 gets its own report and
                    // message; other codes are named in the message.
                    Intent fail = new Intent(FloatUnityService.this, FloatInfoService.class);
                    if (lastResult == 2005) {
                        ErrorReporter.report(
                                ErrorReporter.ReportType.TESTING_ERROR,
                                "测试过程中数据传输出现WriteCacheError 异常码为 " + lastResult
                        );
                        fail.putExtra("msg", "测试过程中写入本地缓存失败，测试结束！请预留更多存储空间！");
                    } else {
                        ErrorReporter.report(
                                ErrorReporter.ReportType.TESTING_ERROR,
                                "测试过程中数据传输出现异常 异常码为 " + lastResult
                        );
                        fail.putExtra("msg", "数据传输过程中出现异常，测试自动结束！异常码为 " + lastResult);
                    }

                    fail.putExtra("title", "测试已经结束");
                    startService(fail);

                    stopTest();
                }
            }

            long now = SystemClock.uptimeMillis();
            long duration = (now - startUptime) / 1000;
            // Uptime is used here, so time spent in deep sleep does not count toward the 3600 s
            // limit. The check runs even when a no-data window is shown.
            if (duration > 3600) {
                Intent fail = new Intent(FloatUnityService.this, FloatInfoService.class);
                fail.putExtra("msg", "测试时间已经超过3600s，WeTest助手已自动结束测试！");
                fail.putExtra("title", "测试结束");
                startService(fail);
                stopTest();
            }
            // The unityTest mode never reaches the end-marker or process checks below.
            return;
        }

        //非Root模式结束测试
        if (!rooted) {
            if (hasTestEndFile()) {
                stopTest();
                return;
            }
        }


        //ROOT模式，结束测试
        if (rooted) {
            int pid = -1;
            //针对Root，需要判断新旧pid
            if (testConfig.getPackageName() != null) {
                // The first pid found is recorded as the running pid, so later ticks can tell a
                // restarted process (new pid) from the original one.
                pid = ProcessUtil.getPids(testConfig.getPackageName())[0];
                if (WTApplication.getRunningPid() == -1) {
                    WTApplication.setRunningPid(pid);
                    System.out.println("running pid  set ============ " + WTApplication.getRunningPid() + "   " + pid);
                }
            }
            System.out.println("running floating service " + WTApplication.getRunningPid() + " " + pid + " process :" + android.os.Process.myPid());
            // Ends the test when no package is set, the process is not found (-1), or the pid
            // differs from the recorded one; for example, recorded 1234 and now 1300.
            if ( testConfig.getPackageName() == null || pid == -1
                    || (WTApplication.getRunningPid() != -1 && pid != WTApplication.getRunningPid())) {
                if (testRunning == true) {
                    stopTest();
                }
                return;
            }
        }



    }

    /**
     * Created on the main thread, so it runs there. Message 3 shows the minimum-interval toast,
     * and 0 and 1 write start and end markers. In unityTest mode both 0 and 1 call CubeXTest.mark
     * instead of writing a file.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String name;
            if (msg.what == 3) {
                Toast.makeText(
                    FloatUnityService.this,
                    "标记区间至少为3S才可结束",
                    Toast.LENGTH_SHORT
                ).show();
                return;
            }

            if (unityTest == true) {
                CubeXTest.mark();
                System.out.println("#####mark");
                return;
            } else {
                if (msg.what == 0) {
                    name = "{\"label\":\"StartEnd\",\"type\":\"start\",\"time\":";
                } else {
                    name =  "{\"label\":\"StartEnd\",\"type\":\"end\",\"time\":";
                }

                try {
                    samplingWriter.append(name);
                    // APM mode writes epoch seconds. Otherwise the time is seconds since onCreate,
                    // so a click 95,400 ms after start writes a line ending in "time":95}.
                    if (isApmSdk) {
                        samplingWriter.append(String.valueOf(String.valueOf(System.currentTimeMillis() / 1000)));
                    } else {
                        samplingWriter.append(String.valueOf(String.valueOf((System.currentTimeMillis() - testStartTime) / 1000)));
                    }
                    samplingWriter.append("}\r\n");
                    samplingWriter.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log("IOException 写入sampling.txt时出现 " + e.getMessage(), true);
                }
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Handler timerHandler = new Handler();
    /**
     * Refreshes the overlay and reposts itself every refreshInterval until onStartCommand or
     * onDestroy removes it.
     */
    private Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            updateTimer();
            timerHandler.postDelayed(this, refreshInterval);
        }
    };

    /**
     * Once per second, while running is set and all three readings are present, it builds a
     * MachineStatus line. Test type 4 writes the line to hardwareinfo.txt; test type 1 sends the
     * values through CubeXTest. Any exception ends the loop and the thread.
     */
    class HardwareSaver implements Runnable {

        @Override
        public void run() {

            try {
                int model = ((WTApplication) WTApplication.getContext()).getTestType();
                if (model == 4) {
                    // When RootUtil.isSeRooted is true, the file is reopened in append mode and
                    // closed for every line. Otherwise it is opened once here, truncating it, and
                    // stays open until onDestroy.
                    boolean seRooted = RootUtil.isSeRooted();
                    if (!seRooted)
                        hardwareWriter = new OutputStreamWriter(getApplicationContext().openFileOutput("hardwareinfo.txt", Context.MODE_PRIVATE));
                    while (running) {
                        long start = System.currentTimeMillis();
                        if (batteryPower != -1 && batteryTemp != -1 && cpuTemp > -1) {
                            String name;
                            name = "{\"label\":\"MachineStatus\",\"time\":";
                            name = name + String.valueOf((System.currentTimeMillis() - testStartTime) / 1000);
                            name += (",\"batterytemp\":" + String.valueOf(batteryTemp / 10.0f));
                            name += (",\"cputemp\":" + String.valueOf(cpuTemp));
                            name += (",\"power\":" + String.valueOf(batteryPower));
                            name += "}\r\n";
                            if (seRooted) {
                                hardwareWriter = new OutputStreamWriter(getApplicationContext().openFileOutput("hardwareinfo.txt", Context.MODE_APPEND | Context.MODE_PRIVATE));
                            }
                            hardwareWriter.append(name);
                            hardwareWriter.flush();
                            if (seRooted) {
                                hardwareWriter.close();
                            }
                        }

                        // Sleeps whatever remains of one second: a round that took 30 ms sleeps
                        // 970 ms, and one that took over 1000 ms doesn't sleep.
                        long sleep = 1000 - (System.currentTimeMillis() - start);
                        if (sleep > 0) {
                            Thread.sleep(sleep);
                        }
                    }

                }
                if (model == 1) {
                    while (running) {
                        long start = System.currentTimeMillis();
                        if (batteryPower != -1 && batteryTemp != -1 && cpuTemp > -1) {
                            String name = "{\"label\":\"MachineStatus\",\"time\":";
                            name = name + String.valueOf((System.currentTimeMillis() - testStartTime) / 1000);
                            name += (",\"batterytemp\":" + String.valueOf(batteryTemp / 10.0f));
                            name += (",\"cputemp\":" + String.valueOf(cpuTemp));
                            name += (",\"power\":" + String.valueOf(batteryPower));
                            name += "}\r\n";

                            int dataCount = (int) CubeXTest.getRunningTime();
                            // Sends only when the running time is valid and larger than the last
                            // one sent. With maxFrames 40, a value of 40 is skipped and 41 is
                            // sent.
                            if (dataCount != -1 && (maxFrames == 0 || maxFrames < dataCount)) {
                                maxFrames = dataCount;
                                Log.d("Unity Hardware", name);
                                CubeXTest.sendHardwareInfo(batteryTemp / 10.0f, cpuTemp, batteryPower, pssKb);
                            } else {
                                Log.d("Unity Hardware", "no data !!!!!!!!");
                            }
                        }
                        long sleep = 1000 - (System.currentTimeMillis() - start);
                        if (sleep > 0) {
                            Thread.sleep(sleep);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("Exception 保存硬件信息时出现 " + e.getMessage(), true);
            }

        }

    }

    private Handler checkHandler = new Handler();
    /**
     * Runs checkTest and reposts itself every 500 ms until onDestroy removes it.
     */
    private Runnable checkTask = new Runnable() {

        @Override
        public void run() {
            checkTest();
            checkHandler.postDelayed(this, 500);
        }
    };

    /**
     * In root mode, looks up the target pid once and then, once per second, sums every Pss line of
     * its smaps through a root shell into pssKb. It returns early without a package name or a
     * running process.
     */
    class PssReader implements Runnable {
        @Override
        public void run() {
            try {
                if (testConfig == null || testConfig.getPackageName() == null || testConfig.getPackageName().equals("")) {
                    return;
                }
                if (rooted) {
                    //为Root模式启动程序获取game的pid
                    int[] pids = ProcessUtil.getPids(testConfig.getPackageName());
                    int pid = -1;

                    if (pids[0] == -1) {
                        return;
                    }
                    pid = pids[0];

                    while (running) {
                        long start = System.currentTimeMillis();
                        if (!rooted) {
                            break;
                        }

                        // 获取到pss内存大小
                        String command = "cat /proc/" + pid + "/smaps | grep 'Pss:'";
                        Pair<Boolean, String> pair = SystemManager.executeWithResult(command, "\n");
                        String data = null;
                        if (pair.first == true) {
                            data = pair.second;
                        } else {
                            data = null;
                        }
                        // 默认值
                        int memSum = 0;
                        if (data != null && !data.equals("")) {
                            // Each line is split on whitespace and field 1 is added, so "Pss: 120
                            // kB" and "Pss: 36 kB" give 156.
                            String[] datas = data.split("\\n+");
                            for (String mem : datas) {
                                String[] value = mem.split("\\s+");
                                memSum += Integer.parseInt(value[1]);
                            }
                        }
                        // A failed or empty command output sets pssKb to 0 rather than keeping the
                        // previous value.
                        pssKb = memSum;

                        System.out.println("time=" + System.currentTimeMillis() / 1000 + " pss=" + pssKb);

                        long end = System.currentTimeMillis();
                        System.out.println("use time=" + (end - start) / 1000);

                        long sleep = 1000 - (end - start);
                        if (sleep > 0) {
                            Thread.sleep(sleep);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("Exception in OrientationChangeCallback Msg=" + e.getMessage(), true);
            }
        }
    }

    /**
     * Every 600 ms, reads the CPU temperature from thermal zone 0, or zone 1 when zone 0 gives -1.
     * When hasBatteryInfo is set it also polls battery level and temperature.
     */
    class ThermalReader implements Runnable {

        @Override
        public void run() {
            while (running) {
                int thermalTemp = ThermalUtil.readValue("/sys/class/thermal/thermal_zone0/temp", rooted);
                if (thermalTemp == -1) {
                    thermalTemp = ThermalUtil.readValue("/sys/class/thermal/thermal_zone1/temp", rooted);
                }
                // Reset each round, so a failed read gives 0 instead of a stale value. Being
                // non-negative, 0 still satisfies HardwareSaver's cpuTemp > -1 check.
                cpuTemp = 0;
                if (thermalTemp > 0) {
                    cpuTemp = thermalTemp;
                    // Readings above 1000 are taken as millidegrees, so 45000 becomes 45.0.
                    // Readings from 1 to 1000 are kept as they are.
                    if (cpuTemp > 1000) {
                        cpuTemp = cpuTemp / 1000;
                    } else if (cpuTemp > 100) {
                    }
                }
                //电量获取
                if (hasBatteryInfo) {
                    batteryPower = BatteryInfo.getLevel(rooted);
                    batteryTemp = BatteryInfo.getTemperature(rooted);
                }

                try {
                    Thread.sleep(600);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("Exception 读取硬件信息时出现 " + e.getMessage(), true);
                }
            }

        }

    }



    @Override
    public void onCreate() {
        Intent appIntent;
        // The notification opens the home page that matches the current view type. The flags reuse
        // an existing instance instead of stacking a new one.
        if (((WTApplication) WTApplication.getInstance()).getViewType() == WTApplication.ViewType.UNITY_VIEW) {
            appIntent = new Intent(FloatUnityService.this, CubeHomePageActivity.class);
        } else {
            appIntent = new Intent(FloatUnityService.this, GenericHomePageActivity.class);
        }
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, 0);

        ai.d builder = new ai.d(this);
        builder.a(R.drawable.logo);
        builder.a("WeTest助手");
        builder.b("WeTest助手正在后台运行");
        builder.a(System.currentTimeMillis());
        builder.b(-1);
        builder.c(1);
        builder.b(true);
        builder.a(contentIntent);

        Notification notification = builder.a();
        //禁止滑动删除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Runs the service in the foreground for as long as it lives, with a fixed notification
        // id.
        startForeground(12345, notification);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent, because onStartCommand later adds it to the WindowManager as
        // its own window.
        floatView = layoutInflater.inflate(R.layout.ucb_floating, null);
        buttonLayout = (RelativeLayout) floatView.findViewById(R.id.btnLayout);
        buttonLayout.setVisibility(View.GONE);
        alertText1 = (TextView) floatView.findViewById(R.id.mm_alert1);
        alertText2 = (TextView) floatView.findViewById(R.id.mm_alert2);
        initViews();

        // Set before any check loop starts, so the first checkTest does not stop the test at once.
        testRunning = true;

        if (Build.VERSION.SDK_INT < 21) legacySnapshot = true;

        // Picks the smallest integer divisor that brings the longer screen side to 400 or below,
        // stepping back once if the result drops under 250. 1920 gives 5 (384). 401 gives 2 (200,
        // under 250), so the factor falls back to 1. Only the legacy screenshot path uses it.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        screenMax = (width > height) ? width : height;
        scaleFactor = 1;
        int scaleScreenMax = screenMax;
        while (scaleScreenMax > 400) {
            scaleFactor++;
            scaleScreenMax = screenMax / scaleFactor;
        }
        if (scaleScreenMax < 250) {
            scaleFactor --;
        }

        if (((WTApplication) WTApplication.getInstance()).getViewType() == WTApplication.ViewType.UNITY_VIEW) {
            testConfig = ((WTApplication) WTApplication.getContext()).getUnityConfig();
        } else {
            testConfig = ((WTApplication) WTApplication.getContext()).getGenericConfig();
        }
        // Removes a leftover end marker from an earlier run so it cannot stop this test.
        hasTestEndFile();

        ((WTApplication) WTApplication.getContext()).setFloatServiceRunning(true);

        startUptime = SystemClock.uptimeMillis();

        rooted = ((WTApplication) WTApplication.getContext()).isRooted();

        // Wall-clock base for the seconds written in marker and hardware lines outside APM mode.
        testStartTime = System.currentTimeMillis();

        if (!rooted) {
            Logger.log("非Root测试开始", false);
        }

        int java_type = ((WTApplication) WTApplication.getContext()).getTestType();

        //health
        if (java_type == 4 || java_type == 1) {
            int power = BatteryInfo.getLevel(rooted);
            int temp = BatteryInfo.getTemperature(rooted);

            // A level from 1 to 100 and a temperature above 1 count as readable values. Otherwise
            // a battery broadcast receiver supplies the data.
            if (power > 0 && power <= 100 && temp > 1.0) {
                hasBatteryInfo = true;
            }

            if  (!hasBatteryInfo) {
                batteryReceiver = new BatteryReceiver(WTApplication.ViewType.UNITY_VIEW);
                FloatUnityService.this.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }

            // Must be set before the threads start, because their loops exit as soon as they see
            // it false.
            running = true;
            Logger.log("开启获取电量和温度数据线程", false);
            new Thread(new HardwareSaver()).start();
            new Thread(new ThermalReader()).start();
        }

        //unity
        if (java_type == 1) {
            // Baseline running time for the no-data counter in checkTest.
            lastDataCount = CubeXTest.getRunningTime();

            if (rooted) {
                new Thread(new PssReader()).start();
            }

        }

        // A looper thread for workHandler. It lives until onDestroy quits the looper.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                workHandler = new Handler();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Static, so these values persist across service instances in the same process; onCreate
     * resets scaleFactor to 1 before the scaling loop.
     */
    private static int screenMax = -1;
    private static int scaleFactor = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Extras are read on every start command, so a later start overwrites the mode chosen
            // by an earlier one.
            injectFlag = intent.getIntExtra("INJECT_FLAG", 0);
            restartFlag = intent.getIntExtra("restart", 0);
            glTest = intent.getBooleanExtra("GL_TEST", false);// 默认声明glTest为false，用于区分测试类型
            snapshotDir = intent.getStringExtra("SNAPSHOT_ENTRY");
            unityTest = intent.getBooleanExtra("UNITY_TEST", false);
            isApmSdk = intent.getBooleanExtra("is_apm_sdk", false);

            if (glTest || unityTest) {
                // The parent check keeps a repeated start command from adding the same view twice.
                // In other modes the overlay is never added and the timer is cancelled.
                if (floatView.getParent() == null) {
                    windowManager.addView(floatView, layoutParams);
                }
            } else {
                timerEnabled = false;
                timerHandler.removeCallbacks(timerTask);
            }

            // Screenshots need both the SNAPSHOT_ENTRY directory extra and the application-wide
            // snapshot switch.
            if (snapshotDir != null && WTApplication.isSnapshotEnabled()) {
                if (legacySnapshot) {
                    ScreenshotUtil.init(this, scaleFactor);
                    ShotUtil.setScale(scaleFactor);
                    Logger.log("开始截图", false);
                    SnapshotHelper.setup(1000, snapshotDir);
                    SnapshotHelper.start();
                    System.out.println("snapshots");
                } else { //针对Android5.0以上版本走这里

                    // The projection was obtained earlier and is kept by the application. Without
                    // it no capture is set up and only a log line is written.
                    projectionManager = ((WTApplication) WTApplication.getInstance()).getProjectionManager();
                    mediaProjection = ((WTApplication) WTApplication.getInstance()).getMediaProjection();
                    if (mediaProjection != null) {
                        File snapFilePath = new File(snapshotDir);
                        if (!snapFilePath.exists()) {
                            if (!snapFilePath.mkdirs()) {
                                Logger.log("failed to create snapshots directory " +  snapshotDir, true);
                            }
                        }

                        // Must be set before createVirtualDisplay, which returns at once
                        // otherwise. density and display are read next for the same reason.
                        snapshotReady = true;

                        density = getResources().getDisplayMetrics().densityDpi;
                        display = ((WTApplication) WTApplication.getInstance()).getScreenDisplay();

                        createVirtualDisplay();
                        // The listener is enabled only when the device can report orientation.
                        // Otherwise the capture size stays as first created.
                        orientationListener = new OrientationListener(this);
                        if (orientationListener.canDetectOrientation()) {
                            orientationListener.enable();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaProjection != null) {
                            projectionCallback = new ProjectionCallback();
                            // Delivers onStop on workHandler, the same thread that handles image
                            // callbacks and release.
                            mediaProjection.registerCallback(projectionCallback, workHandler);
                        }
                        TraceLog.info("Lollipop init");

                    } else {
                        Logger.log("sMediaProjection is null. fail to sanp", true);
                    }
                }
            } else {
                System.out.println("snapshots no");
            }
            // The first matching branch sets the labels. When rooted with injection and neither
            // glTest nor unityTest, the labels keep their layout text.
            if (unityTest) {
                alertText1.setText("Unity测试");
            } else if (!rooted) {
                alertText1.setText("非Root测试");
                alertText2.setText("右侧标记");
            } else if (injectFlag == 0) {
                alertText1.setText("注入失败");
                alertText2.setText("停止测试");
            } else if (glTest || unityTest) {
                alertText1.setText("Root测试");
                alertText2.setText("右侧标记");
            }
        }

        if (unityTest) {
            // In unityTest mode, up to 30 checks 1 s apart on a background thread wait for the
            // result code 2004 before any loop starts. The check and timer tasks are posted to
            // handlers bound to the main looper, so they still run on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    restartPending = false;

                    int lastRes = CubeXTest.getLastResult();
                    int count = 0;
                    while (count < 30) {
                        if (lastRes == 2004) {
                            break;
                        } else {
                            //重新读取
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            lastRes = CubeXTest.getLastResult();
                            count++;
                        }

                    }

                    // If the code never appeared, the service shows the failure window, reports
                    // the error, stops data collection and capture, and calls stopSelf directly
                    // without going through stopTest.
                    if (lastRes != 2004) {
                        DebugLog.log("reset after send first data. lastRes=" + lastRes);
                        restartPending = true;
                        ((WTApplication) WTApplication.getContext()).setFloatServiceRunning(false);
                        testRunning = false;
                        running = false;

                        Intent fail = new Intent(FloatUnityService.this, FloatFailService.class);
                        fail.putExtra("msg", "\n检测到游戏性能数据关键包发送失败，测试结束！\n" +
                                "请确认游戏为development版本并选择正确的Unity版本\n");
                        fail.putExtra("return_to_wetest", true);
                        FloatUnityService.this.startService(fail);

                        ErrorReporter.report(
                                ErrorReporter.ReportType.START_NO_UNITY_DATA,
                                "启动Unity深度性能分析后首个数据包发送失败！"
                        );

                        TraceLog.info("Cubex stop");
                        CubeXTest.setRunning(false);
                        if (legacySnapshot) {
                            SnapshotHelper.stop();
                        }
                        releaseCapture();
                        FloatUnityService.this.stopSelf();
                    } else {
                        checkHandler.postDelayed(checkTask, 500);
                        timerHandler.postDelayed(timerTask, refreshInterval);
                    }
                }
            }).start();
        } else {
            // Other modes start checking 500 ms after the start command. Only glTest also runs the
            // overlay timer.
            checkHandler.postDelayed(checkTask, 500);
            if (glTest) {
                timerHandler.postDelayed(timerTask, refreshInterval);
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing its
        // process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        System.out.println("############");
        testRunning = false;
        // Removing the check task first keeps checkTest, and so stopTest, from running during
        // teardown.
        checkHandler.removeCallbacks(checkTask);

        // The view was added and the timer posted only in these two modes. removeView is tied to
        // the same condition as addView.
        if (glTest || unityTest) {
            if (timerEnabled) {
                timerHandler.removeCallbacks(timerTask);
            }
            windowManager.removeView(floatView);
        }

        try {
            if (samplingWriter != null) {
                samplingWriter.close();
            }

            int model = ((WTApplication) WTApplication.getContext()).getTestType();
            // Only test type 4 has a writer to close. In the append-per-line mode it was already
            // closed after each line.
            if (model == 4 && hardwareWriter != null) {
                hardwareWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("IOException 关闭sampling.txt和hardwareinfo.txt时出现 " + e.getMessage(), true);
        }

        ((WTApplication) WTApplication.getContext()).setFloatServiceRunning(false);


        // The receiver exists only when onCreate found no usable battery reading.
        if (batteryReceiver != null) {
            FloatUnityService.this.unregisterReceiver(batteryReceiver);
        }

        System.out.println("!!!!!");
        if (workHandler != null) {
            // Quitting the looper ends the worker thread and drops messages still queued, which is
            // why releaseCapture waits before the service stops.
            workHandler.getLooper().quit();
        }
        super.onDestroy();
    }
}
