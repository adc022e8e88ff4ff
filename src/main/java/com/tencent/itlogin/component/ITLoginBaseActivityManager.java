/*
 * Tracks the foreground activity and decides when to re-run login validation through ITLoginSDK.
 * Base activities report resume and pause here: a pause of more than one second marks the app as
 * backgrounded, and a later resume then validates again. Validation also runs when more than 15
 * minutes have passed since the last key check. Results arrive through the two listener interfaces
 * this class implements. It shows toasts or the token login page, then forwards each result to the
 * listeners most recently set by the resumed activity. init must run first, because appContext is
 * used by the heartbeat, the toasts and onAuthSuccess.
 */
package com.tencent.itlogin.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.device.DeviceInfoCollector;
import com.tencent.itlogin.log.Logger;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;

import java.util.Timer;
import java.util.TimerTask;

public class ITLoginBaseActivityManager
  implements ITLoginAuthListener, ITLoginListener {
  /**
   * The single shared instance is created eagerly, so every base activity talks to the same state.
   */
  private static ITLoginBaseActivityManager instance = new ITLoginBaseActivityManager();
  private Context appContext;
  Activity currentActivity;
  /**
   * Starts true so the very first resume counts as returning from background and triggers
   * validation.
   */
  public boolean inBackground = true;

  private ITLoginAuthListener authListener = null;
  private ITLoginListener loginListener = null;

  private Timer transitionTimer = null;
  private TimerTask transitionTimerTask = null;

  /**
   * A broadcast with action "com.tencent.itlogin" re-runs validation against whichever activity is
   * current, with this manager receiving the result.
   */
  private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
    public final void onReceive(Context context, Intent intent) {
      ITLoginSDK.validateLogin(ITLoginBaseActivityManager.this.currentActivity, ITLoginBaseActivityManager.this);
    }
  };

  private ITLoginBaseActivityManager() {
  }

  public static ITLoginBaseActivityManager getInstance()
  {
    return instance;
  }

  /**
   * Stores the application context rather than the caller, so the stored context is not tied to
   * one activity's lifetime.
   */
  public void init(Context context) {
    this.appContext = context.getApplicationContext();
    ITLoginSDK.gatherDeviceInfo(this.appContext);
  }

  public void startHeartbeat() {
    ITLoginSDK.startHeartbeat(this.appContext);
  }

  public void setLogLevel(byte logLevel) {
    try { Logger.setLevel(logLevel); } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each pause schedules a one-shot task that sets inBackground after 1000 ms. A resume within
   * that second cancels the task, so switching between screens does not count as leaving the app.
   */
  private void startActivityTransitionTimer()
  {
    this.transitionTimer = new Timer();
    this.transitionTimerTask = new TimerTask() {
      public final void run() {
        ITLoginBaseActivityManager.this.inBackground = true;
      }
    };
    this.transitionTimer.schedule(this.transitionTimerTask, 1000L);
  }

  /**
   * Cancels both the pending task and its timer thread, then marks the app as foreground. Null
   * checks cover a resume that happens before any pause.
   */
  private void stopActivityTransitionTimer() {
    if (this.transitionTimerTask != null) this.transitionTimerTask.cancel();
    if (this.transitionTimer != null) this.transitionTimer.cancel();
    this.inBackground = false;
  }

  public void onActivityCreate(Context context)
  {
    Logger.appendBuffer("onActivityCreate");
    try {
      checkSelfPermission(context);
      new DeviceInfoCollector(context.getApplicationContext()).gather();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * On API 23 and later, a missing READ_PHONE_STATE grant is requested with request code 0. The
   * cast requires context to be an Activity in that case.
   */
  private void checkSelfPermission(Context context)
  {
    if (Build.VERSION.SDK_INT >= 23) {
      if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
        Logger.logInfoWithTag("ITLoginBaseActivityManager", "checkSelfPermission has READ_PHONE_STATE .");
      } else {
        String[] PERMISSIONS = { "android.permission.READ_PHONE_STATE" };
        ((Activity)context).requestPermissions(PERMISSIONS, 0);
      }
    }
  }

  public void onActivityResume(Activity activity) {
    Logger.appendBuffer("onActivityResume");
    this.currentActivity = activity;

    // Because || short-circuits, needsToCheckKey is only evaluated, and its timestamp only
    // updated, when the first condition is false. Example: after a 2-second pause with no result
    // received, validation runs on the first condition alone.
    if (((!ITLoginSDK.isResultReceived()) && (this.inBackground)) || 
      (needsToCheckKey(activity))) {
      validateLogin(activity);
    }

    // Clears the result flag so the next resume is judged afresh.
    ITLoginSDK.resetResultFlag(false);

    stopActivityTransitionTimer();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.tencent.itlogin");
    // Registered on every resume and unregistered in onActivityPause, so the receiver is active
    // only while an activity is in front.
    this.currentActivity.registerReceiver(this.loginReceiver, filter, null, null);
  }

  public void onActivityFinish() {
    Logger.appendBuffer("onActivityFinish");
    ITLoginSDK.dismissLoginDialog();
  }

  public void validateLogin(Activity activity) {
    Logger.appendBuffer("validateLogin");
    ITLoginSDK.validateLogin(activity, this);
  }

  /**
   * Clears the session, shows the token login page on the same activity, and stops the heartbeat.
   * The SDK's logout result is then reported through onFinishLogout.
   */
  public void logout(Activity activity)
  {
    Logger.appendBuffer("logout");

    boolean ret = ITLoginSDK.logout(activity.getApplicationContext());

    ITLoginSDK.showTokenLoginPage(activity, LoginConfig.config, this);
    ITLoginSDK.stopHeartbeat(this.appContext);

    onFinishLogout(ret);
  }

  public void onActivityPause()
  {
    startActivityTransitionTimer();

    // Relies on currentActivity still being the activity that registered the receiver in
    // onActivityResume.
    this.currentActivity.unregisterReceiver(this.loginReceiver);
  }

  /**
   * Compares the current time with the stored lastCheck, which defaults to 0, so the first call
   * always returns true. Example: a gap of exactly 900000 ms returns false, while 900001 ms stores
   * the current time and returns true.
   */
  private boolean needsToCheckKey(Activity activity) { 
    boolean needs = false;

    SharedPreferences prefs = activity.getSharedPreferences("KeyCheckDate", 0);
    Long last = Long.valueOf(prefs.getLong("lastCheck", 0L));
    Long now = Long.valueOf(System.currentTimeMillis());
    if (now.longValue() - last.longValue() <= 900000L) {
      Logger.appendBuffer("no need to check key");
    } else {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("lastCheck", now.longValue());
      editor.commit();
      Logger.appendBuffer("need to check key");
      needs = true;
    }
    return needs;
  }

  public void onLoginSuccess() {
    if (this.loginListener != null) {
      this.loginListener.onLoginSuccess();
    }
    // The heartbeat starts only after the listener has been told about the success.
    startHeartbeat();
  }

  public void onLoginFailure(ITLoginError itLoginError) {
    // Shows a short toast with the message and status id, except for an empty message or status
    // 2001. The listener is notified in every case.
    if ((!"".equals(itLoginError.getMsg())) && (2001 != itLoginError.getStatus_id())) {
      Toast.makeText(this.appContext, itLoginError.getMsg() + " (" + itLoginError.getStatus_id() + ")", 0).show();
    }
    if (this.loginListener != null)
      this.loginListener.onLoginFailure(itLoginError);
  }

  public void onLoginCancel()
  {
    if (this.loginListener != null)
      this.loginListener.onLoginCancel();
  }

  public void onFinishLogout(boolean success)
  {
    if (this.loginListener != null)
      this.loginListener.onFinishLogout(success);
  }

  public void onAuthSuccess()
  {
    // Recording the success time makes needsToCheckKey skip the check for the next 15 minutes.
    SharedPreferences prefs = this.appContext.getSharedPreferences("KeyCheckDate", 0);
    prefs.edit().putLong("lastCheck", System.currentTimeMillis()).commit();
    if (this.authListener != null)
      this.authListener.onAuthSuccess();
  }

  @SuppressLint({"NewApi"})
  public void onAuthFailure(ITLoginError itLoginError) {
    // Only positive status ids reset the session. That one specific message is not toasted, and
    // the token login page is shown only if the current activity is still alive. isDestroyed
    // exists from API 17, so older versions fall back to isFinishing.
    if (itLoginError.getStatus_id() > 0) {
      if (!"credentialkey已经过期或不存在，需重新token验证".equals(itLoginError.getMsg()))
      {
        Toast.makeText(this.appContext, itLoginError.getMsg() + " (" + itLoginError.getStatus_id() + ")", 0).show();
      }
      if (Build.VERSION.SDK_INT >= 17) {
        if (!this.currentActivity.isDestroyed()) {
          ITLoginSDK.showTokenLoginPage(this.currentActivity, LoginConfig.config, this);
        }
      }
      else if (!this.currentActivity.isFinishing()) {
        ITLoginSDK.showTokenLoginPage(this.currentActivity, LoginConfig.config, this);
      }
      // The local session is cleared after the login page has been requested.
      ITLoginSDK.logout(this.appContext.getApplicationContext());
    }
    if (this.authListener != null)
      this.authListener.onAuthFailure(itLoginError);
  }

  public ITLoginAuthListener getITLoginAuthListener()
  {
    return this.authListener;
  }

  public void setITLoginAuthListener(ITLoginAuthListener listener) {
    this.authListener = listener;
  }

  public ITLoginListener getITLoginListener() {
    return this.loginListener;
  }

  public void setITLoginListener(ITLoginListener listener) {
    this.loginListener = listener;
  }
}
