/*
 * Drives each of LoginActivity's sign-in buttons under Robolectric against BackendServer and the
 * WtloginHelper test class. After each sign-in it follows the started activities with
 * AppHost.follow and expects WTMainActivity to be the last one on screen, with the session's nick
 * stored in the wetest_setting preferences. Every test registers its sessions and tickets before
 * pressing a button. The web flows are played by setting cookies and calling the page's own
 * WebViewClient callbacks, and the account flow scripts WtloginHelper's accounts and picture
 * prompt. Toolbar back buttons and dialog buttons are found with helpers from SettingsScreensTest
 * and StartTest.
 */
package com.tencent.wefpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.WTMainActivity;
import com.tencent.cube.activity.LoginActivity;
import com.tencent.cube.activity.WebOALoginActivity;
import com.tencent.cube.activity.WebQQLoginActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.itlogin.ui.LoginDialog;
import com.tencent.wetest.activity.CodePageActivity;

import java.nio.ByteBuffer;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The login screen's four sign-in paths, each from its own button. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The screen that launch ends on in setUp; the cast fails unless the start sequence stops at
     * the login screen. The back-button test reassigns it to each login screen it returns to.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // Order matters: static state is cleared and onCreate runs first, then the backend is
        // reset and set up. Version 1, 1 lets launch reach the login screen without an update or
        // expired dialog in the way.
        AppHost.newProcess();
        BackendServer.reset();
        BackendServer.pointAppAt();
        BackendServer.setVersion("http://service.example/WetestUPAForAndroid.apk", 1, 1, "notes");
        login = (LoginActivity) AppHost.launch();
    }

    /**
     * Returns the empty string when no nick was stored, so a sign-in that never finishes fails the
     * equality checks instead of throwing.
     */
    private static String nick() {
        return WTApplication.getAppContext().getSharedPreferences("wetest_setting", 0).getString("nick", "");
    }

    /** Plays the web page: the site's cookies, then the page at url finishes loading. */
    private static void pageFinishes(Activity page, String url, String... cookies) {
        // Cookies go into CookieManager before the callbacks fire, so the activity finds them when
        // it reads the store in onPageFinished.
        WebView view = (WebView) page.findViewById(R.id.webview);
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie(url, cookie);
        }
        // Uses the client the activity installed on its WebView, so the activity's own page logic
        // runs; Robolectric's WebView loads no page itself.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
    }

    @Test
    public void oaButtonStopsInTheCredentialStoreBeforeTheTokenDialog() {
        // The click is expected to throw NumberFormatException straight out of performClick; the
        // next check requires clearCredential somewhere in its stack trace.
        NumberFormatException stop = assertThrows(NumberFormatException.class,
                () -> login.findViewById(R.id.oa_login).performClick());
        assertTrue(java.util.Arrays.stream(stop.getStackTrace())
                .anyMatch(f -> f.getMethodName().equals("clearCredential")));
        // The login type 2002 is already recorded when the click throws, and no LoginDialog has
        // been shown.
        assertEquals(2002, ((WTApplication) WTApplication.getAppContext()).getLoginType());
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void oaCkeyFromTheSignInLeadsToTheMainScreen() throws Exception {
        // The session is registered first so that the ckey passed below belongs to the session
        // whose nick the last assertion reads.
        BackendServer.addSession("s1", "20001", "oa tester", new JSONArray(), true);
        BackendServer.addTicket("ckey-1", "s1");
        // the step after the stop: what OALoginListener.onLoginSuccess does with the stored ckey
        invokeStartLogin("ckey-1");
        assertTrue(AppHost.follow(login, 2000) instanceof WTMainActivity);
        assertEquals("oa tester", nick());
    }

    /**
     * Calls the private startLogin(String, Context) by reflection, with the activity as both
     * receiver and context. If that signature changes, getDeclaredMethod throws
     * NoSuchMethodException and the test fails.
     */
    private void invokeStartLogin(String ckey) throws Exception {
        java.lang.reflect.Method start = LoginActivity.class.getDeclaredMethod("startLogin", String.class, Context.class);
        start.setAccessible(true);
        start.invoke(login, ckey, login);
    }

    @Test
    public void qqWebLoginReachesTheMainScreen() throws Exception {
        BackendServer.addSession("s2", "10001", "qq tester", new JSONArray(), true);
        BackendServer.addTicket("@skey2", "s2");
        login.findViewById(R.id.qq_login).performClick();
        // Returns once 500 ms pass with no further start, so page is whatever the button opened.
        Activity page = AppHost.follow(login, 500);
        assertTrue(page instanceof WebQQLoginActivity);
        // the site sets other cookies first; the page finds uin/skey only after a "; "
        pageFinishes(page, "http://portal.example/", "pt_lang=2052", "uin=10001", "skey=@skey2");
        // The longer quiet window gives the program's worker threads time to finish the sign-in
        // before the main screen starts.
        assertTrue(AppHost.follow(page, 2000) instanceof WTMainActivity);
        assertEquals("qq tester", nick());
    }

    @Test
    public void qqWebLoginTakesUinFromTheFirstCookie() throws Exception {
        BackendServer.addSession("s3", "10002", "first cookie", new JSONArray(), true);
        BackendServer.addTicket("@skey3", "s3");
        login.findViewById(R.id.qq_login).performClick();
        Activity page = AppHost.follow(login, 500);
        // Here uin is the first cookie with nothing before it, unlike the previous test; both
        // layouts must lead to the session for 10002.
        pageFinishes(page, "http://portal.example/", "uin=10002", "skey=@skey3");
        assertTrue(AppHost.follow(page, 2000) instanceof WTMainActivity);
        assertEquals("first cookie", nick());
    }

    @Test
    public void webLoginPagesGoBackToTheLoginScreen() {
        // Each pass opens a web page, presses its toolbar back button and takes the login screen
        // that follow returns as the start of the next pass. The cast fails if back leads anywhere
        // else.
        for (int button : new int[] {R.id.qq_login, R.id.oa_web_login}) {
            login.findViewById(button).performClick();
            Activity page = AppHost.follow(login, 500);
            SettingsScreensTest.navigation((android.support.v7.widget.Toolbar) page.findViewById(R.id.toolbar)).performClick();
            login = (LoginActivity) AppHost.follow(page, 500);
        }
    }

    @Test
    public void oaWebLoginReachesTheMainScreen() throws Exception {
        // addSession returns the session's cookie string, which is handed straight to the page as
        // its cookie; no ticket is registered in this flow.
        String cookie = BackendServer.addSession("s3", "20003", "oa web tester", new JSONArray(), true);
        login.findViewById(R.id.oa_web_login).performClick();
        Activity page = AppHost.follow(login, 500);
        assertTrue(page instanceof WebOALoginActivity);
        // The page here finishes at a different path than in the ticket flows.
        pageFinishes(page, "http://portal.example/main/phone", cookie);
        assertTrue(AppHost.follow(page, 2000) instanceof WTMainActivity);
        assertEquals("oa web tester", nick());
    }

    @Test
    public void qqAccountLoginAsksThePictureCodeThenReachesTheMainScreen() throws Exception {
        BackendServer.addSession("s4", "10004", "wt tester", new JSONArray(), true);
        BackendServer.addTicket("sig4", "s4");
        WtloginHelper.reset();
        WtloginHelper.addAccount("10004", "pw4", "sig4".getBytes());
        byte[] reason = "请输入图中字符".getBytes("UTF-8");
        // Layout: an int count of 1, a length byte 10, the 10-byte key pic_reason, an int length,
        // then the UTF-8 reason. For the 21-byte reason here that is 4 + 1 + 10 + 4 + 21 = 40
        // bytes.
        ByteBuffer prompt = ByteBuffer.allocate(4 + 1 + 10 + 4 + reason.length);
        prompt.putInt(1).put((byte) 10).put("pic_reason".getBytes()).putInt(reason.length).put(reason);
        // Registers the picture bytes, the prompt and the code "abcd" that the test types in
        // below.
        WtloginHelper.askPicture("10004", new byte[] {1, 2, 3}, prompt.array(), "abcd");

        ((EditText) login.findViewById(R.id.qq_account)).setText("10004");
        ((EditText) login.findViewById(R.id.qq_password)).setText("pw4");
        login.findViewById(R.id.qq_account_login).performClick();
        CodePageActivity codePage = (CodePageActivity) AppHost.follow(login, 500);
        // The prompt field shows the reason from the prompt bytes, so the layout above must be
        // read as written.
        assertEquals("请输入图中字符", ((TextView) codePage.findViewById(R.id.code_prompt)).getText().toString());
        ((EditText) codePage.findViewById(R.id.code_input)).setText("abcd");
        codePage.findViewById(R.id.code_ok).performClick();
        // Robolectric does not deliver the code page's result by itself, so the result code and
        // intent it set are handed to the login activity here, as returning from it would.
        shadowOf(login).receiveResult(new Intent(login, CodePageActivity.class),
                shadowOf(codePage).getResultCode(), shadowOf(codePage).getResultIntent());
        assertTrue(AppHost.follow(login, 2000) instanceof WTMainActivity);
        assertEquals("wt tester", nick());
    }

    @Test
    public void qqAccountSignsInAgainWithoutItsPassword() throws Exception {
        BackendServer.addSession("s5", "10005", "quick tester", new JSONArray(), true);
        BackendServer.addTicket("sig5", "s5");
        WtloginHelper.reset();
        WtloginHelper.addAccount("10005", "pw5", "sig5".getBytes());
        ((EditText) login.findViewById(R.id.qq_account)).setText("10005");
        login.findViewById(R.id.qq_account_login).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the account typed but no password, the first click ends in the A2_fail toast;
        // idling the main looper lets the toast post.
        assertEquals(AppHost.app().getString(R.string.A2_fail), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.qq_password)).setText("pw5");
        login.findViewById(R.id.qq_account_login).performClick();
        assertTrue(AppHost.follow(login, 2000) instanceof WTMainActivity);
        // Login data is cleared as logout does, yet the next sign-in with only the account number
        // must still reach the main screen.
        com.tencent.cube.manager.LoginManager.clearLoginData(AppHost.app()); // as logout does
        LoginActivity again = (LoginActivity) AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
        ((EditText) again.findViewById(R.id.qq_account)).setText("10005");
        again.findViewById(R.id.qq_account_login).performClick();
        assertTrue(AppHost.follow(again, 2000) instanceof WTMainActivity);
        assertEquals("quick tester", nick());
    }

    @Test
    public void oaWebNetworkRetryClicksItsOwnButtonAgain() {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // The connected NetworkInfo is kept so it can be restored. With no active network, the
        // click shows the network dialog instead of opening the page.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.oa_web_login).performClick();
        android.app.AlertDialog dialog = StartTest.dialogTitled("网络问题");
        shadowOf(cm).setActiveNetworkInfo(connected);
        // The network is restored before Retry, and Retry must act for oa_web_login again, so the
        // web OA page opens.
        StartTest.button(dialog, "重试").performClick();
        assertTrue(AppHost.follow(login, 500) instanceof WebOALoginActivity);
    }
}
