/*
 * Groups the MVP interfaces for the cloud-play screen. The Presenter starts and stops device video
 * on a Surface, reconnects, and forwards button, single-touch and multi-touch input. The View goes
 * back, sizes the video surface from VideoInfo, shows fixed and real-time video info, and shows
 * loading progress or failure. It can also switch the info display and the file display on or off.
 */
package com.tencent.cloudgamesdk.cloudplay;

import android.view.Surface;

import com.tencent.cloudgamesdk.base.BasePresenter;
import com.tencent.cloudgamesdk.base.BaseView;
import com.tencent.cloudgamesdk.protocol.VideoInfo;
import com.tencent.cloudgamesdk.protocol.VideoShowFixedInfo;
import com.tencent.cloudgamesdk.protocol.VideoShowRealTimeInfo;
import com.tencent.cloudgamesdk.protocol.bean.DeviceBean;
import com.tencent.cloudgamesdk.protocol.bean.TouchEvtRecord;

import java.util.List;

/**
 * MVP: Presenter.P和View.V
 */

public class CloudPlayContract {
    /**
     * Package-private, so only this package can refer to the presenter type, while View is public.
     */
    interface Presenter extends BasePresenter {

        void startDeviceVideo(Surface videoSurface, DeviceBean deviceBean, VideoInfo videoInfo);

        void stopDeviceVideo();

        void reConnect();

        // send @button event.
        void onButtonEvent(int buttonId);

        // send @touch event.
        void onTouchEvent(TouchEvtRecord event);

        // send @multi-touch event.
        void onMultiTouchEvent(List<TouchEvtRecord> events);
    }

    public interface View extends BaseView<Presenter> {

        void goBack();

        void calcSurfaceShowSize(VideoInfo videoInfo);

        void showVideoInfoFixed(VideoShowFixedInfo videoShowInfo);

        void showVideoInfoRealTime(VideoShowRealTimeInfo videoInfo);

        void showLoadingProgress(boolean bShow);
        void showLoadingFail(String msg);

        void enableShowInfo(boolean bEnable);
        /**
         * filePath goes with the flag, so callers pass it when switching the file display.
         */
        void enableShowFile(boolean bEnable, String filePath);
    }
}
