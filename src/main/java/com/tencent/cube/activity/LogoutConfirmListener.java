/*
 * Runs the logout once the user confirms it.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.LoginManager;
import com.tencent.cube.util.DialogHelper;

class LogoutConfirmListener
  implements View.OnClickListener
{
  final LogoutClickListener owner;

  LogoutConfirmListener(LogoutClickListener owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View view)
  {
    // All dialogs close first. Login data is then cleared and the app returns to login. Both
    // auto-kill settings are switched off, and last the user center activity is finished.
    DialogHelper.dismissAll();
    LoginManager.clearLoginData(WTApplication.getAppContext());
    ((WTApplication)WTApplication.getAppContext()).returnToLogin();
    WTApplication application = (WTApplication)WTApplication.getAppContextHolder();
    // Both auto-kill switches, the normal one and the generic one, are reset so the next login
    // starts with them off.
    application.getSettingsPrefs().edit().putBoolean("autokill", false).apply();
    application = (WTApplication)WTApplication.getAppContextHolder();
    application.getSettingsPrefs().edit().putBoolean("autokill_generic", false).apply();
    this.owner.activity.finish();
  }
}
