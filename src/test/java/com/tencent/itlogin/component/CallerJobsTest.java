/*
 * Covers what a host screen gets by extending BaseActivity: keep-alive on resume, the heartbeat
 * alarm set after login, and the quick-login result exchanged for a key, all against SignInServer,
 * whose recorded requests are counted per path. setUp points the app at that server, grants
 * phone-state permission and runs the manager's init before each test. Several paths end in a
 * NumberFormatException thrown while reading stored credentials, and the tests assert that
 * exception where a completed call would otherwise be expected.
 */
package com.tencent.itlogin.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.crypto.EncryptedPrefs;
import com.tencent.itlogin.network.DeviceManager;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginSDK;
import com.tencent.itlogin.ui.LoginDialog;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import server.SignInServer;

/**
 * What the SDK offers a host screen: keep-alive on resume, heartbeat and the quick-login result,
 * against the sign-in stand-in. Each stops where the credential store (TextCodec) stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerJobsTest {
    /** The host's part: a screen of the caller's extending the SDK's base activity. */
    public static class HostActivity extends BaseActivity {
        /**
         * Every result goes to ITLoginSDK.onResult with this activity as both arguments; this is
         * how the quick-login result reaches the SDK.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            ITLoginSDK.onResult(resultCode, data, this, this);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        SignInServer.pointAppAt();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        ITLoginBaseActivityManager.getInstance().init(app);
    }

    /**
     * Polls at most 100 times at 50 ms, about 5 s, idling the main looper each round so callbacks
     * posted by background work run. It returns quietly on timeout, so the caller's assertion
     * reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts recorded requests whose path matches exactly; comparing counts before and after
     * ignores requests left by earlier tests.
     */
    private static int requests(String path) {
        int n = 0;
        for (SignInServer.Request r : SignInServer.requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void keepAliveOnResumeStopsAtTheCredentialStore() {
        int before = requests("/api/user/keepalive.php");
        // setup runs through resume, whose keep-alive throws before sending, so the request count
        // stays unchanged.
        assertThrows(NumberFormatException.class, () -> Robolectric.buildActivity(HostActivity.class).setup());
        assertEquals(before, requests("/api/user/keepalive.php"));
    }

    @Test
    public void keepAliveSendsTheKeyAndTheStoredSessionId() throws Exception {
        // Stores the user and session id 42; the request then carries the given key and the stored
        // user name in its body, and the session id in a header.
        EncryptedPrefs.saveKeys(app, SignInServer.USER, "42");
        ITLoginError refused = DeviceManager.createRequest("https://mdm.example/api/user/keepalive.php", app,
                "stale-key").execute();
        assertEquals(208, refused.getStatus_id());
        SignInServer.Request sent = SignInServer.last("/api/user/keepalive.php");
        assertEquals("key=stale-key&User_name=tester", sent.body);
        assertEquals("42", sent.headers.get("x-mdm-session-id"));
        assertEquals("wefpmonitor-appkey", sent.headers.get("x-system-key"));
        assertEquals("Android OS", sent.headers.get("x-device-os"));
    }

    @Test
    public void heartbeatAfterLoginRunsTheKeepAliveWhileAHostIsResumed() {
        // Logging in schedules a repeating alarm every 15 * 60 * 1000 = 900000 ms.
        ITLoginBaseActivityManager.getInstance().onLoginSuccess();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        // Offline at resume, the check fails before the credential store and the receiver is registered.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network during setup, resume completes, and the receiver is registered.
        // Restoring the network afterwards lets the alarm's keep-alive go on to the credential
        // store and throw.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HostActivity.class).setup();
        shadowOf(cm).setActiveNetworkInfo(network);
        assertThrows(NumberFormatException.class, () -> {
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void quickLoginResultExchangesTheCodeForAKey() throws Exception {
        // Installs the quick-login package and an activity for itlogin-moa: URIs, so clicking view
        // 30 in the dialog starts an activity for result, which waitFor then picks up.
        PackageInfo moa = new PackageInfo();
        moa.packageName = "myworkspace.mobile.clients.android";
        shadowOf(app.getPackageManager()).installPackage(moa);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = moa.packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("itlogin-moa:")), handler);
        // Created, not resumed: its resume would stop at the credential store (first test).
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).create().start();
        ITLoginSDK.dismissLoginDialog(); // one left showing by another test would be reused
        ITLoginSDK.showTokenLoginPage(host.get(), LoginConfig.config, ITLoginBaseActivityManager.getInstance());
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(30).performClick();
        // A one-element array lets the lambda keep the intent it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(host.get()).getNextStartedActivityForResult()) != null);
        Intent moaRequest = started[0].intent;

        int before = requests("/get_ckey");
        // Builds the reply the other app would send: the same requestCode, success, and the Code
        // it was sent. receiveResult delivers it through onActivityResult, and a /get_ckey request
        // carrying that Code follows.
        Intent result = new Intent().putExtra("requestCode", LoginConfig.requestCode).putExtra("success", true)
                .putExtra("code", moaRequest.getStringExtra("Code"));
        shadowOf(host.get()).receiveResult(moaRequest, Activity.RESULT_OK, result);
        waitFor(() -> requests("/get_ckey") > before);
        assertTrue(SignInServer.last("/get_ckey").body.contains("\"Code\":\"" + moaRequest.getStringExtra("Code") + "\""));
    }
}
