/*
 * Runs a web sign-in inside a WebView and, once the portal's main phone page loads, turns the
 * cookies it set into a stored login. onCreate tints the bars, creates a WtloginHelper, enables
 * JavaScript, turns off file-URL universal access through reflection and wipes the cache and all
 * cookies before loading the login page. While loginDone is false, OALoginPageClient watches
 * finished URLs; on a main/phone page it reads that page's cookies, parses them through
 * LoginManager, stores them, and posts an OALoginRetryTask that starts a WebOALoginCheckTask
 * thread. OALoginResultHandler receives result codes: 0 sets loginDone, updates the app's ready
 * flag, closes the screen and hands loginResult's body to LoginManager, and 1 only logs. Back, by
 * key or toolbar, goes to LoginActivity.
 */
package com.tencent.cube.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.stericson.RootTools.RootTools;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.LoginManager;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import oicq.wlogin_sdk.request.WtloginHelper;
import com.tencent.wetest.common.c.ReportResult;
import com.tencent.wetest.common.c.TextValue;
import com.tencent.wetest.common.ui.ProgressWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class WebOALoginActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Static, so one helper is shared by the class; each onCreate replaces it with a new instance
     * bound to the application context.
     */
    public static WtloginHelper sessionStore;

    private ProgressWebView webView;
    private OALoginPageClient pageClient;
    private String loginUrl;
    ReportResult loginResult;

    private Toolbar toolbar;

    private int statusCode = 0;
    /**
     * Guards the cookie handling in onPageFinished; only result code 0 in OALoginResultHandler
     * sets it true.
     */
    private boolean loginDone;

    /**
     * Built during field initialisation with this activity; OALoginRetryTask is posted through it
     * from the page client.
     */
    Handler handler = new OALoginResultHandler(this);

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_oalogin);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new WebOALoginGoLoginListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            SystemBarTintManager tinter = new SystemBarTintManager(this);
            tinter.setTintColor(Color.parseColor("#3367d6"));
            tinter.setStatusBarTintEnabled(true);
        }

        this.sessionStore = new WtloginHelper(getApplicationContext());

        this.webView = (ProgressWebView) findViewById(R.id.webview);
        this.loginDone = false;
        WebSettings webSetting = this.webView.getSettings();
        webSetting.setJavaScriptEnabled(true); // 设置支持javascript脚本
        // Lets page scripts open windows without a user gesture.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method method = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.webView.clearCache(true);
        // createInstance must run before CookieSyncManager.getInstance(), which onPageFinished
        // calls later and which throws otherwise on platforms that use it.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        // API 21 added the asynchronous remove methods, called here with no callback; older
        // platforms use the synchronous ones. Either way the login starts with no earlier session
        // cookie.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeSessionCookies(null);
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
        }
        //登录
        this.loginUrl = "http://oa.example/ptlogin/ptlogins/login?site=Portal&ref=http://portal.example/auth/oa/?phone=1";

        // The client is attached after cookies are cleared and before loading so the login page's
        // callbacks reach it.
        this.pageClient = new OALoginPageClient(this.webView.getProgressbar());
        this.webView.setWebViewClient(this.pageClient);
        this.webView.loadUrl(this.loginUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back starts LoginActivity and finishes this one, rather than stepping back
                // through the WebView history.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                consume = true;
                break;
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }

        return consume;
    }

    @Override
    public void onDestroy() {
        // Clearing loading before teardown means any progress thread still holding this client
        // reads false afterwards.
        if (this.pageClient != null) {
            this.pageClient.loading = false;
        }
        if (this.webView != null) {
            // The WebView is detached from its parent before destroy() so the layout does not keep
            // a destroyed view.
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }

            this.webView.removeAllViews();
            this.webView.destroy();
        }

        super.onDestroy();
    }

    class OALoginPageClient extends WebViewClient {
        ProgressBar progressBar;
        /**
         * Read by the progress thread through this client; volatile makes the UI thread's writes
         * visible there.
         */
        volatile boolean loading;
        int progress;

        public OALoginPageClient(ProgressBar progressBar) {
            super();
            this.progress = 0;
            this.progressBar = progressBar;
        }

        /**
         * Each page start resets progress and starts a new progress thread that receives this
         * client.
         */
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            this.loading = true;
            this.progressBar.setVisibility(View.VISIBLE);
            this.progress = 0;
            (new Thread(new WebOALoginProgressTask(this))).start();
        }

        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }

        /**
         * Unlike the other clients, the superclass callback runs last, after the login check.
         */
        public void onPageFinished(WebView webView, String url) {
            this.loading = false;
            this.progress = 100;
            this.progressBar.setVisibility(View.GONE);

            FileLogger.log("url=" + url, false);

            // Once a result of 0 has set loginDone, later page finishes skip the cookie handling,
            // so the login is stored at most once per success.
            if (!WebOALoginActivity.this.loginDone) {
                // A prefix match, so the same page with a query string, such as a URL ending in
                // "?x=1", still counts.
                if (url.startsWith("http://portal.example/main/phone")) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String urlName = "http://portal.example/main/phone";
                    // Cookies are read for the fixed page URL, not the finished URL, so any query
                    // string does not change the lookup.
                    String cookieStr = cookieManager.getCookie(urlName);
                    CookieSyncManager.getInstance().sync();
                    TextValue tvCookie = new TextValue();
                    // If no cookies exist, tvCookie stays empty but is still stored and the check
                    // still runs.
                    if (cookieStr != null) {
                        LoginManager.parseCookies(cookieStr, tvCookie);
                        FileLogger.log("cookie parsed", false);
                    }

                    FileLogger.log("login success", false);
                    // The code 2002 is passed to LoginManager unchanged.
                    LoginManager.setCookie(WebOALoginActivity.this, tvCookie, 2002);
                    // Posting through the handler runs the task on the main looper after this
                    // callback returns; the task itself only starts a worker thread.
                    handler.post(new OALoginRetryTask());
                }
            }

            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels that load, so the page never shows and no certificate prompt
            // appears.
            handler.cancel();
        }
    }

    class OALoginRetryTask implements Runnable {
        /**
         * Exposes the outer activity as a field of this task, which is passed to
         * WebOALoginCheckTask.
         */
        final WebOALoginActivity activity = WebOALoginActivity.this;

        @Override
        public void run() {
            Thread loginCheckWorker = new Thread(new WebOALoginCheckTask(this));
            loginCheckWorker.start();
        }
    }

    static class OALoginResultHandler extends Handler {
        private final WeakReference<WebOALoginActivity> activityRef;
        private final WebOALoginActivity activity;
        public OALoginResultHandler(WebOALoginActivity activity) {
            this.activityRef = new WeakReference<WebOALoginActivity>(activity);
            this.activity = activity;
        }

        /**
         * Every branch dereferences loginResult, which this class never assigns, so it must be
         * non-null before either code 0 or 1 arrives.
         */
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 0:
                    // Set first so page finishes that arrive during the steps below skip the
                    // cookie path.
                    activity.loginDone = true;

                    WTApplication app = (WTApplication)WTApplication.getInstance();
                    // The ready flag stays true if it already was; otherwise it becomes true only
                    // when root is available and access is granted. Example: not ready, root
                    // available, access refused gives false.
                    if (app.isReady() || (RootTools.isRootAvailable() && RootTools.isAccessGiven())) {
                        app.setReady(true);
                    } else {
                        app.setReady(false);
                    }

                    // finish() only schedules destruction, so the activity can still serve as the
                    // context for onLoginSuccess right after.
                    activity.finish();
                    LoginManager.onLoginSuccess(activity, activity.loginResult.getBody());
                    break;
                case 1:
                    WeTestLogger.error("WebOALogin Fail : " + activity.loginResult.getBody());
                    break;
                default:
                    WeTestLogger.error("LoginWebOAResult is error : " + msg.what);
                    break;
            }
        }
    }
}
