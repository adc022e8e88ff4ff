/*
 * Hides the activity's info panel and stops CubeXTest from sending cached data, then clears the
 * paused flag and sets sendDone on the activity.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.uw.cubex.CubeXTest;

class AftermathDismissClickListener implements View.OnClickListener{
    final AftermathActivity activity;

    AftermathDismissClickListener(AftermathActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v){
        activity.infoLayout.setVisibility(View.GONE);
        //关闭发送信号
        CubeXTest.stopSendCacheData();
        activity.paused = false;
        activity.sendDone = true;
    }
}
