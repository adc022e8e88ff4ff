/*
 * Logs in in the background with a stored account. It first refreshes the application's ready flag
 * from root availability, then calls LoginManager.loginWithCkey. The outcome goes to
 * LoginActivity's oaLoginHandler as a message whose what is loginState. loginInProgress is raised
 * while this runs, and the click listeners check it.
 */
package com.tencent.cube.activity;

import android.content.Context;
import android.os.Message;

import com.stericson.RootTools.RootTools;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.LoginManager;
import com.tencent.wetest.common.log.WeTestLogger;

class AutoLoginTask implements Runnable {
    final LoginActivity activity;
    final Context context;
    final String account;

    AutoLoginTask(LoginActivity loginactivity, String s, Context context1) {
        activity = loginactivity;
        account = s;
        context = context1;
    }

    @Override
    public void run() {
        activity.loginInProgress = true;
        try {
            // Once the flag is ready it stays true. Otherwise it is true only when root is
            // available and access was given.
            if (((WTApplication) WTApplication.getAppContext()).isReady() || ((RootTools.isRootAvailable() && RootTools.isAccessGiven()))) {
                ((WTApplication) WTApplication.getAppContext()).setReady(true);
            } else {
                ((WTApplication) WTApplication.getAppContext()).setReady(false);
            }
            activity.loginResult = LoginManager.loginWithCkey(account, context);
            if (activity.loginResult.isSuccess())
                activity.loginState = 2001;
            else
                activity.loginState = 2004;
        } catch (Exception e) {
            // After an exception, loginState keeps its earlier value, and that value is still sent
            // below.
            WeTestLogger.error("autologin exception:" + e.toString());
        }
        activity.loginInProgress = false;
        // The message is sent on every path. The handler sees 2001 after a successful login and
        // 2004 after a failed one.
        Message secloginMsg = activity.oaLoginHandler.obtainMessage();
        secloginMsg.what = activity.loginState;
        activity.oaLoginHandler.sendMessage(secloginMsg);
    }
}
