/*
 * Shows a draggable floating exit icon in an overlay window for as long as the service runs.
 * onCreate inflates the view, adds it to the WindowManager at the top-right corner, and attaches
 * FloatExitTouchListener for dragging and FloatExitClickListener for the end-test dialog. The
 * touch listener writes raw coordinates and the moved flag into the package-private fields, and
 * updateDragPosition turns them into window offsets. A VisibilityUpdater posted on handler shows
 * or hides infoLayout every 200 ms according to the recording flag. onDestroy stops that loop and
 * removes the view.
 */
package com.tencent.cube.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.model.AppInfo;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class FloatExitService extends Service {
	private View rootView;
	// Static, so it refers to the icon of the most recently created instance.
	public static ImageView exitImage;
	private LayoutParams layoutParams;
	// Drag state written by FloatExitTouchListener: down* is where the touch began, touchOffset*
	// is the touch point inside the icon, and raw* is the current point. All X values count from
	// the right screen edge.
	float downRawX;
	float downRawY;
	float touchOffsetX;
	float touchOffsetY;
	float rawX;
	float rawY;
	// True when the current gesture has moved past the threshold; FloatExitClickListener then
	// ignores the click.
	boolean moved;
	WindowManager mWindowManager;
	LinearLayout infoLayout;

	private final int portraitValue = 1;
	private final int landscapeValue = 0;
	// Set in onCreate after the view is added and cleared by ExitConfirmListener; clicks are
	// ignored while it is false.
	boolean ready;
	private AppInfo appInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// All setup happens in onCreate, so a start command has nothing to do. Not sticky means
		// the service is not restarted on its own after the process is killed.
		return Service.START_NOT_STICKY;
	}

	boolean dialogShowing = false;

	@Override
	public void onCreate() {
		rootView = LayoutInflater.from(this).inflate(R.layout.exit_cube, null);

		exitImage = (ImageView) rootView.findViewById(R.id.exit_cube);
		infoLayout = (LinearLayout) rootView.findViewById(R.id.floatcubeLayout);
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_PHONE;
		layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		// With RIGHT gravity, x is the distance from the right edge, which is why the touch
		// listener measures X from there.
		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.format = 1;
		mWindowManager.addView(rootView, layoutParams);
		exitImage.setOnTouchListener(new FloatExitTouchListener(this));
		ready = true;
		if (((WTApplication) WTApplication.getAppContext()).getViewMode() == WTApplication.ViewMode.UNITY_VIEW) {
			appInfo = ((WTApplication) WTApplication.getAppContextHolder())
					.getReportCache();
		} else {
			appInfo = ((WTApplication) WTApplication.getAppContextHolder())
					.getMonitorCache();
		}
		exitImage.setOnClickListener(new FloatExitClickListener(this));
        // The first visibility check runs 200 ms after creation; VisibilityUpdater then reposts
        // itself.
        handler.postDelayed(visibilityRunnable, 200L);
	}

    // Created at construction, before onCreate runs, so it is bound to the looper of the
    // constructing thread and already exists when onCreate posts to it.
    Handler handler = new Handler();

    private Runnable visibilityRunnable = new VisibilityUpdater(this);
    
	// Moves the floating view only once the drag has gone past 10px
	final boolean updateDragPosition() {
		// Example: down at rawX 100 and now at 108 does not move the window and returns false; at
		// 115, x becomes 115 - touchOffsetX and the window moves. The return value repeats the
		// test, so callers learn whether the gesture counts as a drag.
		if (Math.abs(rawX - downRawX) > 10
				|| Math.abs(rawY - downRawY) > 10) {
			layoutParams.x = (int) (rawX - touchOffsetX);
			layoutParams.y = (int) (rawY - touchOffsetY);
			mWindowManager.updateViewLayout(rootView, layoutParams);
		}
		return (Math.abs(rawX - downRawX) > 10
				|| Math.abs(rawY - downRawY) > 10);
	}

	
	// Returns 0 when the display is wider than tall, otherwise 1. With no default display it
	// assumes 480x800 and so returns 1.
	final int getScreenOrientation() {
		final WindowManager windowManager = (WindowManager) WTApplication
				.getAppContext().getSystemService(WINDOW_SERVICE);
		final int width = windowManager.getDefaultDisplay() != null ? windowManager
				.getDefaultDisplay().getWidth() : 480;
		final int height = windowManager.getDefaultDisplay() != null ? windowManager
				.getDefaultDisplay().getHeight() : 800;
		return width > height ? landscapeValue : portraitValue;
	}

	// Reads the internal status_bar_height dimension through reflection
	public int getStatusBarHeight(Context context) {
		// Stays 0 if the reflection or the lookup fails, so callers then subtract nothing.
		int statusBarHeight = 0;
		try {
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object localObject = localClass.newInstance();
			String str = localClass.getField("status_bar_height").get(localObject)
					.toString();
			int i = 0;
			if (str != "")
				i = Integer.parseInt(str);
			statusBarHeight = context.getResources().getDimensionPixelSize(i);
		} catch (Exception localException) {
			localException.printStackTrace();
			FileLogger.log("Exception getStatusBarHeight时出现 "
					+ localException.getMessage(), true);

		}
		return statusBarHeight;
	}

	@Override
	public void onDestroy() {
		try {
            // Removed first so VisibilityUpdater stops rescheduling itself against a view that is
            // going away.
            handler.removeCallbacks(visibilityRunnable);
			// Only a view that is showing is removed, and any exception is logged so
			// super.onDestroy still runs.
			if (rootView != null && rootView.isShown()) {
				mWindowManager.removeView(rootView);
			}

		} catch (Exception e) {
			WeTestLogger.error(" FloatExit OnDestory Exception : " + e.toString());
		}
		super.onDestroy();
	}
}
