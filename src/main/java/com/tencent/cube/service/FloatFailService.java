/*
 * Shows a centered overlay that reports a failed test start and offers a way back. onCreate
 * inflates the layout, sets the title from the view mode, installs FailBackClickListener and
 * prepares the window parameters; the view is added to the window only in onStartCommand. Each
 * start command may replace the message and, with return_to_wetest, switch the button to
 * FailStopClickListener. onDestroy removes the view, and both listeners reach it by stopping the
 * service.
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

public class FloatFailService extends Service {
    private View rootView;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private Button backButton;
    private TextView infoText;
    private TextView titleText;
    private String message;
    private boolean returnToWetest = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The view is added on the first start command only; later starts update the shown
        // overlay, and onDestroy removes it.
        if (rootView.getParent() == null) {
            windowManager.addView(rootView, layoutParams);
        }


        // With a null intent, the texts and the button stay as they are.
        if (intent != null) {
            message = intent.getStringExtra("msg");
            returnToWetest = intent.getBooleanExtra("return_to_wetest", false);

            // A null or empty msg keeps the current text.
            if (message != null && !message.equals("")) {
                infoText.setText(message);
            }

            // Once the listener is swapped, a later start with the flag false does not bring back
            // FailBackClickListener.
            if (returnToWetest) {
                backButton.setOnClickListener(new FailStopClickListener(this));
                backButton.setText("我知道了");
                titleText.setText("测试终止");
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(rootView);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        rootView = LayoutInflater.from(this).inflate(R.layout.floating_fail, null);
        infoText = (TextView) rootView.findViewById(R.id.info);
        titleText = (TextView) rootView.findViewById(R.id.title);
        WTApplication app = (WTApplication) WTApplication.getAppContext();
        // Any mode other than GENERIC_VIEW gets the Unity title.
        if (app.getViewMode() == WTApplication.ViewMode.GENERIC_VIEW) {
            titleText.setText("启动通用性能测试失败");
        } else {
            titleText.setText("启动Unity测试失败");
        }
        backButton = (Button) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new FailBackClickListener(this));

        initLayoutParams();
    }

    @SuppressLint({"SimpleDateFormat", "ClickableViewAccessibility"})
    private void initLayoutParams() {
        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        // The system alert type draws above other apps. Not focusable means key input keeps going
        // to the window behind, while the overlay's own button still takes taps.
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
