/*
 * Static entry point for an employee sign-in flow. Configuration setters fill shared static fields
 * and LoginConfig, and showTokenLoginPage opens a LoginDialog held only through a weak reference.
 * onResult turns the returned Intent into listener callbacks; on success it hands the returned
 * code to a background CkeyTask, which swaps it for a key, dismisses the dialog and starts the
 * heartbeat. validateLogin checks the network and a stored Credential, then checks the key in a
 * background AuthTask. onResult matches results only against the requestCode that configITLogin or
 * showTokenLoginPage stored earlier.
 */
package com.tencent.itlogin.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.crypto.EncryptedPrefs;
import com.tencent.itlogin.component.ITLoginAuthListener;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.device.DeviceInfoCollector;
import com.tencent.itlogin.log.Logger;
import com.tencent.itlogin.entity.Credential;
import com.tencent.itlogin.network.DeviceManager;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.ui.LoginDialog;
import com.tencent.itlogin.utils.CredentialStore;
import com.tencent.itlogin.utils.ResCreator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class ITLoginSDK {
    /**
     * Every onResult call sets this to true, and only resetResultFlag sets it back to false.
     */
    private static boolean resultReceived = false;
    private static String loginTitle = "员工登录";
    /**
     * -1 means unset; configITLogin stores any negative mode as -1.
     */
    private static int loginMode = -1;
    private static int loginFlavor = -1;

    /**
     * Held weakly so this static field does not by itself keep the dialog alive; every reader must
     * null-check get() because the dialog may already be collected.
     */
    private static WeakReference<LoginDialog> loginDialogRef = new WeakReference<>(null);

    public static String getLoginTitle() {
        return loginTitle;
    }

    public static int getLoginMode() {
        return loginMode;
    }

    public static int getLoginFlavor(){
        return loginFlavor;
    }

    /**
     * Only a non-null title replaces the current one, and a negative flavor or mode is stored as
     * -1, e.g. mode -5 stores -1 while mode 2 stores 2. requestCode is always overwritten, and
     * onResult later compares against it.
     */
    public static void configITLogin(int flavor, String title, int mode, int requestCode){
        if (title != null){
            loginTitle = title;
        }

        if (mode < 0){
            loginMode = -1;
        } else {
            loginMode = mode;
        }

        if (flavor < 0) {
            loginFlavor = -1;
        } else {
            loginFlavor = flavor;
        }

        LoginConfig.requestCode = requestCode;
    }

    @Deprecated
    public static void showTokenLoginPage(Activity activity, int requestCode) {
        LoginConfig.requestCode = requestCode;
        nativeStartActivity(activity, requestCode);
    }

    @Deprecated
    public static void showTokenLoginPage(Activity activity, int requestCode, String color, String transition) {
        LoginConfig.requestCode = requestCode;
        nativeStartActivityWithParams(activity, requestCode, color, transition);
    }

    /**
     * @param activity    当前的activity
     * @param requestCode 请求码
     * @param loginListener 登录回调
     */
    public static void showTokenLoginPage(Activity activity, int requestCode, ITLoginListener loginListener) {
        LoginConfig.requestCode = requestCode;
        // A dialog from an earlier call that is still showing is reused, keeping its original
        // listener, instead of opening a second one; otherwise a new dialog replaces the weak
        // reference.
        if (loginDialogRef.get() != null && loginDialogRef.get().isShowing()) {
            loginDialogRef.get().show();

        } else {
            LoginDialog loginDialog = new LoginDialog(activity, loginListener);
            loginDialogRef = new WeakReference<>(loginDialog);
            loginDialog.show();
        }
    }

    public static void gatherDeviceInfo(Context context) {
        // Keystores are extracted before gathering; a NameNotFoundException from the collector is
        // only printed, so the caller sees no failure.
        ResCreator.extractKeystores(context.getApplicationContext());
        try {
            DeviceInfoCollector infoCollector = new DeviceInfoCollector(context);
            infoCollector.gather();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends in exactly one listener callback or in a background CkeyTask. A non-OK result code,
     * null data, or a requestCode extra other than LoginConfig.requestCode all count as
     * cancellation. A matching result with no success extra is an unknown failure with status -1.
     * The flag is set before any check, so even cancelled results count as received.
     */
    public static void onResult(int resultCode, Intent data, ITLoginListener loginListener, Context context) {
        resultReceived = true;
        if (resultCode == Activity.RESULT_OK) {
            //获取反回结果
            if (data != null) {
                //requestCode判断
                int code = data.getIntExtra("requestCode", 0);

                if (code == LoginConfig.requestCode) {
                    if (data.hasExtra("success")) {
                        boolean success = data.getBooleanExtra("success", false);
                        if (!success) {
                            ITLoginError loginError = new ITLoginError();
                            // A missing status_id extra becomes -1.
                            loginError.setStatus_id(data.getIntExtra("status_id", -1));
                            loginError.setMsg(data.getStringExtra("msg"));
                            loginListener.onLoginFailure(loginError);
                            LoginDialog loginDialog = loginDialogRef.get();
                            if (loginDialog != null && loginDialog.isShowing()) {
                                loginDialog.hideProgress();
                            }
                        } else {
                            String code_str = data.getStringExtra("code");
                            // The dialog stays open here; CkeyTask shows its progress and decides
                            // whether to dismiss it once the code has been exchanged.
                            new CkeyTask(context, loginListener).execute(code_str);
                        }
                    } else {
                        // Unlike the other failure paths, this one leaves the dialog's progress as
                        // it is.
                        ITLoginError error = new ITLoginError();
                        error.setMsg("未知错误");
                        error.setStatus_id(-1);
                        loginListener.onLoginFailure(error);
                    }
                } else {
                    //并非当前requestCode的反回，按取消处理
                    loginListener.onLoginCancel();
                    LoginDialog loginDialog = loginDialogRef.get();
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.hideProgress();
                    }
                }
            } else {
                //no result data, treated as cancellation
                loginListener.onLoginCancel();
                LoginDialog loginDialog = loginDialogRef.get();
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.hideProgress();
                }

            }
        } else {
            //result is not ok, treated as cancellation
            loginListener.onLoginCancel();
            LoginDialog loginDialog = loginDialogRef.get();
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.hideProgress();
            }
        }
    }

    /**
     * 鉴权：判断网络是否连接，获取缓存的credential，并异步校验其有效性
     */
    public static void validateLogin(Activity activity, final ITLoginAuthListener authListener) {
        // -1 is taken as no connection, and the method fails with status -2 before touching stored
        // credentials.
        int netType = EncryptedPrefs.getNetworkType(activity);
        if (netType == -1) {
            ITLoginError error = new ITLoginError();
            error.setStatus_id(-2);
            error.setMsg("网络连接异常");
            authListener.onAuthFailure(error);
            return;
        } else {
            CredentialStore credentialStore = new CredentialStore(activity.getApplicationContext());
            boolean result = credentialStore.hasCredential();
            if (result) {
                CredentialStore credentialStore1 = new CredentialStore(activity.getApplicationContext());

                try {
                    // A ParseException while reading the stored credential is reported to the
                    // listener as status 2002 instead of being thrown.
                    Credential credential = credentialStore1.getCredential();
                    // 登录态校验
                    new AuthTask(activity, authListener).execute(credential.getKey());
                } catch (ParseException e) {
                    e.printStackTrace();
                    ITLoginError error = new ITLoginError();
                    error.setStatus_id(2002);
                    error.setMsg("sdk appkey错误或者失效");
                    authListener.onAuthFailure(error);
                }

            } else {
                // No stored credential gives status 2003, meaning the caller must go through a
                // fresh token login.
                ITLoginError error = new ITLoginError();
                error.setStatus_id(2003);
                error.setMsg("credentialkey已经过期或不存在，需重新token验证");
                authListener.onAuthFailure(error);
            }
        }
    }

    /**
     * Runs the keep-alive request for one key off the main thread and reports the result on the
     * main thread; the listener is called at most once and then released.
     */
    static final class AuthTask extends AsyncTask<String, String, ITLoginError> {
        private Context context;
        private ITLoginAuthListener listener;

        private AuthTask(Context context, ITLoginAuthListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected final ITLoginError doInBackground(String... params) {
            return verifyKey(params);
        }

        @Override
        protected final void onPostExecute(ITLoginError error) {
            if (listener != null) {
                // Any status from 0 to 99 counts as success, e.g. 0 or 42 call onAuthSuccess,
                // while -2 or 2002 go to onAuthFailure.
                if (error.getStatus_id() < 100 && error.getStatus_id() >= 0) {
                    listener.onAuthSuccess();
                } else {
                    listener.onAuthFailure(error);
                }
                listener = null;
            }
        }

        /**
         * Timeouts, other IO errors and missing package info all become status -2, and a
         * NullPointerException becomes -1. The context is dropped afterward so the finished task
         * no longer holds it.
         */
        private ITLoginError verifyKey(String... params) {
            ITLoginError error = new ITLoginError();
            try {
                error = DeviceManager.createRequest("https://mdm.example/api/user/keepalive.php", context, params).execute();
            } catch (SocketTimeoutException e1) {
                e1.printStackTrace();
                error.setStatus_id(-2);
                error.setMsg("网络连接异常");
            } catch (PackageManager.NameNotFoundException e1) {
                error.setStatus_id(-2);
                error.setMsg("网络连接异常");
                e1.printStackTrace();
            } catch (IOException e1) {
                error.setStatus_id(-2);
                error.setMsg("网络连接异常");
                e1.printStackTrace();
            } catch (NullPointerException e1) {
                error.setStatus_id(-1);
                error.setMsg("未知错误");
            }

            context = null;
            return error;

        }
    }

    /**
     * Exchanges the code from the login Activity for a key in the background; only status 0 counts
     * as success here, unlike AuthTask's 0 to 99 range.
     */
    static final class CkeyTask extends AsyncTask<String, String, ITLoginError> {
        private Context context;
        private ITLoginListener listener;

        private CkeyTask(Context context, ITLoginListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected final void onPreExecute() {
            // Progress shows on whatever dialog the weak reference still holds, which is the one
            // showTokenLoginPage created or reused.
            LoginDialog dialog = loginDialogRef.get();
            if (dialog != null) {
                dialog.showProgress();
            }
            super.onPreExecute();
        }

        @Override
        protected final ITLoginError doInBackground(String... code) {
            return fetchCkey(code);
        }

        @Override
        protected final void onPostExecute(ITLoginError error) {
            if (error.getStatus_id() == 0) {
                LoginDialog dialog = loginDialogRef.get();
                if (dialog != null) {
                    // Only a dialog still on screen is hidden and dismissed; the success callback
                    // and the heartbeat start run either way.
                    if (dialog.isShowing()) {//判断是否lost
                        dialog.hideProgress();
                        dialog.dismiss();
                    }
                }
                listener.onLoginSuccess();
                // The heartbeat starts only after the listener has been told of success.
                ITLoginBaseActivityManager.getInstance().startHeartbeat();
            } else {
                LoginDialog dialog = loginDialogRef.get();
                if (dialog != null && dialog.isShowing()) {
                    dialog.hideProgress();
                }
                listener.onLoginFailure(error);
            }
            context = null;
        }

        /**
         * Timeouts and IO errors become status -2. A NameNotFoundException is only printed, so the
         * error returned is the freshly constructed ITLoginError.
         */
        private ITLoginError fetchCkey(String... code) {
            ITLoginError error = new ITLoginError();
            try {
                error = DeviceManager.createRequest("https://sso.example/get_ckey", context, code).execute();
            } catch (SocketTimeoutException e1) {
                e1.printStackTrace();
                error.setStatus_id(-2);
                error.setMsg("网络连接异常");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                error.setStatus_id(-2);
                error.setMsg("网络连接异常");
                e1.printStackTrace();
            }
            context = null;
            return error;
        }
    }

    /**
     * Returns null if reading the stored credential throws ParseException.
     */
    public static Credential getLoginInfo(Context context) {
        CredentialStore credentialStore = new CredentialStore(context);

        Credential credential = null;
        try {
            credential = credentialStore.getCredential();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return credential;
    }

    public static String getITLoginVersion() {
        return "1.3.2";
    }

    /**
     * 清理本地缓存，注销动作
     *
     * @param context 上下文
     * @return 注销是否成功
     */
    public static boolean logout(Context context) {
        // Returns CredentialStore.clearCredential's result; the heartbeat alarm is not cancelled
        // here.
        CredentialStore credentialStore = new CredentialStore(context);
        boolean flag = credentialStore.clearCredential();
        return flag;
    }

    /**
     * 启动心跳，每15分钟触发一次
     *
     * @param context 上下文
     */
    public static void startHeartbeat(Context context) {
        Logger.appendBuffer("startHeartbeat");
        // Any earlier alarm for the same broadcast is cancelled first, so repeated calls leave a
        // single schedule.
        stopHeartbeat(context);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // 估算5秒延迟后的整分钟的毫秒数
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Milliseconds are zeroed, 5 seconds are added, then seconds are set to 0. At 10:20:57.4
        // this gives 10:21:00, but at 10:20:30 it gives 10:20:00, already past, so the first alarm
        // fires at once.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.SECOND, 5);
        calendar.set(Calendar.SECOND, 0);
        // RTC alarms do not wake the device, so a heartbeat that falls due while it sleeps waits
        // until it wakes; the interval is 900,000 ms.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 15 * 60 * 1000L, createHeartbeatIntent(context.getApplicationContext()));
    }

    public static void stopHeartbeat(Context context) {
        Logger.appendBuffer("startHeartbeat");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createHeartbeatIntent(context.getApplicationContext()));
    }

    /**
     * Request code 0 and no flags give an equal PendingIntent for the same action on every call,
     * which lets stopHeartbeat cancel the alarm that startHeartbeat set.
     */
    private static PendingIntent createHeartbeatIntent(Context context) {
        Intent i = new Intent("com.tencent.itlogin");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        return pi;
    }

    /**
     * @param context
     * @return 是否安装了工作空间
     */
    public static boolean isWorkspaceInstalled(Context context) {
        boolean isInstalled = false;
        try {
            // Any exception, not only NameNotFoundException, is read as not installed; the
            // returned info itself is unused.
            context.getPackageManager().getApplicationInfo("myworkspace.mobile.clients.android", PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * @param context
     * @return 是否安装了moa
     */
    public static boolean isMoaAppInstalled(Context context) {
        // Asks installed apps which of them handle this scheme; only a handler from the workspace
        // package counts.
        Uri uri = Uri.parse("itlogin-moa:");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.size() == 0) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).activityInfo.packageName.equals("myworkspace.mobile.clients.android")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 禁用outlook登录
     */
    public static void disableOutlookLogin(boolean yes) {
        // The argument is inverted: passing true turns outlook login off.
        LoginConfig.outlookLoginEnabled = !yes;
    }

    public static native boolean checkKey(String key);

    static {
        // The native library must load before any native method here runs, including the ones the
        // deprecated showTokenLoginPage overloads call.
        System.loadLibrary("itlogin");
    }

    static native private void nativeStartActivityWithParams(Context context, int reqCode, String color, String transition);

    static native private void nativeStartActivity(Context context, int reqCode);

    public static void resetResultFlag(boolean resultFlag) {
        resultReceived = false;
    }

    /**
     * Reports whether onResult has run since the last resetResultFlag call.
     */
    public static boolean isResultReceived() {
        return resultReceived;
    }

    public static void dismissLoginDialog(){
        // Buffered log lines are flushed even when no dialog is left to dismiss.
        Logger.flushBuffer();
        LoginDialog dialog = loginDialogRef.get();
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}
