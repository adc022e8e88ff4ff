/*
 * Hosts a cloud-play session full screen. initParam reads connection settings and the screen size
 * from the launching intent into a DeviceBean and a VideoInfo. connectMVP passes those to
 * CloudGameSdk.Builder, which builds the presenter and attaches its fragment to the content frame.
 * initParam has to run before connectMVP, because connectMVP dereferences deviceBean and
 * videoInfo. Once the presenter exists, Home and Back are forwarded to it as button events, and
 * delay and exception reports are only logged.
 */
package com.tencent.wetestcontroller.widget;

import android.app.AlertDialog;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.cloudgamesdk.CloudGameSdk;
import com.tencent.cloudgamesdk.base.BaseActivity;
import com.tencent.cloudgamesdk.cloudplay.CloudPlayPresenter;
import com.tencent.cloudgamesdk.common.DelayReportListener;
import com.tencent.cloudgamesdk.common.ExceptionReportHandler;
import com.tencent.cloudgamesdk.common.IExceptionReportListener;
import com.tencent.cloudgamesdk.protocol.VideoInfo;
import com.tencent.cloudgamesdk.protocol.bean.DeviceBean;
import com.tencent.wefpmonitor.R;

public class ControllerCloudActivity extends BaseActivity implements DelayReportListener, IExceptionReportListener {

    protected boolean ready;
    protected String tag;
    protected DeviceBean deviceBean;
    protected VideoInfo videoInfo;

    private String serverIp;
    private String deviceId;
    private String controlKey;
    private String serverConfigTcp;
    private String serverConfigUdp;
    private CloudPlayPresenter presenter;
    private int width;
    private int height;
    /**
     * Stays 0 when the testId extra is missing or is not a number.
     */
    private int testId = 0;


    @Override
    public void setupView() {
        setContentView(R.layout.activity_controller_cloud);
        hideSystemUi();
    }


    @Override
    public void initParam() {

        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("deviceId");
            serverIp = getIntent().getStringExtra("serverIP");
            serverConfigTcp = getIntent().getStringExtra("server_config_tcp");
            serverConfigUdp = getIntent().getStringExtra("server_config_udp");
            // Missing size extras default to 720 by 1280. With no intent at all, width and height
            // keep their int default of 0 and every string stays null.
            width = getIntent().getIntExtra("width", 720);
            height = getIntent().getIntExtra("height", 1280);
            controlKey = getIntent().getStringExtra("controlkey");
            String testIdStr = getIntent().getStringExtra("testId");
            // Integer.valueOf throws NumberFormatException for null as well as for non-numeric
            // text. So "42" gives 42, while an absent or "abc" extra is logged and leaves testId
            // at 0.
            try{
                testId = Integer.valueOf(testIdStr);
            } catch (NumberFormatException ex){
                Log.e("wetest",ex.getMessage(), ex);
            }
        }
        // testId goes back into the bean as text, so a failed parse reaches it as "0".
        deviceBean = new DeviceBean(deviceId, controlKey, String.valueOf(testId), serverConfigTcp, serverConfigUdp, serverIp,width ,height);
        videoInfo = new VideoInfo(width,height);
        tag = "";
        ready = false;
        Log.i("-", "---------------------initAgs-----------------------");
    }

    @Override
    public void connectMVP() {

        Log.i("wetest", "connecting MVP");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Clicking the negative button finishes this activity through ExitDialogListener.
        dialog.setNegativeButton("\u9359\u6828\u79f7",new ExitDialogListener(this));
        dialog.create();

        // The presenter field stays null until this assignment completes, which is why onKeyDown
        // checks it before forwarding keys.
        presenter = new CloudGameSdk.Builder()
                .setContext(this)
                .setDeviceId(deviceBean.getDeviceid())
                .setDeviceWidth(videoInfo.mWidth)
                .setDeviceHeight(videoInfo.mHeight)
                .setMenuBitmap(null)
                .setMenuDialog(null)
                .setFragmentId(R.id.id_fl_content)
                .setIdentity(deviceBean.getIdentity())
                .setDelayReportListener(this)
                .setControlKey(deviceBean.getControlkey())
                .setTcpUrl(deviceBean.getTcpUrl())
                .setUdpUrl(deviceBean.getUdpUrl())
                .setTestId(testId)
                .setWebSocketUrl(deviceBean.getWebSocketUrl())
                .create()
                .initCloudPlayFragment();
        // Paired with the removal in onDestroy.
        ExceptionReportHandler.getInstance().registerExceptionReportListener(this);
    }

    private void hideSystemUi() {
        // Hide the system bars; from API 19 on use sticky immersive mode
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 19) {
            // API 12 to 18 get hidden navigation and fullscreen without the immersive flag, and
            // API 11 and below are left unchanged.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                if (presenter != null)
                    presenter.onButtonEvent(0);
                break;
            case KeyEvent.KEYCODE_BACK:
                if (presenter != null)
                    presenter.onButtonEvent(2);
                break;
            default:
                break;
        }
        // Returning true consumes every key-down event, so Back goes to the presenter instead of
        // closing the activity.
        return true;
    }



    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the singleton handler from calling back into
        // a destroyed activity.
        ExceptionReportHandler.getInstance().removeExceptionReportListener(this);
        super.onDestroy();
    }

    @Override
    public void onExceptionReport(int code, String content) {
        Log.i("wetest", "code = "+code + "content = "+content);
    }

    @Override
    public void onDelayReport(int delay) {
        Log.i("wetest", "----------------------" + delay + "----------------------");
    }

}
