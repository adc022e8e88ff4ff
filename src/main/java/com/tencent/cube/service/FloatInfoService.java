/*
 * Shows a centered informational overlay whose title and message come from the start intent, with
 * a button that stops the service. onCreate inflates the view and prepares the window parameters.
 * onStartCommand attaches the view on the first start and applies the extras, and onDestroy
 * removes it after InfoStopClickListener calls stopSelf.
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

public class FloatInfoService extends Service {
    private View rootView;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private Button backButton;
    private TextView infoText;
    private TextView titleText;
    private String message;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Added on the first start command; later starts only update the shown text.
        if (rootView.getParent() == null) {
            windowManager.addView(rootView, layoutParams);
        }

        // A null intent changes nothing. Each extra, msg and title, is applied only when
        // non-empty, so a start carrying just a title keeps the previous message.
        if (intent != null) {
            message = intent.getStringExtra("msg");
            if (message != null && !message.equals("")) {
                infoText.setText(message);
            }

            String title = intent.getStringExtra("title");
            if (title != null && !title.equals("")) {
                titleText.setText(title);
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Runs after the button's stopSelf and takes the overlay off the screen.
        windowManager.removeView(rootView);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        rootView = LayoutInflater.from(this).inflate(R.layout.floating_info, null);
        infoText = (TextView) rootView.findViewById(R.id.info);
        titleText = (TextView) rootView.findViewById(R.id.title);
        backButton = (Button) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new InfoStopClickListener(this));

        initLayoutParams();
    }

    @SuppressLint({"SimpleDateFormat", "ClickableViewAccessibility"})
    private void initLayoutParams() {
        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        // Same overlay setup as the failure overlay: above other apps, centered, not focusable,
        // and sized to its content.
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
