/*
 * Receives wtlogin SDK callbacks for LoginActivity and acts on each result code. A picture-code
 * challenge opens CodePageActivity. Success stores the signature info and key on the activity,
 * then starts a worker thread that turns the ticket into an app login. Any other code shows an
 * error. The password path uses PasswordTicketTask and the no-password path uses TicketTask; both
 * report back through quickLoginHandler. userSigInfo is static on LoginActivity, so each callback
 * overwrites what the one before it stored.
 */
package com.tencent.cube.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.LoginManager;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.activity.CodePageActivity;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;

class LoginWtloginListener extends WtloginListener {
    final LoginActivity activity;

    LoginWtloginListener(LoginActivity loginactivity) {
        super();
        activity = loginactivity;
    }

    @Override
    public void OnGetStWithPasswd(String key, long appId, int cmdId, long sdkAppId, String appClientVersion, WUserSigInfo userSigInfo, int resultCode, ErrMsg errorMsg) {
        // For code 2, nothing is shown when GetPictureData returns null.
        if (resultCode == 2) {
            //输入验证码
            byte[] code = activity.loginHelper.GetPictureData(key);
            if (code != null) {
                String prompt = LoginManager.parsePicReason(key, activity.loginHelper.GetPicturePrompt(key));
                Intent intent = new Intent();
                intent.setClass(activity, CodePageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putByteArray("CODE", code); //验证码图片
                bundle.putString("PROMPT", prompt);//提示信息
                bundle.putString("ACCOUNT", key);
                intent.putExtras(bundle);
                // The picture, prompt and account go to CodePageActivity, which is started for a
                // result with request code 2.
                activity.startActivityForResult(intent, 2);
            }
        } else if (resultCode == 0)
        {
            // The dialog is created on first use and later shown again. With setCancelable(false),
            // the Back key cannot close it.
            if (activity.progressDialog == null) {
                activity.progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.suggest), activity.getResources().getString(R.string.pullup_to_load) + "....", true, true);
                activity.progressDialog.setCancelable(false);
            } else {
                activity.progressDialog.show();
            }
            // The static userSigInfo and pendingKey must be set before the thread starts, because
            // PasswordTicketTask reads both.
            LoginActivity.userSigInfo = userSigInfo;
            activity.pendingKey = key;
            try {
                new Thread(new PasswordTicketTask(this)).start();
            } catch (Exception e) {
                // If the thread cannot be started, loginInProgress is cleared here.
                activity.loginInProgress = false;
                e.printStackTrace();
            }
        } else{
        	LoginActivity.showErrorDialog(activity, errorMsg);
        }
    }

    @Override
    public void OnGetStWithoutPasswd(String key, long appId, long sdkAppId, int cmdId, long sdkAppid2, WUserSigInfo userSigInfo, int resultCode, ErrMsg errorMsg) {
        if (resultCode == 0) {
            // While another login is running, a second one is not started and only a toast is
            // shown.
            if (activity.loginInProgress) {
                Toast.makeText(WTApplication.getAppContext(), activity.getResources().getString(R.string.executing), Toast.LENGTH_SHORT).show();
            } else {
                LoginActivity.userSigInfo = userSigInfo;
                activity.pendingKey = key;
                new Thread(new TicketTask(this)).start();
            }
        } else if (resultCode == 15)//verify a2 fail
        {
            // Code 15 shows the A2 failure toast instead of the general error dialog.
            Toast.makeText(WTApplication.getAppContext(), activity.getResources().getString(R.string.A2_fail), Toast.LENGTH_SHORT).show();
        } else {
            LoginActivity.showErrorDialog(activity, errorMsg);
        }
    }


}
