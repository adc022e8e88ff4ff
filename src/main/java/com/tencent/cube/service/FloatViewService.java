/*
 * Runs as a foreground service for the length of one performance test: it shows a draggable
 * floating overlay, samples battery, CPU temperature and PSS on background threads, and can
 * capture screenshots. onCreate builds the notification and overlay, computes the screenshot
 * sample size, schedules the periodic runnables and starts the sampler threads. onStartCommand
 * then reads the test options from the intent, attaches the overlay for GL or Unity tests and sets
 * up capture, through ScreenshotController before Lollipop or through MediaProjection into an
 * ImageReader from Lollipop on. checkTestState decides when to call stopTest, which stops the
 * samplers, releases capture, opens AftermathActivity and stops the service. The threads share the
 * volatile sampling flag and the battery and temperature fields, which ThermalReader or
 * setBatteryStatus write and MachineStatusTask reads.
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
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.activity.AftermathActivity;
import com.tencent.cube.activity.CubeHomePageActivity;
import com.tencent.cube.activity.GenericHomePageActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.log.CubeLog;
import com.tencent.cube.manager.AppManager;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.SystemManager;
import com.tencent.cube.model.AppInfo;
import com.tencent.cube.receiver.BatteryReceiver;
import com.tencent.cube.util.BatteryUtil;
import com.tencent.cube.util.BitmapOptions;
import com.tencent.cube.util.ErrorReporter;
import com.tencent.cube.util.FileUtil;
import com.tencent.cube.util.PackageMapper;
import com.tencent.cube.util.ScreenshotController;
import com.tencent.cube.util.ScreenshotHelper;
import com.tencent.cube.util.StoragePath;
import com.tencent.wefpmonitor.R;
import com.uw.cubex.CubeXTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class FloatViewService extends Service {

	// Longer screen side in pixels, set in onCreate; -1 until then.
	private static int screenMaxSide = -1;
	// Divisor computed in onCreate from screenMaxSide and handed to ScreenshotHelper and
	// BitmapOptions on the pre-Lollipop capture path.
	private static int sampleSize = 1;
	private static boolean firstStart = true;

	private final int initialMode = 1;
	private final int baseState = 0;
	Writer samplingWriter;
	long lastSampleTime;
	private Writer hardwareWriter;
	long startTimeMillis;
	private int platformType = initialMode;
	// Stays -1 until ThermalReader's first pass, so MachineStatusTask writes nothing before a
	// reading exists; after that it is 0 when no thermal zone could be read.
	private float cpuTemp = -1.0F;
	private final int maxTestDuration = 7200000;
	// Holds the battery level, written by setBatteryStatus or by ThermalReader; -1 means no level
	// has been read yet.
	private int pendingCode = -1;
	private int restartCount;
	private long startUptime;
	// Battery temperature in the unit the source reports; MachineStatusTask divides it by 10, so
	// 350 is written as 35.0.
	private int batteryTemp = -1;
	private int pendingStop = -1;
	private int lastPid = -1;
	private int noDataCount;

	private AppInfo testSession;
	long pendingTimeMillis;
	boolean recording;

	private long lastEventTime = -1L;

	private boolean legacyMode = false;
	private boolean glTestMode;
	private boolean isRoot;
	private boolean noDataReported;

	private int maxDataValue = 0;

	// Set true in onCreate before the sampler threads start and cleared in stopTest; each sampler
	// loop checks it once per cycle, so the threads exit within about one cycle.
	private volatile boolean sampling;

	private MediaProjectionManager projectionManager;
	MediaProjection mediaProjection;
	private final int displayFlags = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
			| DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
	VirtualDisplay virtualDisplay;
	private int screenDensity;
	// Becomes true only when the snapshot directory exists or was created; it gates
	// createVirtualDisplay and flushHandler.
	boolean virtualDisplayReady = false;
	ImageReader imageReader;
	// Capture callbacks, the image listener and the release tasks run on this handler; onDestroy
	// quits its looper.
	Handler handler;
	int screenWidth;
	int screenHeight;
	// Capture time of the first frame in seconds; 0 means no frame has arrived yet.
	long firstImageTime = 0;
	private long lastImageTime;
	private final int frameIntervalMillis = 1000;
	// Time spent acquiring and copying the last frame, capped at 1000 ms; it shortens the wait
	// before the next frame is accepted.
	private int lastProcessCost = 0;
	private int lastRotation;
	private Display display;
	private int pssValue = 0;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View floatView;
	private TextView menuButton;
	private Button flowButton;

	// Set from the is_apm_sdk extra; when true, stopTest writes STOP to the application's socket
	// instead of calling MonitorClient.endTest.
	boolean isApmSdk;

	Handler mainHandler = new SamplingHandler(this);
	Handler checkHandler = new Handler();
	private Runnable checkRunnable = new PeriodicStatusTask(this);
	Handler startHandler = new Handler();
	private Runnable startRunnable = new PeriodicCheckTask(this);

	private BatteryReceiver batteryReceiver;
	private boolean batteryFromSystem;
	// Cleared in onStartCommand when neither GL nor Unity mode is on, after the pending status
	// check has been removed.
	private boolean repostEnabled = true;

	private boolean hasWindow = false;
	private boolean running = true;
	// Set after the first refreshStatusText call in a matching mode; once true,
	// updateButtonVisibility no longer changes the button layout.
	private boolean overlayHidden = false;
	private TextView firstAlertText = null;
	private TextView secondAlertText = null;

	private int pendingCount = 0;
	int delayMillis = 1000;

	// Current raw touch position; downX and downY are the finger's offset inside the overlay, and
	// baseX and baseY are the point a tap is measured from.
	float rawX;
	float rawY;
	private String monitorFileName = null;

	float downX;
	float downY;
	float baseX;
	float baseY;
	RelativeLayout buttonLayout;
	Button startButton;
	Button endButton;

	private int injectFlag = 0;
	private File cacheFile = null;
	private StatFs statFs = null;
	String snapshotPath = null;
	boolean unityTest = false;
	private boolean snapshotStarted = false;
	private boolean snapshotEnded = false;
	private boolean paused = false;
	boolean dragging = false;
	long intervalMillis = 3000;
	ProjectionStopCallback projectionCallback;
	OrientationWatcher orientationWatcher;
	private double lastTestValue;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {

		// The intent can be null when the system delivers a start command without one; in that
		// case no option is read and only the return value applies.
		if (intent != null) {

			injectFlag = intent.getIntExtra("INJECT_FLAG", 0);
			restartCount = intent.getIntExtra("restart", 0);
			glTestMode = intent.getBooleanExtra("GL_TEST", false);
			snapshotPath = intent.getStringExtra("SNAPSHOT_ENTRY");
			unityTest = intent.getBooleanExtra("UNITY_TEST", false);
			isApmSdk = intent.getBooleanExtra("is_apm_sdk", false);

			// Only GL and Unity tests attach the overlay here; the parent check keeps a repeated
			// start command from adding the same view twice.
			if (glTestMode || unityTest) {

				if (floatView.getParent() == null) {
					windowManager.addView(floatView, layoutParams);
				}

			} else {
				// In any other mode the status check posted in onCreate is cancelled, and
				// onDestroy skips both the cancel and the view removal.
				repostEnabled = false;
				checkHandler.removeCallbacks(checkRunnable);
			}

			if (snapshotPath != null && WTApplication.isSnapshotEnabled()) {

				// Pre-Lollipop path: frames are grabbed by ScreenshotController every 1000 ms into
				// snapshotPath, scaled down by sampleSize.
				if (legacyMode) {

					ScreenshotHelper.captureScreen(this,
							FloatViewService.sampleSize);
					BitmapOptions.setSampleSize(FloatViewService.sampleSize);
					FileLogger.log("开始截图", false);

					ScreenshotController.startCapture(1000, snapshotPath);
					ScreenshotController.requestCapture();
					System.out.println("snapshots");

				} else {
					// Lollipop path: the projection is taken from the application, and capture
					// starts only if the snapshot directory exists or can be created.
					projectionManager = ((WTApplication) WTApplication
							.getAppContext()).getMediaProjectionManager();
					mediaProjection = ((WTApplication) WTApplication
							.getAppContext()).getMediaProjection();
					if (mediaProjection != null) {
						File snapshotDir = new File(snapshotPath);
						if (!snapshotDir.exists()) {
							if (!snapshotDir.mkdirs()) {
								FileLogger.log(
										"failed to create snapshots directory "
												+ snapshotPath, true);
							} else {
								virtualDisplayReady = true;
							}
						} else {
							virtualDisplayReady = true;
						}
						if (virtualDisplayReady) {
							screenDensity = getResources()
									.getDisplayMetrics().densityDpi;
							display = ((WTApplication) WTApplication
									.getAppContext()).getCaptureDisplay();
							// After the virtual display exists, the orientation watcher rebuilds
							// it on rotation, and the stop callback releases it if the projection
							// ends from outside.
							createVirtualDisplay();

							orientationWatcher = new OrientationWatcher(
									FloatViewService.this);
							if (orientationWatcher.canDetectOrientation()) {
								orientationWatcher.enable();
							}
							if (Build.VERSION.SDK_INT >= 21 && mediaProjection != null) {
								projectionCallback = new ProjectionStopCallback();
								mediaProjection.registerCallback(projectionCallback,
										handler);
							}

							CubeLog.debug("Lollipop init");
						}

					} else {
						FileLogger.log(
								"sMediaProjection is null. fail to sanp", true);
					}

				}

			} else {
				System.out.println("snapshots no");
			}

			// The first matching branch sets the labels. The final branch runs only for rooted GL
			// tests with a nonzero inject flag, because Unity tests are already handled by the
			// first branch.
			if (unityTest) {
				firstAlertText.setText("Unity测试");
			} else if (!isRoot) {
				firstAlertText.setText("非Root测试");
				secondAlertText.setText("右侧标记");

			} else if (injectFlag == 0) {
				firstAlertText.setText("注入失败");
				secondAlertText.setText("停止测试");
			} else if (glTestMode || unityTest) {
				firstAlertText.setText("Root测试");
				secondAlertText.setText("右侧标记");

			}

		}

		// START_NOT_STICKY: the system does not recreate the service after killing it, so a test
		// never resumes without its extras.
		return START_NOT_STICKY;

	}

	@Override
	public void onCreate() {
		Intent intent;
		// The notification reopens the home page that matches the application's view mode;
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of that page.
		if (((WTApplication) WTApplication.getAppContext()).getViewMode() == com.tencent.cube.application.WTApplication.ViewMode.UNITY_VIEW) {
			intent = new Intent(this, CubeHomePageActivity.class);
		} else {
			intent = new Intent(this, GenericHomePageActivity.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);

		builder.setSmallIcon(R.drawable.logo).setContentTitle("WeTest助手")
				.setContentText("WeTest助手正在后台运行").setWhen(System.currentTimeMillis()).setDefaults(-1)
				.setPriority(1).setOngoing(true).setContentIntent(pIntent);

		android.app.Notification notification = builder.build();
		notification.flags |= android.app.Notification.FLAG_NO_CLEAR;

		// Foreground status with an ongoing, non-clearable notification keeps the service running
		// while the tested app is in front.
		startForeground(12345, notification);

		// 加载布局

		floatView = LayoutInflater.from(this).inflate(
				R.layout.ucb_floating, null);

		buttonLayout = (RelativeLayout) floatView
				.findViewById(R.id.btnLayout);
		// The start and end snapshot buttons stay hidden until a tap on the menu shows them
		// through updateButtonVisibility.
		buttonLayout.setVisibility(View.GONE);

		firstAlertText = (TextView) floatView
				.findViewById(R.id.mm_alert1);
		secondAlertText = (TextView) floatView
				.findViewById(R.id.mm_alert2);

		initViews();

		((WTApplication) WTApplication.getAppContext()).setLoggedIn(true);

		// Before API 21 there is no MediaProjection, so onStartCommand uses the
		// ScreenshotController path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			legacyMode = true;

		}
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenMaxSide = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels
				: displayMetrics.heightPixels;
		// raise the divisor until the longer screen side divided by it is at most 400
		int scaledSide;
		sampleSize = 1;
		for (scaledSide = screenMaxSide; scaledSide > 400; scaledSide = screenMaxSide / sampleSize) {
			sampleSize++;
		}
		// Examples: a 1920 side stops at 5 (384); a 480 side stops at 2 (240), which is below 250,
		// so sampleSize drops back to 1.
		if (scaledSide < 250)
			sampleSize--;

		if (((WTApplication) WTApplication.getAppContext()).getViewMode() == com.tencent.cube.application.WTApplication.ViewMode.UNITY_VIEW) {
			testSession = ((WTApplication) WTApplication
					.getAppContextHolder()).getReportCache();
		} else {
			testSession = ((WTApplication) WTApplication
					.getAppContextHolder()).getMonitorCache();
		}

		// Removes a testend flag left over from an earlier run; otherwise the non-root branch of
		// checkTestState would end the new test at once.
		deleteTestEndFlag();

		((WTApplication) (WTApplication.getAppContextHolder())).setActive(true);

		startUptime = SystemClock.uptimeMillis();
		// The start task runs after 500 ms and the first status check after delayMillis (1000 ms).
		startHandler.postDelayed(startRunnable, 500);
		checkHandler.postDelayed(checkRunnable, delayMillis);

		isRoot = ((WTApplication) (WTApplication.getAppContextHolder()))
				.isAutoSnapshot();

		startTimeMillis = System.currentTimeMillis();

		if (!isRoot) {
			FileLogger.log("非Root测试开始", false);
		}

		int testType = ((WTApplication) WTApplication.getAppContextHolder())
				.getTestType();

		// Test types 1 and 4 both sample battery and temperature. If the system readings look
		// valid (level 1 to 100 and temperature above 1), ThermalReader polls them; otherwise a
		// BatteryReceiver listens for battery broadcasts.
		if (testType == 4 || testType == 1) {

			int tempPnum = BatteryUtil.readBatteryLevel(isRoot);
			int currTemp = BatteryUtil.readBatteryTemp(isRoot);
			if (tempPnum > 0 && tempPnum <= 100 && currTemp > 1.0) {
				batteryFromSystem = true;
			}

			if (!batteryFromSystem) {
				batteryReceiver = new BatteryReceiver(this);
				registerReceiver(batteryReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
			}
			// Must be set before the threads start, or their while loops would exit on the first
			// check.
			sampling = true;
			FileLogger.log("开启获取电量和温度数据线程", false);
			new Thread(new MachineStatusTask()).start();
			new Thread(new ThermalReader()).start();

		}
		if (testType == 1) {
			// Baseline for the no-data counter in checkTestState, which compares the whole-second
			// part of later lastDataTime values with it.
			lastTestValue = CubeXTest.lastDataTime();
			if (isRoot) {
				new Thread(new PssSampler()).start();
			}

		}

		new LooperThread(this).start();

	}

	// Sizes the ImageReader to the current display size with room for 2 buffered images. On API 21
	// and later it renders the virtual display into the reader's surface. OrientationWatcher calls
	// it again after a rotation so the new size, with width and height swapped, is picked up.
	private void createVirtualDisplay() {
		CubeLog.debug("createVirtualDisplay");
		if (virtualDisplayReady) {

			Point point = new Point();
			display.getSize(point);

			screenWidth = point.x;
			screenHeight = point.y;

			if (Build.VERSION.SDK_INT >= 19) {
				imageReader = ImageReader.newInstance(screenWidth,
						screenHeight, PixelFormat.RGBA_8888, 2 // MAX IMAGES
				);

			}
			if (Build.VERSION.SDK_INT >= 21) {

				virtualDisplay = mediaProjection.createVirtualDisplay(
						"screencap", screenWidth, screenHeight,
						screenDensity,
						displayFlags, imageReader.getSurface(), null, handler);

			}
			if (Build.VERSION.SDK_INT >= 19) {
				imageReader.setOnImageAvailableListener(
						new ImageAvailableHandler(), handler);
			}

			CubeLog.debug("createVirtualDisplay finish");
		}
	}

	// Halves both dimensions with filtering, so a 1080x1920 bitmap becomes 540x960.
	Bitmap scaleBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f); // 长和宽放大缩小的比例

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
	private void initViews() {

		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = ((WTApplication) getApplication())
				.getFloatLayoutParams();
		layoutParams.type = LayoutParams.TYPE_PHONE;
		layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		layoutParams.x = 0;
		layoutParams.y = 0;
		// 设置悬浮窗口长宽数据
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

		layoutParams.format = PixelFormat.RGBA_8888;

		menuButton = (TextView) floatView.findViewById(R.id.btn_menu);

		flowButton = (Button) floatView.findViewById(R.id.flowIcon);

		flowButton.setOnClickListener(new ToggleClickListener(this));

		startButton = (Button) floatView.findViewById(R.id.snap_start_btn);
		startButton.setOnClickListener(new StartClickListener(this));

		endButton = (Button) floatView.findViewById(R.id.snap_end_btn);
		endButton.setOnClickListener(new EndClickListener(this));

		try {

			samplingWriter = new OutputStreamWriter(getApplicationContext()
					.openFileOutput("sampling.txt", Context.MODE_PRIVATE));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			samplingWriter = null;
			FileLogger.log("FileNotFoundException 创建sampling.txt时出现 "
					+ e.getMessage(), true);
		}

		menuButton.setOnTouchListener(new FloatViewTouchListener(this));
	}

	// A touch that ends within 5.5 px of the base point on both axes counts as a tap and toggles
	// the button layout: base (100,200) and release (103,198) show it, and any larger move hides a
	// shown layout.
	public void updateButtonVisibility() {

		if (!overlayHidden) {
			if ((Math.abs(rawX - baseX) < 5.5)
					&& (Math.abs(rawY - baseY) < 5.5)
					&& !buttonLayout.isShown()) {
				buttonLayout.setVisibility(View.VISIBLE);
			} else if (buttonLayout.isShown()) {
				buttonLayout.setVisibility(View.GONE);
			}
		}
	}

	// In non-root, failed-injection, GL or Unity mode the first call toggles the buttons and then
	// sets overlayHidden, so later calls only refresh the text. GL tests show the seconds since
	// startUptime (125400 ms gives 125s); Unity tests show the whole-second part of
	// CubeXTest.lastDataTime.
	public void refreshStatusText() {

		if (!isRoot) {
			updateButtonVisibility();

			overlayHidden = true;

		} else if (injectFlag == 0) {

			updateButtonVisibility();
			overlayHidden = true;
		} else if (glTestMode || unityTest) {

			updateButtonVisibility();
			overlayHidden = true;

		}

		if (glTestMode) {

			long duration = SystemClock.uptimeMillis() - startUptime;
			flowButton.setText(duration / 1000 + "s");

		}

		if (unityTest) {
			int x = (int) CubeXTest.lastDataTime();
			flowButton.setText(x + "s");
		}
	}

	// Checks, in order: logged out; generic non-root test whose monitor service has died; Unity
	// test; otherwise non-root or root app-state checks. Each branch can call stopTest.
	public void checkTestState() {

		if (!((WTApplication) WTApplication.getAppContext()).isLoggedIn()) {
			stopTest();
		} else {
			// The monitor service dying means data can no longer be collected, so a failure notice
			// is started before the test ends.
			if (((WTApplication) WTApplication.getAppContext()).getViewMode() == com.tencent.cube.application.WTApplication.ViewMode.GENERIC_VIEW
					&& !isRoot
					&& !MonitorClient.serviceIsAlive()) {
				Intent failintent = new Intent(this,
						FloatFailService.class);

				failintent
						.putExtra(
								"msg",
								"\n检测到后台小程序关闭，测试自动结束！\n"
										+ "请使用PC端非Root助手重新启动小程序后重新测试！\n");
				failintent.putExtra("return_to_wetest", true);
				startService(failintent);

				stopTest();
			} else if (unityTest) {

				// Error and no-data checks run only while the application's capture flag is off.
				// Setting that flag on the first no-data event stops later no-data notices for the
				// rest of the test.
				if (!((WTApplication) WTApplication.getAppContext())
						.isCaptureEnabled()) {
					int errorCode = CubeXTest.lastResult();
					System.out.println("lastResult=" + errorCode);

					// 测试过程中出现异常
					if (errorCode != 0) {

						ErrorReporter.reportError(
								ErrorReporter.ErrorCode.TESTING_ERROR,
								"测试过程中数据传输出现异常 异常码为 " + errorCode);
						Intent errorintent = new Intent(this,
								FloatInfoService.class);
						errorintent
								.putExtra("msg", "数据传输过程中出现异常，测试自动结束！异常码为 "
										+ errorCode);
						errorintent.putExtra("title", "测试已经结束");
						startService(errorintent);
						stopTest();
					} else {
						double curTime = CubeXTest.lastDataTime();
						System.out.println("no data count" + noDataCount);

						// Only the whole-second part is compared, so 12.3 followed by 12.9 still
						// counts as no new data.
						if (((int) curTime) == ((int) lastTestValue)) {
							noDataCount++;
						} else {
							lastTestValue = curTime;
							noDataCount = 0;
						}

						// Twenty consecutive checks without new data start FloatNoDataService; the
						// error report is sent only once per service instance.
						if (noDataCount == 20) {
							noDataCount = 0;
							CubeLog.error("find no data");
							startService(new Intent(this,
									FloatNoDataService.class));

							((WTApplication) WTApplication.getAppContext())
									.setCaptureEnabled(true);
							if (noDataReported == false) {
								ErrorReporter.reportError(
										ErrorReporter.ErrorCode.TESTING_NO_UNITY_DATA,
										"测试过程中Unity深度性能无数据");
								noDataReported = true;
							}

						}
					}

				}
				// Unity tests end automatically after more than 3600 s of uptime since onCreate,
				// whatever the capture flag is.
				long time = (SystemClock.uptimeMillis() - startUptime) / 1000;
				if (time > 3600) {
					Intent errorintent = new Intent(this,
							FloatInfoService.class);
					errorintent.putExtra("msg", "测试时间已经超过3600s，WeTest助手已自动结束测试！");
					errorintent.putExtra("title", "测试结束");
					startService(errorintent);
					stopTest();
				}

			} else {
				if (!isRoot) {

					// In non-root tests the end signal is the testend file; deleting it consumes
					// the signal.
					if (deleteTestEndFlag()) {
						stopTest();
					}

				} else {

					int runningPid;

					if (testSession.getPackageName() != null) {
						// The first pid seen is stored through setLogLevel, with -1 meaning unset.
						// The test ends when there is no package, no pid, or a pid different from
						// the stored one, as after the app restarts.
						runningPid = AppManager.getPids(testSession.getPackageName())[0];
						if (WTApplication.getLogLevel() == -1) {

							WTApplication.setLogLevel(runningPid);
							System.out.println("running pid  set ============ "
									+ WTApplication.getLogLevel() + "   "
									+ runningPid);
						}
					} else {
						runningPid = -1;
					}
					System.out.println("running floating service "
							+ WTApplication.getLogLevel() + " " + runningPid
							+ " process :" + android.os.Process.myPid());
					if (testSession.getPackageName() == null
							|| runningPid == -1
							|| (WTApplication.getLogLevel() != -1 && runningPid != WTApplication
									.getLogLevel())) {

						// The running flag keeps stopTest from running again while the service is
						// already shutting down.
						if (running) {
							stopTest();
						}

					}

				}
			}

		}
	}

	// Runs at creation, when a non-root check finds the flag, and again in stopTest, so a flag
	// never outlives one test.
	private boolean deleteTestEndFlag() {
		if (testSession != null && testSession.getPackageName() != null
				&& !testSession.getPackageName().equals("")) {
			// For package "x" this is <sdcard>/cubedata/x/testend. Returns true only when the file
			// existed; the result of delete is not checked.
			String testendfile = StoragePath.getSdcardPath() + "/cubedata/"
					+ testSession.getPackageName() + "/testend";

			File endflag = new File(testendfile);
			if (endflag.exists()) {
				endflag.delete();
				return true;
			}
		}
		return false;
	}

	// Ends the test in a fixed order: consume the end flag, update the application state, notify
	// the monitor or the APM socket, stop the samplers, stop capture and release projection
	// resources, then open AftermathActivity and stop the service.
	private void stopTest() {

		deleteTestEndFlag();

		((WTApplication) WTApplication.getAppContextHolder())
				.setFloatingWindowShown(true);
		WTApplication.setDebugMode(false);
		FileLogger.log("测试结束", false);
		((WTApplication) WTApplication.getAppContextHolder()).setActive(false);
		if (!isRoot && !unityTest) {

			if (!isApmSdk) {
				MonitorClient.endTest();
			} else {

				Socket socket = ((WTApplication) WTApplication
						.getAppContextHolder()).getSocket();
				if (socket != null) {
					try {
						OutputStream socketOut = socket.getOutputStream();
						socketOut.write("STOP".getBytes());
					} catch (IOException e) {
						e.printStackTrace();
						FileLogger.log(
								"IOException when send STOP socket msg to APM Msg="
										+ e.getMessage(), true);
					}
				}

			}

		}
		// Cleared before flushHandler's one-second wait, which gives the sampler threads time to
		// see it and leave their loops.
		sampling = false;

		if (legacyMode) {
			ScreenshotController.stopCapture();
		}

		flushHandler();

		// AftermathActivity is opened only when there is a tested package; it needs NEW_TASK
		// because a service has no activity task.
		if (testSession.getPackageName() != null) {
			FileLogger.log("开始处理数据文件", false);

			((WTApplication) WTApplication.getAppContextHolder()).putGameType(
					testSession.getPackageName(), "default");

			Intent aftermathIntent = new Intent(this, AftermathActivity.class);
			aftermathIntent.putExtra("game_type", "未设置:");
			aftermathIntent.putExtra("monitorfilename", monitorFileName);
			aftermathIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(aftermathIntent);
		}
		running = false;

		stopSelf();

	}

	// Sets the values that MachineStatusTask reads; level is stored in pendingCode and temp in
	// batteryTemp.
	public void setBatteryStatus(int level, int temp) {
		pendingCode = level;
		batteryTemp = temp;
	}

	// The overlay moves only after the finger travels more than 10 px on either axis, so small
	// jitter during a tap does not move it. The new position is the touch point minus the grab
	// offset: rawX 300 and downX 40 give x 260.
	final void updateWindowPosition() {

		if (Math.abs(rawX - downX) > 10 || Math.abs(rawY - downY) > 10) {
			layoutParams.x = (int) (rawX - downX);
			layoutParams.y = (int) (rawY - downY);
			windowManager.updateViewLayout(floatView, layoutParams);
		}

	}

	// Returns 1 for portrait and 0 for landscape. A square display counts as portrait, and without
	// a default display the 480x800 fallback also gives portrait.
	final int getScreenOrientation() {
		@SuppressWarnings("deprecation")
		int screenWidth = ((WindowManager) WTApplication.getAppContextHolder()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null ? ((WindowManager) WTApplication
				.getAppContextHolder().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth() : 480;
		@SuppressWarnings("deprecation")
		int screenHeight = ((WindowManager) WTApplication.getAppContextHolder()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null ? ((WindowManager) WTApplication
				.getAppContextHolder().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight() : 800;
		int orientation = 0;
		final int portrait = 1;
		final int landscape = 0;
		if (screenWidth > screenHeight) {
			orientation = landscape;
		} else {
			orientation = portrait;
		}

		return orientation;
	}

	// Reads the internal status_bar_height resource id by reflection and resolves it to pixels;
	// any failure is logged and 0 is returned.
	public int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			String temp = field.get(obj).toString();
			int x = temp != "" ? Integer.parseInt(temp) : 0;
			statusBarHeight = context.getResources()
					.getDimensionPixelSize(x);

		} catch (Exception e) {
			e.printStackTrace();
			FileLogger.log("Exception getStatusBarHeight时出现 " + e.getMessage(),
					true);
		}
		return statusBarHeight;
	}

	// releases the capture resources on the capture thread and gives it a second to finish
	private void flushHandler() {
		if (virtualDisplayReady) {
			handler.post(new ResourceReleaseTask(this));
			try {
				// The sleep blocks the calling thread for one second; an interruption only cuts
				// the wait short.
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onDestroy() {

		System.out.println("############");

		running = false;

		startHandler.removeCallbacks(startRunnable);

		if (orientationWatcher != null) {
			orientationWatcher.disable();
		}

		// The overlay is attached only in GL or Unity mode, so removeView is called only then.
		if (glTestMode || unityTest) {

			if (repostEnabled) {
				checkHandler.removeCallbacks(checkRunnable);
			}
			windowManager.removeView(floatView);
			flushHandler();

		}

		try {
			if (samplingWriter != null) {
				samplingWriter.close();
			}
			int testType = ((WTApplication) WTApplication.getAppContextHolder())
					.getTestType();
			// hardwareWriter is opened only for test type 4, so it is closed only for that type.
			if (testType == 4 && hardwareWriter != null) {
				hardwareWriter.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			FileLogger.log(
					"IOException 关闭sampling.txt和hardwareinfo.txt时出现 "
							+ e.getMessage(), true);
		}
		((WTApplication) WTApplication.getAppContextHolder()).setActive(false);

		stopService(new Intent(this, FloatExitService.class));

		// The receiver exists only when battery readings could not be taken directly in onCreate.
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		System.out.println("!!!!!");
		// Quitting the capture looper last lets the release task posted by flushHandler run during
		// its wait first.
		if (handler != null) {
			handler.getLooper().quit();
		}
		super.onDestroy();
	}

	// Once per second, while battery level, battery temperature and CPU temperature all have
	// readings, builds one MachineStatus JSON line. Type 4 appends it to hardwareinfo.txt; type 1
	// forwards the values to CubeXTest. Any exception ends the thread after logging.
	class MachineStatusTask implements Runnable {

		@Override
		public void run() {
			try {
				int currentTest = ((WTApplication) WTApplication
						.getAppContextHolder()).getTestType();
				if (currentTest == 4) {

					boolean isXiaomi = PackageMapper.isXiaomi();

					// When isXiaomi is false one writer stays open for the whole test; when it is
					// true the file is reopened in append mode and closed for each line.
					if (!isXiaomi) {
						hardwareWriter = new OutputStreamWriter(
								getApplicationContext().openFileOutput(
										"hardwareinfo.txt",
										Context.MODE_PRIVATE));
					}

					while (sampling) {
						long cycleStartTime = System.currentTimeMillis();

						if (pendingCode != -1 && batteryTemp != -1
								&& cpuTemp > -1) {

							// Example: 65 s elapsed, batteryTemp 350, cpuTemp 42.0 and level 80
							// give
							// {"label":"MachineStatus","time":65,"batterytemp":35.0,"cputemp":42.0,"power":80}.
							String machineStatus = "{\"label\":\"MachineStatus\",\"time\":"
									+ String.valueOf((System
											.currentTimeMillis() - startTimeMillis) / 1000)
									+ ",\"batterytemp\":"
									+ String.valueOf((float) batteryTemp / 10)
									+ ",\"cputemp\":"
									+ String.valueOf(cpuTemp)
									+ ",\"power\":"
									+ String.valueOf(pendingCode)
									+ "}"
									+ "\r\n";

							if (isXiaomi) {
								hardwareWriter = new OutputStreamWriter(
										getApplicationContext().openFileOutput(
												"hardwareinfo.txt",
												Context.MODE_APPEND));
							}

							hardwareWriter.append(machineStatus);
							hardwareWriter.flush();
							if (isXiaomi) {
								hardwareWriter.close();
							}

						}
						long processTime = System.currentTimeMillis()
								- cycleStartTime;
						// Keeps a one-second cycle: 120 ms of work is followed by an 880 ms sleep,
						// and no sleep follows work of 1000 ms or more.
						if (1000 - processTime > 0) {
							Thread.sleep(1000 - processTime);
						}

					}

				}

				if (currentTest == 1) {

					while (sampling) {
						long cycleStartTime = System.currentTimeMillis();

						if (pendingCode != -1 && batteryTemp != -1
								&& cpuTemp > -1) {

							String machineStatus = "{\"label\":\"MachineStatus\",\"time\":"
									+ String.valueOf((System
											.currentTimeMillis() - startTimeMillis) / 1000)
									+ ",\"batterytemp\":"
									+ String.valueOf((float) batteryTemp / 10)
									+ ",\"cputemp\":"
									+ String.valueOf(cpuTemp)
									+ ",\"power\":"
									+ String.valueOf(pendingCode)
									+ "}"
									+ "\r\n";

							// Extras are sent only when CubeXTest reports a data time above the
							// highest seen so far, so each new data time gets at most one send; -1
							// means no data yet.
							int lastResult = (int)CubeXTest.lastDataTime();
							if (lastResult != -1 && (maxDataValue == 0
									|| maxDataValue<lastResult)) {
								maxDataValue = lastResult;
								Log.d("Unity Hardware", machineStatus);
								CubeXTest.sendExtra(
										(float) batteryTemp / 10, cpuTemp,
										pendingCode, pssValue);
							} else {
								Log.d("Unity Hardware", "no data !!!!!!!!");
							}

						}
						long processTime = System.currentTimeMillis()
								- cycleStartTime;
						if (1000 - processTime > 0) {
							Thread.sleep(1000 - processTime);
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				FileLogger.log("Exception 保存硬件信息时出现 " + e.getMessage(), true);
			}

		}

	}

	// Every 600 ms reads thermal_zone0, or thermal_zone1 when zone0 returns -1. Values above 1000
	// are taken as thousandths, so 45000 becomes 45.0; values up to 1000 are kept as read, and a
	// failed read leaves 0.
	class ThermalReader implements Runnable {

		@Override
		public void run() {
			while (sampling) {

				int thermalData = FileUtil.getIntFromFile(
						"/sys/class/thermal/thermal_zone0/temp", isRoot);
				if (thermalData == -1) {

					thermalData = FileUtil.getIntFromFile(
							"/sys/class/thermal/thermal_zone1/temp", isRoot);
				}

				cpuTemp = 0;
				if (thermalData > 0) {

					cpuTemp = thermalData;
					if (cpuTemp > 1000) {
						cpuTemp = cpuTemp / 1000;
					} else if (cpuTemp > 100) {

					}

				}
				// When the system battery values were valid at start, they are polled here instead
				// of arriving through the receiver.
				if (batteryFromSystem) {
					pendingCode = BatteryUtil.readBatteryLevel(isRoot);
					batteryTemp = BatteryUtil.readBatteryTemp(isRoot);

				}

				try {

					Thread.sleep(600);
				} catch (Exception e) {
					e.printStackTrace();
					FileLogger.log("Exception 读取硬件信息时出现 " + e.getMessage(), true);
				}
			}

		}

	}

	// Reacts only when the display rotation differs from the last one seen; lastRotation starts at
	// 0. It releases the virtual display and closes the reader, then rebuilds both at the rotated
	// size.
	class OrientationWatcher extends OrientationEventListener {

		OrientationWatcher(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			int rotation = display.getRotation();
			if (rotation != lastRotation) {
				lastRotation = rotation;
				try {
					if (virtualDisplay != null) {
						if (Build.VERSION.SDK_INT >= 19) {
							virtualDisplay.release();
							if (imageReader != null) {
								imageReader.setOnImageAvailableListener(null,
										null);
								imageReader.close();
							}
						}
					}
					createVirtualDisplay();
				} catch (Exception e) {
					e.printStackTrace();
					FileLogger.log(
							"Exception in OrientationChangeCallback Msg="
									+ e.getMessage(), true);
				}
			}
		}
	}

	@TargetApi(21)
	class ProjectionStopCallback extends MediaProjection.Callback {
		final FloatViewService service = FloatViewService.this;
		private ProjectionStopCallback() {
		}

		@Override
		public void onStop() {
			// The projection can end outside this service; the release task is posted to the
			// capture handler, which also runs the image listener.
			Log.e("ScreenCapture", "stopping projection.");
			handler.post(new ResourceReleaser(this));
		}
	}

	// Throttles frames to about one per second. Each accepted frame's pixels are copied and handed
	// to an ImageSaver thread, so the capture handler never waits on file writing.
	@TargetApi(19)
	class ImageAvailableHandler implements
			ImageReader.OnImageAvailableListener {
		final FloatViewService service = FloatViewService.this;
		private ImageAvailableHandler() {
		}

		@Override
		public void onImageAvailable(ImageReader reader) {
			long currentTime = System.currentTimeMillis();
			CubeLog.debug("onImageAvailable");

			// skip frames that arrive sooner than one interval after the last accepted one
			boolean filtered = false;
			// Example: with the last accepted frame at 10000 ms and lastProcessCost 200, frames
			// are skipped until 10800 ms.
			if (currentTime - lastImageTime < frameIntervalMillis
					- lastProcessCost) {
				filtered = true;
			} else {
				lastImageTime = currentTime;
			}

			if (firstImageTime == 0) {
				firstImageTime = currentTime / 1000;
			}

			long beforeLastCheckTime = System.currentTimeMillis();

			// The latest image is acquired and closed even when filtered; otherwise the reader's 2
			// buffers would stay held and no new frames could be acquired.
			Image image = reader.acquireLatestImage();
			if (image != null && filtered == false) {
				Image.Plane[] planes = image.getPlanes();
				ByteBuffer buffer = planes[0].getBuffer();
				int pixelStride = planes[0].getPixelStride();
				int rowStride = planes[0].getRowStride();
				// Extra bytes at the end of each row: width 1080, pixelStride 4 and rowStride 4352
				// give a padding of 32, which ImageSaver needs to rebuild the bitmap.
				int rowPadding = rowStride - pixelStride * screenWidth;

				// The pixels are copied before the image is closed below.
				ByteBuffer pixels = ByteBuffer.allocate(buffer.remaining());
				pixels.put(buffer);
				pixels.rewind();
				new Thread(new ImageSaver(this, rowPadding, pixelStride,
						pixels, currentTime)).start();

			}

			if (image != null) {
				image.close();
			}

			long afterLastCheckTime = System.currentTimeMillis();

			// The cost covers acquiring and copying only. The 1000 ms cap keeps the threshold at 0
			// or above; at the cap every frame is accepted.
			lastProcessCost = (int) (afterLastCheckTime - beforeLastCheckTime);

			if (lastProcessCost > 1000) {
				lastProcessCost = 1000;
			}

		}
	}

	// For rooted tests only: resolves the tested package's pid once, then each second runs cat on
	// that pid's smaps through a root shell and sums the Pss lines. The total goes into pssValue,
	// which MachineStatusTask forwards to CubeXTest.
	class PssSampler implements Runnable {

		@Override
		public void run() {

			try {

				if (testSession == null || testSession.getPackageName() == null
						|| testSession.getPackageName().equals("")) {
					return;
				}

				int packagePid = -1;

				if (isRoot) {
					packagePid = AppManager.getPids(testSession
							.getPackageName())[0];
					if (packagePid == -1) {
						return;
					}

				}
				while (sampling) {
					long startTime = System.currentTimeMillis();
					if (!isRoot) {
						return;
					}

					Pair<Boolean, String> pair = SystemManager.execRootCommand(
							"cat /proc/" + packagePid + "/smaps | grep 'Pss:'",
							"\n");

					String smapData = null;

					if (pair.first)
						smapData = pair.second;
					int pss = 0;
					if (smapData != null && !smapData.equals("")) {

						// Each line looks like "Pss: 120 kB"; the second whitespace field is
						// added, so lines of 120 and 30 give 150. A command failure or empty
						// output leaves the total at 0.
						String[] tmp = smapData.split("\\n+");
						for (String x : tmp) {
							String data = x.split("\\s+")[1];
							int i = Integer.parseInt(data);
							pss += i;
						}
					}
					pssValue = pss;
					System.out.println("time="
							+ (System.currentTimeMillis() / 1000) + " pss="
							+ pssValue);
					long endTime = System.currentTimeMillis();
					System.out.println("use time=" + ((endTime - startTime) / 1000));
					long remainTime = 1000 - (endTime - startTime);
					if (remainTime > 0) {
						Thread.sleep(remainTime);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				FileLogger.log("Exception in OrientationChangeCallback Msg="
						+ e.getMessage(), true);
			}
		}

	}

}
