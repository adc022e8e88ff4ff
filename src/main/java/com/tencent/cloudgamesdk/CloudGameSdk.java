/*
 * Sets up and starts a cloud play session. Callers fill a Builder, and its create copies the
 * values that were set onto a new CloudGameSdk. initCloudPlayFragment then turns that state into a
 * DeviceBean, attaches a CloudPlayFragment to the host activity and returns a CloudPlayPresenter
 * built on it. The tcp, udp and websocket setters also write the shared static endpoints in
 * GlobalConfig, so the most recent values apply process-wide. initCloudPlayFragment needs the
 * context and fragment container set first.
 */
package com.tencent.cloudgamesdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.tencent.cloudgamesdk.cloudplay.CloudPlayFragment;
import com.tencent.cloudgamesdk.cloudplay.CloudPlayPresenter;
import com.tencent.cloudgamesdk.cloudplay.ConnectionMode;
import com.tencent.cloudgamesdk.common.DelayReportListener;
import com.tencent.cloudgamesdk.protocol.VideoInfo;
import com.tencent.cloudgamesdk.protocol.bean.DeviceBean;
import com.tencent.cloudgamesdk.user.UserSettingManager;

import java.lang.ref.WeakReference;

public class CloudGameSdk {
    /**
     * Held weakly so the SDK does not keep the activity alive. initCloudPlayFragment casts what it
     * holds to AppCompatActivity, so it must still be reachable and of that type when that method
     * runs.
     */
    private WeakReference<Context> contextRef;
    private String deviceId;
    private String controlKey;
    private String tcpUrl;
    private String udpUrl;
    private String webSocketUrl;
    private Bitmap menuBitmap;
    private Dialog menuDialog;
    /**
     * Width and height stay 0 when the Builder got no positive value, and 0 sends
     * initCloudPlayFragment to the stored user resolution.
     */
    private int deviceWidth;
    private int deviceHeight;
    /**
     * Id of the container in the activity where the play fragment is looked up and, if absent,
     * added.
     */
    private int fragmentId;
    private DeviceBean device;
    private String identity;
    private String httpManagerAddress;
    private int testId;

    private DelayReportListener delayReportListener=null;

    public void setContextRef(Context contextRef) {
        this.contextRef = new WeakReference<>(contextRef);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }

    public void setMenuBitmap(Bitmap menuBitmap) {
        this.menuBitmap = menuBitmap;
    }


