/*
 * Main-thread handler that turns a reported online version into the matching dialog. The message's
 * what field is compared with the installed version code and the stored skip version. If the
 * version is newer, it opens either the normal update dialog, whose confirm button goes to
 * UpdateConfirmListener, or, when the installed code is below the minimum, marks the app expired.
 * In that case it opens a dialog whose buttons go to ExpiredExitListener and
 * ExpiredUpdateListener.
 */
package com.tencent.cube.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;

class UpdateHandler extends Handler {

    final UpdateManager manager;

    UpdateHandler(UpdateManager manager, Looper mainLooper) {
        super(mainLooper);
        this.manager = manager;

    }

    @Override
    public void handleMessage(Message msg) {
        Context context = WTApplication.getContext();
        try {
            // Deletes the version file fetched by UpdateManager.checkOnlineVersion, which must
            // have set versionFile before a message arrives.
            if (UpdateManager.versionFile.exists()) {
                UpdateManager.versionFile.delete();
            }

            WTApplication app = (WTApplication) WTApplication.getApplicationInstance();
            // "ver_skip" holds a version code that is not offered again; the default 0 blocks
            // nothing.
            int skipVersion = app.getPreferences().getInt("ver_skip", 0);

            int versionCode = context.getPackageManager().getPackageInfo("com.tencent.wefpmonitor", 0).versionCode;
            // The message code carries the online version code
            int newCode = msg.what;
            // Fallback minimum when minVersion is empty or not numeric. Example: installed 420,
            // online 450, no minimum: 420 < 423, so the expired dialog shows. With minVersion
            // "400" the normal dialog shows instead.
            int minCode = 423;
            if (!manager.minVersion.equals("")) {
                if (UpdateManager.isNumeric(manager.minVersion))
                    minCode = Integer.parseInt(manager.minVersion);
            }
            if ((newCode > versionCode) && (newCode > skipVersion)) {
                if (versionCode >= minCode) {
                    DialogHelper.showOptionDialog(context,
                            context.getResources().getString(R.string.check_updated),
                            context.getResources().getString(R.string.update_content) + "\n"
                                    + UpdateManager.getInstance().getUpdateContent(), true, false,
                            context.getResources().getString(R.string.cancel), null, context.getResources()
                                    .getString(R.string.app_update), new UpdateConfirmListener(this), false, false);

                } else {
                    WTApplication appAll = ((WTApplication) WTApplication.getContext());
                    appAll.setVersionExpired(true);
                    DialogHelper
                            .showOutOfDateOptionDialog(
                                    context,
                                    "此版本已经过期",
                                    "\n此版本已经过期，不再支持，请更新到最新版使用！\n",
                                    true,
                                    false,
                                    "退出",
                                    new ExpiredExitListener(this),
                                    context.getResources().getString(R.string.app_update),
                                    new ExpiredUpdateListener(this), false, false);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing package or an unparsable minimum, is logged and no
            // dialog is shown.
            WeTestLogger.error("updateException:" + e.toString());
            e.printStackTrace();
        }
        super.handleMessage(msg);
    }
}
