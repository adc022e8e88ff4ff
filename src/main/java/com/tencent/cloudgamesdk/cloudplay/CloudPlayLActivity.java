/*
 * Builds the launch intent for a CloudPlayActivity subclass, carrying device and video info as
 * extras.
 */
package com.tencent.cloudgamesdk.cloudplay;

import android.content.Context;
import android.content.Intent;

import com.tencent.cloudgamesdk.protocol.VideoInfo;
import com.tencent.cloudgamesdk.protocol.bean.DeviceBean;

public class CloudPlayLActivity extends CloudPlayActivity {
    public static Intent newIntent(Context packageContext, DeviceBean deviceBean, VideoInfo videoInfo) {
        Intent intent = new Intent(packageContext, CloudPlayLActivity.class);
        intent.putExtra(".param.device.id", deviceBean);
        intent.putExtra(".param.video.info", videoInfo);
        // New task plus clear task lets a non-activity context start it and makes it the only
        // activity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
