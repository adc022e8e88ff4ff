/*
 * Shows a centered overlay telling the user no data is available, with a button that turns capture
 * off and ends the service. onCreate inflates the view and prepares the parameters, onStartCommand
 * attaches it once, and onDestroy removes it. ExitConfirmListener also stops this service when
 * capture is still enabled at exit.
 */
package com.tencent.cube.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.R;

public class FloatNoDataService extends Service {

    private View rootView;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private Button backButton;
    private TextView infoText;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Added on the first start command only; later starts leave the shown view as it is.
        if (rootView.getParent() == null) {
            windowManager.addView(rootView, layoutParams);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Reached through NoDataClickListener's stopSelf or ExitConfirmListener's stopService;
        // either way the overlay is removed.
        windowManager.removeView(rootView);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        rootView = LayoutInflater.from(this).inflate(R.layout.floating_no_data, null);
        infoText = (TextView) rootView.findViewById(R.id.info);

        backButton = (Button) rootView.findViewById(R.id.back);
        // NoDataClickListener clears the capture flag before stopping, so ExitConfirmListener's
        // capture check no longer targets this service.
        backButton.setOnClickListener(new NoDataClickListener(this));

        initLayoutParams();
    }

    @SuppressLint({"SimpleDateFormat", "ClickableViewAccessibility"})
    private void initLayoutParams() {
        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        // Drawn over other apps and not focusable. CENTER gravity with zero offsets keeps it
        // centered.
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
    }
}
