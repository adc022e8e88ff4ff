/*
 * Runs as a foreground service that shows a draggable overlay for marking test intervals and for
 * asking to stop the test. onCreate posts the notification, inflates the overlay, opens
 * sampling.txt and starts two self-reposting main-thread loops: a 1 s tick that updates the
 * elapsed-seconds label and a 500 ms poll for stop conditions. onStartCommand reads the test flags
 * from its intent, attaches the overlay only for GL or Unity runs and picks the status labels.
 * Start and end taps go through markHandler, which either calls CubeXTest.mark or appends a JSON
 * line to sampling.txt. A confirmed stop, or a userstop marker file found by the poll, leads to
 * stopTest, stopSelf and then onDestroy, which tears the loops, overlay and writer down.
 */
package com.tencent.cube.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.cube.activity.CubeHomePageActivity;
import com.tencent.cube.activity.GenericHomePageActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.SystemManager;
import com.tencent.cube.manager.Logger;
import com.tencent.cube.util.DialogUtil;
import com.tencent.wefpmonitor.R;
import com.uw.cubex.CubeXTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class FloatMarkService extends Service {

	// This is null until onStartCommand runs; it then becomes GENERIC_VIEW for GL runs and
	// UNITY_VIEW otherwise.
	private WTApplication.ViewType viewMode;
	private boolean unityTest;

	// 定义浮动窗口布局
	private View mFloatLayout;

	// 定义浮动窗口布局,布局内控件
	private WindowManager.LayoutParams wmParams;
	private WindowManager windowManager;
	private Context context;
	private TextView timer_text;
	private TextView mm_alert1 = null;
	private TextView mm_alert2 = null;
	private Button flowIcon;
	private Button btnStart;
	private Button btnEnd;
	private Button stop;
	private RelativeLayout btnLayout;
	private Writer writer;
	private Notification notification;

	// Wall-clock start of the service. In non-APM runs, mark times are written as whole seconds
	// since this value.
	private long baseTime;
	private long startTime;
	private final int InitialMode = 1;
	private final int DefaultMode = 0;
	private int MODE = InitialMode;
	// Period in milliseconds of the elapsed-time tick driven by timerRunnable.
	private int WaitTime = 1000;

	private boolean isRoot;
	private boolean glEnabled;
	private boolean isApmSdk;
	private int injectStatus = 0;
	private String pakName = "";
	private int runningPid = -1;

	private final int maxTestTime = 7200000;
	private int pid = -1;
	private boolean showstatus = false;
	// The confirm dialog clears this flag. The 500 ms poll then sees it and calls stopTest.
	private boolean testRunning = false;
	// 测试模式下不再响应拖动结束时的菜单显隐
	private boolean autoHidden = false;
	private int debugSatatus = 0;
	private int debugProgress = 0;
	private String Fps_Filename = null;
	private long lastTime = -1;
	private File cacheFile = null;
	private StatFs statFs = null;
	private boolean counterFlag = false;
	private boolean loading = false;
	// 标记区间的最短时长
	private long minMarkMillis = 3000;
	private float screenDensity = -1;
	private boolean endFlag = false;
	private boolean menuCollapsed = false;
	private boolean keepRunning = true;
	private Socket socket = null;
	// Guards the stop button so only one confirm dialog is open at a time; choosing to continue
	// resets it.
	private boolean stopping = false;
	// This is set when the stop came from the marker file, so stopTest does not recreate the
	// marker it just consumed.
	private boolean userstop = false;

	// Uptime base for the overlay counter, which measures from here rather than from the wall
	// clock, so clock changes do not affect it.
	private long startUptime;

	private static int maxScreenSide = -1;
	// This is static and is not reset in onCreate, so the scaling loop starts from whatever value
	// it already holds in this process.
	private static int densityScale = 1;
	// display window property
	private static boolean enabled;

	// Touch position in screen coordinates, adjusted for the status bar in portrait. The down
	// position and the offset inside the view are kept alongside it to drive dragging and tap
	// detection.
	private float rawX;
	private float rawY;
	private float touchOffsetX;
	private float touchOffsetY;
	private float downRawX;
	private float downRawY;

	static {
		enabled = true;
	}

	// 将标记区间的起止时间（秒）写入sampling.txt
	private Handler markHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 writes a start record and 1 writes an end record. 3 only shows the "at least
			// 3 s" toast and writes nothing.
			if (msg.what == 3) {
				Toast.makeText(FloatMarkService.this, "标记区间至少为3S才可结束", Toast.LENGTH_SHORT).show();
			} else {
				Logger.log("标记", false);
				if (unityTest) {
					CubeXTest.mark();
					System.out.println("#####mark");
				} else {
					// A start tap 45.6 s after baseTime in a non-APM run appends
					// {"label":"StartEnd","type":"start","time":45} followed by CRLF. An APM run
					// writes epoch seconds instead.
					String record = msg.what == 0 ? "{\"label\":\"StartEnd\",\"type\":\"start\",\"time\":"
							: "{\"label\":\"StartEnd\",\"type\":\"end\",\"time\":";
					try {
						writer.append(record);
						if (isApmSdk) {
							writer.append(String.valueOf(System.currentTimeMillis() / 1000L));
						} else {
							writer.append(String.valueOf((System.currentTimeMillis() - baseTime) / 1000L));
						}
						writer.append("}\r\n");
						// Flushing after each record puts it in the file straight away rather than
						// waiting until close in onDestroy.
						writer.flush();
					} catch (IOException e) {
						e.printStackTrace();
						Logger.log("IOException 写入sampling.txt时出现 " + e.getMessage(), true);
					}
				}
			}
		}
	};

	private Handler mHandler2 = new Handler();
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			refreshElapsedTime();
			// The runnable reposts itself each tick, and it runs until onStartCommand or onDestroy
			// removes it from mHandler2.
			mHandler2.postDelayed(this, WaitTime);
		}
	};

	private Handler mHandler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			checkStopRequest();
			// Polls for a stop every 500 ms until onDestroy removes the callback.
			mHandler.postDelayed(this, 500L);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
		Logger.log("FloatViewService onCreate", false);

  		Intent channel;
		// viewMode has not been set yet at this point, so this first notification targets
		// GenericHomePageActivity. onStartCommand replaces the content intent once the flags are
		// known.
		if (viewMode == WTApplication.ViewType.UNITY_VIEW) {
			channel = new Intent(this, CubeHomePageActivity.class);
		} else {
			channel = new Intent(this, GenericHomePageActivity.class);
		}
		channel.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

  		PendingIntent pi = PendingIntent.getActivity(this, 0, channel, 0);

  		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
  		mBuilder.a(R.drawable.logo)     //设置通知栏图标
  				.a("WeTest助手")     //设置下拉菜单中的标题
  				.b("WeTest助手正在后台运行")       //设置上下文内容
  				.a(System.currentTimeMillis())    //设置发生时间
  				.b(-1)
  				.c(1)
  				.b(true)                          // 设置是否不可被清除
  				.a(pi); //设置点击跳转

  		notification = mBuilder.a();

  		notification.flags |= 0x20;//Notification.FLAG_NO_CLEAR;
  		// The same id is passed to startForeground again in onStartCommand, so that call updates
  		// this notification instead of posting a second one.
  		startForeground(12345, notification);

		mFloatLayout = LayoutInflater.from(this).inflate(
				R.layout.ucb_floating, null);
		btnLayout = (RelativeLayout) mFloatLayout.findViewById(R.id.btnLayout);
		btnLayout.setVisibility(View.GONE);
		mm_alert1 = (TextView) mFloatLayout.findViewById(R.id.mm_alert1);
		mm_alert2 = (TextView) mFloatLayout.findViewById(R.id.mm_alert2);
		// 初始化图标
		createFloatView();
		testRunning = true;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// The longer screen side is used, so the result does not depend on orientation.
		maxScreenSide = screenWidth;
		if (maxScreenSide <= screenHeight) {
			maxScreenSide = screenHeight;
		}

		int scaledSide = maxScreenSide;
		// densityScale grows until the longer side divided by it is at most 400, then drops back
		// by one if the quotient fell below 250. Starting from 1, a 1920 px side gives 960, 640,
		// 480, 384 and stops at 5. A 450 px side gives 225 at 2, which is below 250, so it steps
		// back to 1.
		while (scaledSide > 400) {
			densityScale += 1;
			scaledSide = maxScreenSide / densityScale;
		}

		if (scaledSide < 250) {
			densityScale -= 1;
		}
		//程序开始时间
		baseTime = System.currentTimeMillis();

		startUptime = SystemClock.uptimeMillis();
		mHandler.postDelayed(runnable, 500);
		//设置时钟
		mHandler2.postDelayed(timerRunnable, WaitTime);
	}

	@Override
	public void onDestroy() {
		System.out.println("############");
		testRunning = false;
		mHandler.removeCallbacks(runnable);
		// This mirrors the condition under which onStartCommand attached the overlay. In the other
		// case keepRunning is already false and the timer was removed there.
		if (glEnabled || unityTest) {
			if (keepRunning) {
				mHandler2.removeCallbacks(timerRunnable);
			}
			windowManager.removeView(mFloatLayout);
		}
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log("IOException 关闭sampling.txt和hardwareinfo.txt时出现 " + e.getMessage(), true);
		}
		System.out.println("!!!!!");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("FloatMarkService", "onStartCommand");
		if (intent != null) {
			Log.d("FloatMarkService", "onStartCommand intent != null");
			injectStatus = intent.getIntExtra("INJECT_FLAG", 0);
			glEnabled = intent.getBooleanExtra("GL_TEST", false);
			unityTest = intent.getBooleanExtra("UNITY_TEST", false);
			isApmSdk = intent.getBooleanExtra("is_apm_sdk", false);
			isRoot = intent.getBooleanExtra("is_root", false);
			pakName = intent.getStringExtra("packagename");
			runningPid = intent.getIntExtra("runningpid", -1);
			if (glEnabled) {
				viewMode = WTApplication.ViewType.GENERIC_VIEW;
			} else {
				viewMode = WTApplication.ViewType.UNITY_VIEW;
			}
			Intent channel = new Intent(this, viewMode == WTApplication.ViewType.UNITY_VIEW
					? CubeHomePageActivity.class : GenericHomePageActivity.class);
			channel.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notification.contentIntent = PendingIntent.getActivity(this, 0, channel, 0);
			startForeground(12345, notification);
			if (!isRoot) {
				Logger.log("非Root测试开始", false);
			}
			if (glEnabled || unityTest) {
				// Repeated start commands reuse the same view. Adding it again while it is still
				// attached would make WindowManager throw, so it is added only when it has no
				// parent.
				if (mFloatLayout.getParent() == null) {
					windowManager.addView(mFloatLayout, wmParams);
				}
			} else {
				// Without an overlay the elapsed-time tick is not needed, so it is cancelled here.
				// keepRunning records that, so onDestroy does not remove it again.
				keepRunning = false;
				mHandler2.removeCallbacks(timerRunnable);
			}

			// 初始化数据
			if (unityTest) {
				mm_alert1.setText("Unity");
			} else if (!isRoot) {
				mm_alert1.setText("非Root");
				mm_alert2.setText("右侧标记");
			} else if (injectStatus == 0) {
				mm_alert1.setText("注入失败");
				mm_alert2.setText("停止测试");
			} else if (glEnabled || unityTest) {
				mm_alert1.setText("Root");
				mm_alert2.setText("右侧标记");
			}
		}
		// START_NOT_STICKY keeps the system from recreating the service after it is killed, since
		// the test flags arrive only with the start intent.
		return START_NOT_STICKY;
	}

	/**
	 * 创建悬浮窗.
	 */
	@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
	private void createFloatView() {

		wmParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// The system-alert type lets the overlay float above other apps. Because it is not
		// focusable, key input and touches outside it still reach the app underneath.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		// With left/top gravity, x and y are pixel offsets from the top-left corner, which is what
		// updateFloatPosition writes during a drag.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wmParams.format = 1;

		// 获取浮动窗口视图所在布局
		timer_text = (TextView) mFloatLayout.findViewById(R.id.btn_menu);
		flowIcon = (Button) mFloatLayout.findViewById(R.id.flowIcon);
		flowIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuCollapsed = !menuCollapsed;
				if (menuCollapsed) {
					btnLayout.setVisibility(View.GONE);
				} else {
					btnLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		btnStart = (Button) mFloatLayout.findViewById(R.id.snap_start_btn);
		btnStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the start time is kept here; the end button compares its own tap time
				// against it to enforce the minimum interval.
				startTime = System.currentTimeMillis();
				btnStart.setVisibility(View.INVISIBLE);
				btnEnd.setVisibility(View.VISIBLE);
				markHandler.sendEmptyMessage(0);
			}
		});
		btnEnd = (Button) mFloatLayout.findViewById(R.id.snap_end_btn);
		btnEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				long endTime = System.currentTimeMillis();
				// The difference must strictly exceed 3000 ms. A tap at 2500 ms or at exactly 3000
				// ms sends what 3 and leaves the end button showing.
				if (endTime - startTime > minMarkMillis) {
					btnEnd.setVisibility(View.INVISIBLE);
					btnStart.setVisibility(View.VISIBLE);
					markHandler.sendEmptyMessage(1);
				} else {
					markHandler.sendEmptyMessage(3);
				}
			}

		});
		try {
			// MODE_PRIVATE without append truncates the file, so each service creation starts
			// sampling.txt empty.
			FileOutputStream fOutputStream = getApplicationContext().openFileOutput("sampling.txt", Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(fOutputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			writer = null;
			Logger.log("FileNotFoundException 创建sampling.txt时出现 " + e.getMessage(), true);
		}
		// 设置监听浮动窗口的触摸移动
		timer_text.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				rawX = event.getRawX();
				// In portrait the status bar height is subtracted from the raw Y, so the value
				// lines up with the window's y origin.
				if (getOrientation() == 1) {
					rawY = event.getRawY() - getStatusBarHeight(context);
				} else {
					rawY = event.getRawY();
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downRawX = rawX;
					downRawY = rawY;
					touchOffsetX = event.getX();
					touchOffsetY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					updateFloatPosition();
					break;
				case MotionEvent.ACTION_UP:
					updateFloatPosition();
					updateVisibility();
					// Clearing the offsets after the gesture means the next drag measures from its
					// own ACTION_DOWN.
					touchOffsetX = touchOffsetY = 0;
					break;
				default:
					break;
				}
				// Returning true consumes every event, so the view keeps receiving the MOVE and UP
				// events of the same gesture.
				return true;
			}
		});
		stop = (Button) mFloatLayout.findViewById(R.id.stop);
		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (stopping) {
					return;
				}
				stopping = true;
				final OnClickListener dismissListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dismiss();
						stopping = false;
					}
				};
				DialogUtil.show(context, "确认", "确定结束测试？", true, false, "结束", new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dismiss();
						// Clearing testRunning does not stop the service directly; the next 500 ms
						// poll sees the flag and calls stopTest.
						testRunning = false;
						if (isRoot) {
							if (runningPid != -1) {
								SystemManager.runShell(new StringBuffer().append("kill -9 " + runningPid).toString());
							}
						}
					}
				}, "继续", dismissListener, false, true);
			}
		});
	}

	/**
	 * 检测文件是否存在.
	 *
	 * @return true, if successful
	 */
	private boolean checkUserStop() {
		// The marker is consumed: it is deleted when found, so each marker triggers one stop.
		File file = new File(getFilesDir() + "userstop");
		if (file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}

	//结束标记，设置flag和资源清理
	private void stopTest() {
		Logger.log("测试结束", false);
		// The marker is written only when the stop began inside this service, which leaves it at
		// the shared path for anything that checks there.
		if (!userstop) {
			File file = new File(getFilesDir() + "userstop");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.log("IOException in stopTest.createNewFile Msg=" + e.getMessage(), true);
			}
		}
		testRunning = false;
		stopSelf();
	}
	/**
	 * 设置窗口拖动时的位置.
	 */
	private void updateFloatPosition() {
		// The window moves only when the target x or y, meaning the raw position minus the touch
		// offset, is more than 10 px from zero. A target of (6, 4) is ignored.
		if (Math.abs(rawX - touchOffsetX) > 10
				|| Math.abs(rawY - touchOffsetY) > 10) {
			wmParams.x = (int) (rawX - touchOffsetX);
			wmParams.y = (int) (rawY - touchOffsetY);
			windowManager.updateViewLayout(mFloatLayout, wmParams);
		}
	}

	private int getOrientation() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay() != null ? wm.getDefaultDisplay().getWidth() : 480;
		int height = wm.getDefaultDisplay() != null ? wm.getDefaultDisplay().getHeight() : 800;
		// A square display counts as portrait. When no display is available, the 480x800 defaults
		// also give portrait.
		if (width > height) {
			return 0;//横版
		} else {
			return 1;//竖版
		}
	}

	public int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// The resource id is read by reflection from the platform's internal dimen class, then
			// resolved to pixels. Any failure logs the error and returns 0, which makes the
			// portrait correction a no-op.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			String sStatusBarHeight = field.get(obj).toString();
			int resourceId = sStatusBarHeight == "" ? 0 : Integer.parseInt(sStatusBarHeight);
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("Exception getStatusBarHeight时出现 " + e.getMessage(), true);
		}
		return statusBarHeight;
	}

	public void updateVisibility() {
		if (autoHidden == true) {
			return;
		}
		// A gesture that ended within 5.5 px of where it began counts as a tap and shows the
		// hidden menu. Any other drag hides a menu that is showing.
		if ((Math.abs(rawX - downRawX) < 5.5) && (Math.abs(rawY - downRawY) < 5.5) && !btnLayout.isShown()) {
			btnLayout.setVisibility(View.VISIBLE);
		} else if (btnLayout.isShown()) {
			btnLayout.setVisibility(View.GONE);
		}
	}

	public void refreshElapsedTime() {
		// In every listed state the menu is toggled once and autoHidden is then set. That makes
		// later updateVisibility calls, including those from drags, return early. The flowIcon
		// button still toggles the menu itself.
		if (isRoot == false) {
			updateVisibility();
			autoHidden = true;
		} else {
			if (injectStatus == 0) {
				updateVisibility();
				autoHidden = true;
			} else if (glEnabled || unityTest) {
				updateVisibility();
				autoHidden = true;
			}
		}
		if (glEnabled || unityTest) {
			long duration = SystemClock.uptimeMillis() - startUptime;
			// The counter shows whole seconds since startUptime; for example, 65432 ms displays as
			// "65s".
			String text = String.valueOf(duration / 1000) + "s";
			flowIcon.setText(text);
		}
	}

	public void checkStopRequest() {
		if (!testRunning) {
			stopTest();
		} else if (checkUserStop()) {
			// userstop is set before stopTest runs, so the marker just consumed by checkUserStop
			// is not written back.
			userstop = true;
			stopTest();
		}
	}

}
