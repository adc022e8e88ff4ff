/*
 * Runs the login screen. onCreate ties each button to its listener, hands the shared IT-login
 * manager a listener, and sets up a WtloginHelper whose replies go to LoginWtloginListener.
 * Account sign-in stores the typed account in pendingKey and a fresh signature holder in
 * userSigInfo, and the picture-code step in onActivityResult reuses both. Both result handlers are
 * LoginResultHandler, so each login path ends the same way: the dialog closes, and loginResult
 * either opens the main flow or is shown as a toast.
 */
package com.tencent.cube.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.LoginManager;
import com.tencent.cube.util.DialogHelper;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.sdk.ITLoginSDK;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.c.ReportResult;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * The login screen: QQ (web page or QQ account), OA (IT-login dialog or web page), and the service
 * agreement link.
 */
public class LoginActivity extends AppCompatActivity {
    static final long APP_ID = 1L;

    /**
     * Static, so it is shared by every instance of this screen; each account sign-in replaces it
     * before the helper call that fills it.
     */
    static WUserSigInfo userSigInfo;

    View qqLoginButton;
    View oaLoginButton;
    View oaWebLoginButton;
    ProgressDialog progressDialog;
    /**
     * These three fields are volatile so that a value written on another thread is seen by the
     * handler on the main thread.
     */
    volatile boolean loginInProgress;
    volatile ReportResult loginResult;
    volatile int loginState;
    /**
     * The account last typed; CheckPictureAndGetSt in onActivityResult signs in this same account
     * after the picture code is entered.
     */
    String pendingKey;
    WtloginHelper loginHelper;
    /**
     * Two handler instances with the same behaviour, one for each login path, so the result step
     * does not depend on which path started it.
     */
    Handler oaLoginHandler = new LoginResultHandler(this);
    Handler quickLoginHandler = new LoginResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        qqLoginButton = findViewById(R.id.qq_login);
        oaLoginButton = findViewById(R.id.oa_login);
        oaWebLoginButton = findViewById(R.id.oa_web_login);
        qqLoginButton.setOnClickListener(new QQLoginClickListener(this));
        oaLoginButton.setOnClickListener(new OALoginClickListener(this));
        oaWebLoginButton.setOnClickListener(new LoginClickListener(this));
        findViewById(R.id.declare).setOnClickListener(new DeclareClickListener(this));
        // Replaces any earlier listener on the shared manager; onDestroy clears it again.
        ITLoginBaseActivityManager.getInstance().setITLoginListener(new OALoginListener(this));

        loginHelper = new WtloginHelper(getApplicationContext());
        loginHelper.SetListener(new LoginWtloginListener(this));
        findViewById(R.id.qq_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the request so a later picture-code step can name the same account.
                pendingKey = ((EditText) findViewById(R.id.qq_account)).getText().toString();
                // A new holder for each attempt, so a retry does not reuse the signature of an
                // earlier one.
                userSigInfo = new WUserSigInfo();
                String password = ((EditText) findViewById(R.id.qq_password)).getText().toString();
                ((WTApplication) getApplicationContext()).setLoginType(2001);
                // with no password, the signature of the account's last sign-in
                if (password.isEmpty()) {
                    loginHelper.GetStWithoutPasswd(pendingKey, APP_ID, 1, userSigInfo);
                } else {
                    loginHelper.GetStWithPasswd(pendingKey, APP_ID, password, userSigInfo);
                }
            }
        });
    }

    /**
     * Runs AutoLoginTask off the main thread, so the network wait does not block the UI; its
     * outcome is expected back through a handler.
     */
    void startLogin(String ckey, Context ctx) {
        new Thread(new AutoLoginTask(this, ckey, ctx)).start();
    }

    @Override
    protected void onDestroy() {
        // Cleared so the shared manager no longer keeps a reference to this finished activity.
        ITLoginBaseActivityManager.getInstance().setITLoginListener(null);
        super.onDestroy();
    }

    static void showErrorDialog(Context context, ErrMsg errMsg) {
        DialogHelper.showInfoDialog(context, errMsg.getTitle(), errMsg.getMessage(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the picture-code screen; every other result goes to the IT-login SDK.
        if (requestCode == 2) {
            if (resultCode == 2 && data != null) {
                // Sends the typed code as bytes in the platform's default charset, together with
                // the account and signature holder saved by the sign-in click.
                loginHelper.CheckPictureAndGetSt(pendingKey, data.getStringExtra("CODE").getBytes(), userSigInfo);
            }
        } else {
            ITLoginSDK.onResult(resultCode, data, ITLoginBaseActivityManager.getInstance(), this);
        }
    }

    /** The end of a background login: the main screen, or the server's message. */
    static class LoginResultHandler extends Handler {
        private final LoginActivity activity;

        LoginResultHandler(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so another login can start even when no result was stored.
            activity.loginInProgress = false;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // Read once into a local, so the checks below and the body used by the branches all
            // come from the same result.
            ReportResult result = activity.loginResult;
            if (result != null && result.isSuccess()) {
                WTApplication app = (WTApplication) WTApplication.getInstance();
                // Readiness only ever turns on here: an app already ready stays ready, and
                // otherwise it needs root to be available and access to have been granted.
                app.setReady(app.isReady() || (RootTools.isRootAvailable() && RootTools.isAccessGiven()));
                // The activity finishes before LoginManager takes the body and moves on.
                activity.finish();
                LoginManager.onLoginSuccess(activity, result.getBody());
            } else if (result != null) {
                // A failed result shows the server's body; when no result was stored, the dialog
                // simply closes and nothing is shown.
                Toast.makeText(activity, result.getBody(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
