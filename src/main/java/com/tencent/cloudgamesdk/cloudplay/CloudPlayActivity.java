/*
 * Screen that hosts the cloud-play fragment for one device. newIntent packs a DeviceBean and
 * VideoInfo as parcelable extras. initParam reads them back and pushes the device's WebSocket URL
 * into GlobalConfig. connectMVP reuses or adds the CloudPlayFragment in the content container and
 * binds a new CloudPlayPresenter to it. While the activity is resumed, a NetWorkStateReceiver
 * listens for connectivity broadcasts.
 */
package com.tencent.cloudgamesdk.cloudplay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.wefpmonitor.R;
import com.tencent.cloudgamesdk.GlobalConfig;
import com.tencent.cloudgamesdk.base.BaseActivity;
import com.tencent.cloudgamesdk.protocol.VideoInfo;
import com.tencent.cloudgamesdk.protocol.bean.DeviceBean;

public class CloudPlayActivity extends BaseActivity {

    public final static String PARAM_DEVICE_INFO = ".param.device.id";
    public final static String PARAM_VIDEO_INFO = ".param.video.info";
    public final static String PARAM_Menu_BITMAP = ".param.menu.bitmap";
    public final static String PARAM_Menu_DIALOG = ".param.menu.dialog";

    protected DeviceBean mDevice;
    protected VideoInfo mVideoInfo;

    public static Intent newIntent(Context packageContext, DeviceBean device, VideoInfo videoInfo) {
        Intent intent = new Intent(packageContext, CloudPlayActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_VIDEO_INFO, videoInfo);
        // CLEAR_TASK only works together with NEW_TASK; the pair removes any activities already in
        // the task so this screen becomes its root. NEW_TASK also lets a non-activity context
        // start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void setupView() {
        setContentView(R.layout.activity_cloud_play);
    }

    @Override
    public void initParam() {
        if(null != getIntent()) {
            mDevice = getIntent().getParcelableExtra(PARAM_DEVICE_INFO);
            mVideoInfo = getIntent().getParcelableExtra(PARAM_VIDEO_INFO);
            // The WebSocket client reads its address from GlobalConfig.
            GlobalConfig.setWebSocketUrl(mDevice.getWebSocketUrl());
        }
    }

    @Override
    public void connectMVP() {
        // After a configuration change the fragment manager restores the fragment itself, so
        // looking it up first avoids adding a second copy.
        CloudPlayFragment cloudPlayFragment = (CloudPlayFragment) getSupportFragmentManager().findFragmentById(R.id.id_fl_content);
        if(null == cloudPlayFragment) {
            cloudPlayFragment = CloudPlayFragment.newInstance(mDevice, mVideoInfo, null , null);
            getSupportFragmentManager().beginTransaction().add(R.id.id_fl_content, cloudPlayFragment).commit();
        }

        // A fresh presenter is built on every call, including for a restored fragment, and this
        // activity keeps no reference to it.
        new CloudPlayPresenter(cloudPlayFragment);
    }


    /**
     * Created on the first onResume and reused after that, so register and unregister always see
     * the same instance.
     */
    NetWorkStateReceiver netWorkStateReceiver;

    @Override
    protected void onResume() {
        super.onResume();

        if(null == netWorkStateReceiver) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        // One receiver instance is reused across resumes: registered on every onResume and
        // unregistered on every onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Balances the registration in onResume; since onPause only follows onResume, the receiver
        // is always registered here.
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
    }
}