    public void setMenuDialog(Dialog menuDialog) {
        this.menuDialog = menuDialog;
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public void setDeviceHeight(int deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }


    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setWebSocketUrl(String webSocketUrl) {
        GlobalConfig.setWebSocketUrl(webSocketUrl);
        this.webSocketUrl = webSocketUrl;
    }

    public void setTcpUrl(String tcpUrl) {
        // GlobalConfig parses host:port first, so a non-numeric port throws NumberFormatException
        // there and this field keeps its old value.
        GlobalConfig.setTcpUrl(tcpUrl);
        this.tcpUrl = tcpUrl;
    }

    public void setUdpUrl(String udpUrl) {
        GlobalConfig.setUdpUrl(udpUrl);
        this.udpUrl = udpUrl;
    }

    public void setDelayReportListener(DelayReportListener listener){
        this.delayReportListener=listener;
    }

    /**
     * Passed to the presenter unchanged. The Builder defaults it to UDP, while an instance made
     * without the Builder leaves it null.
     */
    private ConnectionMode connectionMode;

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        this.connectionMode = connectionMode;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    /**
     * Each call builds a fresh DeviceBean and presenter from the current fields, so setters called
     * between calls affect the next one.
     */
    public CloudPlayPresenter initCloudPlayFragment() {
        // MainHelper keeps only a weak reference to this context, for its toasts and context
        // lookups.
        MainHelper.init(contextRef.get());
        device = new DeviceBean(deviceId, controlKey, identity, tcpUrl, udpUrl, webSocketUrl,deviceWidth,deviceHeight);
        Log.i("wetest","Init Device " + device);
        VideoInfo videoInfo = new VideoInfo(deviceWidth, deviceHeight);
        // Both sides must be at least 1 to count. For example, 1280x720 is saved to
        // UserSettingManager for later sessions, while 1280x0 replaces both sides with the saved
        // pair, discarding the valid width.
        if (videoInfo.mWidth >= 1 && videoInfo.mHeight >= 1) {
            //使用传入的分辨率
            UserSettingManager.getInstance().setWidth(videoInfo.mWidth);
            UserSettingManager.getInstance().setHeight(videoInfo.mHeight);
        } else {
            // The toast only shows in debug mode, as MainHelper.showToast checks.
            MainHelper.showToast("没法从设备名获得分辨率，使用个人中心的值");
            videoInfo.mWidth = UserSettingManager.getInstance().getWidth();
            videoInfo.mHeight = UserSettingManager.getInstance().getHeight();
        }
        // A fragment already found under fragmentId is reused as is, so this call's device,
        // videoInfo, menu bitmap and dialog never reach it.
        CloudPlayFragment newFragment = (CloudPlayFragment) ((AppCompatActivity) contextRef.get()).getSupportFragmentManager().findFragmentById(fragmentId);
        if (newFragment == null) {
            // The add is committed with commit, which runs asynchronously, so the fragment may not
            // be attached yet when the presenter below is created.
            newFragment = CloudPlayFragment.newInstance(device, videoInfo, menuBitmap, menuDialog);
            ((AppCompatActivity) contextRef.get()).getSupportFragmentManager().beginTransaction().add(fragmentId, newFragment).commit();
        }
        // A new presenter is made on every call, even when the fragment was reused.
        CloudPlayPresenter presenter = new CloudPlayPresenter(newFragment);
        presenter.setTestId(testId);
        presenter.setDelayReportListener(delayReportListener);
        presenter.setConnectionMode(connectionMode);
        return presenter;
    }

    /**
     * Collects settings through chainable setters, and nothing is checked until create. Since
     * create does not reset it, the same builder can create further instances with the same
     * values.
     */
    public static class Builder {
        private Context context;
        private String deviceId;
        private String identity;
        private String controlKey;
        private int contextRef;
        private String tcpUrl;
        private String udpUrl;
        private String websocketUrl;
        private Bitmap menuBitmap;
        private Dialog menuDialog;
        private int deviceWidth;
        private int deviceHeight;
        private int fragmentId;
        private String httpManagerAddress;
        private DelayReportListener delayReportListener=null;
        private int testId;
        /**
         * Unlike the other fields this has a default, so create hands the SDK UDP unless another
         * mode or null is set.
         */
        private ConnectionMode connectionMode=ConnectionMode.UDP;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }


        public Builder setIdentity(String identity) {
            this.identity = identity;
            return this;
        }

        public Builder setControlKey(String controlKey) {
            this.controlKey = controlKey;
            return this;
        }

        public Builder setFragmentId(int fragmentId) {
            this.fragmentId = fragmentId;
            return this;
        }


        public Builder setMenuBitmap(Bitmap bitmap) {
            this.menuBitmap = bitmap;
            return this;
        }

        public Builder setMenuDialog(Dialog dialog) {
            this.menuDialog = dialog;
            return this;
        }

        public Builder setDeviceWidth(int deviceWidth) {
            this.deviceWidth = deviceWidth;
            return this;
        }


        public Builder setDeviceHeight(int deviceHeight) {
            this.deviceHeight = deviceHeight;
            return this;
        }

        public Builder setTcpUrl(String url) {
            this.tcpUrl = url;
            return this;
        }

        public Builder setUdpUrl(String url) {
            this.udpUrl = url;
            return this;
        }

        public Builder setWebSocketUrl(String url) {
            this.websocketUrl = url;
            return this;
        }

        public Builder setDelayReportListener(DelayReportListener delayReportListener){
            this.delayReportListener=delayReportListener;
            return this;
        }

        public Builder setConnectionMode(ConnectionMode connectionMode){
            this.connectionMode=connectionMode;
            return this;
        }

        public Builder setTestId(int testId){
            this.testId=testId;
            return this;
        }




        /**
         * Copies only values that were set: null references and non-positive width, height and
         * fragment id are skipped, leaving the SDK's defaults of null or 0. testId and
         * connectionMode are copied every time. Because the URL setters update GlobalConfig,
         * create changes process-wide endpoints, and a tcp or udp URL with a non-numeric port
         * makes it throw NumberFormatException.
         */
        public CloudGameSdk create() {
            CloudGameSdk cloudGameSdk = new CloudGameSdk();
            if (context != null) {
                cloudGameSdk.setContextRef(context);
            }
            if (deviceId != null) {
                cloudGameSdk.setDeviceId(deviceId);
            }
            if (deviceWidth > 0) {
                cloudGameSdk.setDeviceWidth(deviceWidth);
            }
            if (deviceHeight > 0) {
                cloudGameSdk.setDeviceHeight(deviceHeight);
            }

            if (controlKey != null) {
                cloudGameSdk.setControlKey(controlKey);
            }
            if (fragmentId > 0) {
                cloudGameSdk.setFragmentId(fragmentId);
            }
            if (menuBitmap != null) {
                cloudGameSdk.setMenuBitmap(menuBitmap);
            }

            if (menuDialog != null) {
                cloudGameSdk.setMenuDialog(menuDialog);
            }

            // tcp is applied before udp and websocket, so a tcp URL that throws keeps the later
            // URLs from reaching GlobalConfig or the SDK.
            if (tcpUrl != null) {
                cloudGameSdk.setTcpUrl(tcpUrl);
            }
            if (udpUrl != null) {
                cloudGameSdk.setUdpUrl(udpUrl);
            }
            if (websocketUrl != null) {
                cloudGameSdk.setWebSocketUrl(websocketUrl);
            }
            if (identity != null) {
                cloudGameSdk.setIdentity(identity);
            }

            if (delayReportListener!=null){
                cloudGameSdk.setDelayReportListener(delayReportListener);
            }

            cloudGameSdk.setTestId(testId);
            //设置连接模式
            cloudGameSdk.setConnectionMode(connectionMode);

            return cloudGameSdk;
        }
    }


}
