/*
 * Downloads the avatar image whose URL is saved under "face" in the app settings and rounds it
 * with a 90 radius argument. It then passes the result to setScreenshot, running on the thread
 * that onLoginSuccess starts.
 */
package com.tencent.cube.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.IconUtil;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.c.BitmapDownloader;

final class AvatarLoader implements Runnable {

    @Override
    public void run() {
        Bitmap headImage = BitmapDownloader
                .downloadBitmap(((WTApplication) WTApplication.getInstance()).getSettings().getString("face", ""));
        Bitmap roundHeadImage = IconUtil.toRoundBitmap(headImage, 90.0F);
        // When the rounded download is null, the bundled default head drawable is rounded the same
        // way and used instead.
        if (roundHeadImage != null) {
            ((WTApplication) WTApplication.getInstance()).setScreenshot(roundHeadImage);
        } else {
            headImage = BitmapFactory.decodeResource(WTApplication.getInstance().getResources(),
                    R.drawable.head_default1);
            roundHeadImage = IconUtil.toRoundBitmap(headImage, 90.0F);
            ((WTApplication) WTApplication.getInstance()).setScreenshot(roundHeadImage);
        }
    }

}
