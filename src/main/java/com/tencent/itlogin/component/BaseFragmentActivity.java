/*
 * Gives a support-library FragmentActivity the login lifecycle wiring shared with BaseActivity,
 * reporting create, resume, pause and finish to the ITLoginBaseActivityManager singleton. Resuming
 * makes this activity the current target for auth and login callbacks. Pausing starts the timer
 * that marks the app as backgrounded, and finishing dismisses the login dialog. The empty
 * callbacks are overridable hooks.
 */
package com.tencent.itlogin.component;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;

public class BaseFragmentActivity extends FragmentActivity
  implements ITLoginAuthListener, ITLoginListener
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ITLoginBaseActivityManager.getInstance().onActivityCreate(this);

    ITLoginBaseActivityManager.getInstance().setITLoginAuthListener(this);
    ITLoginBaseActivityManager.getInstance().setITLoginListener(this);
  }

  protected void onResume()
  {
    super.onResume();
    ITLoginBaseActivityManager.getInstance().setITLoginAuthListener(this);
    ITLoginBaseActivityManager.getInstance().setITLoginListener(this);
    // The resume notice comes after listener registration so a validation it triggers reports to
    // this activity.
    ITLoginBaseActivityManager.getInstance().onActivityResume(this);
  }

  protected void onPause()
  {
    super.onPause();
    ITLoginBaseActivityManager.getInstance().onActivityPause();
  }

  public void finish()
  {
    ITLoginBaseActivityManager.getInstance().onActivityFinish();
    super.finish();
  }

  public void onAuthSuccess()
  {
  }

  public void onAuthFailure(ITLoginError itLoginError)
  {
  }

  public void onLoginSuccess()
  {
  }

  public void onLoginFailure(ITLoginError itLoginError)
  {
  }

  public void onLoginCancel()
  {
  }

  public void onFinishLogout(boolean success)
  {
  }
}
