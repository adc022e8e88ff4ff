/*
 * Runs a web sign-in inside a WebView and turns the cookies left on the portal into a stored
 * login. loadLoginPage wipes the cache and all cookies, sets up a fresh QQLoginPageClient and
 * loads the login page. The client keeps navigation in the WebView except for a quick-login
 * scheme, which shows a toast and restarts this screen, and four external pages, which open in
 * another app. While loginDone is false, a finish on the portal root or the registration-complete
 * page saves the raw cookie string, pulls out uin and skey, and posts a QQLoginRetryTask that
 * starts a WebQQLoginCheckTask thread. QQLoginResultHandler then acts on result codes as the web
 * login screens do: 0 completes the login, 1 logs.
 */
package com.tencent.cube.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.LoginManager;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import oicq.wlogin_sdk.request.WtloginHelper;
import com.tencent.wetest.common.c.ReportResult;
import com.tencent.wetest.common.ui.ProgressWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class WebQQLoginActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Static and shared by the class; every onCreate replaces it with a new helper on the
     * application context.
     */
    public static WtloginHelper sessionStore;
    /**
     * Filled from the cookie string in onPageFinished; stays null until a matching cookie is seen
     * and keeps its old value when a later cookie string lacks it.
     */
    String uin;
    String skey;

    private ProgressWebView webView;
    private QQLoginPageClient pageClient;
    private String loginUrl;
    ReportResult loginResult;

    private Toolbar toolbar;

    /**
     * Blocks the cookie handling in onPageFinished once result code 0 has been handled.
     */
    private boolean loginDone;

    /**
     * Built during field initialisation with this activity; the page client posts QQLoginRetryTask
     * through it.
     */
    Handler handler = new QQLoginResultHandler(this);

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_qqlogin);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new WebQQLoginGoLoginListener(this));

        this.sessionStore = new WtloginHelper(getApplicationContext());

        this.webView = (ProgressWebView) findViewById(R.id.webview);
        this.loginDone = false;

        try {
            // Reflection applies the file-URL restriction only on API 16 and later; any failure is
            // printed and loading continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method method = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The login page loads only after the file-URL restriction has been attempted.
        loadLoginPage();
    }

    /**
     * Each call clears the cache and cookies, builds a new client and reloads the login page from
     * scratch, so no earlier session is reused.
     */
    public void loadLoginPage() {

        this.webView.clearCache(true);
        clearCookies(this);
        //登录
        this.loginUrl = "http://ui.ptlogin2.qq.com/cgi-bin/login?" +
                "style=9&regmaster=&enable_qlogin=&daid=&jiechi_version=10001&pt_safe=1&appid=YOUR_APP_ID&daid=291&s_url=http://portal.example/auth/qqlogin/";

        // A new client is built on every call, so loading, progress and the progress bar state
        // start over.
        this.pageClient = new QQLoginPageClient(this.webView.getProgressbar());
        this.webView.setWebViewClient(this.pageClient);
        WebSettings webSetting = this.webView.getSettings();
        webSetting.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSetting.setUseWideViewPort(true);//扩大比例的缩放
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(true);//设置内置的缩放控件

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应内容大小
        // With the cache cleared above, LOAD_NO_CACHE keeps the login page from being served from
        // stored content.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.loadUrl(this.loginUrl);
    }

    @Override
    protected void onDestroy() {
        // Clears the flag shared with any running progress thread so it reads false after
        // destruction.
        if (this.pageClient != null) {
            this.pageClient.loading = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items leaves the options menu empty.
        return true;
    }

    class QQLoginPageClient extends WebViewClient {
        ProgressBar progressBar;
        /**
         * Read by the progress thread through this client; volatile makes the UI thread's writes
         * visible there.
         */
        volatile boolean loading;
        int progress;

        public QQLoginPageClient(ProgressBar progressBar) {
            super();
            this.progress = 0;
            this.progressBar = progressBar;
        }

        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // Each page start resets progress to 0 and starts a new WebQQLoginProgressTask thread
            // with this client.
            this.loading = true;
            this.progressBar.setVisibility(View.VISIBLE);
            this.progress = 0;
            (new Thread(new WebQQLoginProgressTask(this))).start();
        }

        // 设置跳转的url
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            WeTestLogger.info("------shouldOverrideUrlLoading------ : " + url);

            // For the quick-login scheme it toasts that one-tap login is not supported, starts a
            // fresh instance of this screen and finishes this one; it does not return here, so the
            // URL still goes through the test below and, matching none, false is returned.
            if (url.contains("wtloginmqq://ptlogin/qlogin")) {
                Toast.makeText(WTApplication.getAppContext(), "暂不支持一键登录", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(WebQQLoginActivity.this, WebQQLoginActivity.class);
                startActivity(intent);
                finish();
            }

            // Substring matches: any URL containing one of these four is opened with ACTION_VIEW
            // in another app, and returning true stops the WebView from loading it.
            if (url.contains("https://ssl.ptlogin2.qq.com/j_newreg_url") ||
                    url.contains("https://ssl.ptlogin2.qq.com/ptui_forgetpwd") ||
                    url.contains("http://id.qq.com/index.html#account") ||
                    url.contains("http://support.qq.com/write.shtml?guest")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

            return false;
        }

        public void onPageFinished(WebView webView, String url) {
            // Unlike the appointment and auth clients, the superclass callback runs last, after
            // the login check.
            this.loading = false;
            this.progress = 100;
            this.progressBar.setVisibility(View.GONE);

            FileLogger.log("url=" + url, false);

            WeTestLogger.info("------onPageFinished------ : " + url);

            if (!WebQQLoginActivity.this.loginDone) {
                // Exact matches on the two landing pages, so a query string or fragment on either
                // one is not treated as a sign-in.
                if (url.equals("http://portal.example/") || url.equals("http://portal.example/register/complete")) {
                    // createInstance is called again here so cookie syncing is set up on older
                    // platforms before the cookie read.
                    CookieSyncManager.createInstance(WebQQLoginActivity.this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookieStr = cookieManager.getCookie(url);

                    WTApplication app = (WTApplication)WTApplication.getInstance();
                    // The raw string is stored before parsing; putString with null, as when no
                    // cookies exist, removes the key.
                    app.getPreferences().edit().putString("QQLoginCookies", cookieStr).apply();

                    // A null cookie string becomes an empty array, so the loop is skipped and uin
                    // and skey keep their earlier values.
                    String[] arr = cookieStr == null ? new String[0] : cookieStr.split(";");
                    for(int i = 0;i < arr.length; i++) {
                        // trim() removes the space left after each ";", e.g. "a=1; uin=abc" splits
                        // into "a=1" and " uin=abc", which becomes "uin=abc".
                        String cookie = arr[i].trim();

                        if(cookie.startsWith("uin=")) {
                            // split("=")[1] keeps the text between the first and second "=", so
                            // "uin=abc" gives "abc".
                            uin = cookie.split("=")[1];
                        } else if(cookie.startsWith("skey=")) {
                            skey = cookie.split("=")[1];
                        }
                    }

                    FileLogger.log("mUin=" + uin, false);
                    // Posted through the handler so the check starts from the main looper after
                    // this callback returns.
                    handler.post(new QQLoginRetryTask());
                }
            }

            super.onPageFinished(webView, url);
        }
    }

    class QQLoginRetryTask implements Runnable {
        /**
         * Exposes the outer activity as a field of this task, which is passed to
         * WebQQLoginCheckTask.
         */
        final WebQQLoginActivity activity = WebQQLoginActivity.this;

        @Override
        public void run() {
            Thread loginCheckWorker = new Thread(new WebQQLoginCheckTask(this));
            loginCheckWorker.start();
        }
    }

    static class QQLoginResultHandler extends Handler {
        private final WeakReference<WebQQLoginActivity> activityRef;
        private final WebQQLoginActivity activity;
        public QQLoginResultHandler(WebQQLoginActivity activity) {
            this.activityRef = new WeakReference<WebQQLoginActivity>(activity);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 0:
                    // Set first so any later page finish skips the cookie path and no second check
                    // starts.
                    activity.loginDone = true;

                    WTApplication app = (WTApplication)WTApplication.getInstance();
                    // Ready stays true if already set; otherwise it becomes true only when root is
                    // available and access is granted, e.g. root present but access refused gives
                    // false.
                    if (app.isReady() || (RootTools.isRootAvailable() && RootTools.isAccessGiven())) {
                        app.setReady(true);
                    } else {
                        app.setReady(false);
                    }

                    // finish() only schedules destruction, so the activity still works as a
                    // context for onLoginSuccess.
                    activity.finish();
                    LoginManager.onLoginSuccess(activity, activity.loginResult.getBody());
                    break;
                case 1:
                    WeTestLogger.error("WebQQLogin Fail : " + activity.loginResult.getBody());
                    break;
                default:
                    WeTestLogger.error("LoginWebQQResult is error : " + msg.what);
                    break;
            }
        }
    }

    /**
     * Static so it can be called without an instance; loadLoginPage runs it before every load of
     * the login page.
     */
    public static void clearCookies(Context context) {
        // API 22 and later remove cookies through CookieManager with no callback and flush them to
        // storage; older platforms go through CookieSyncManager, starting sync, removing all and
        // session cookies, then stopping and forcing a sync.
        if(Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
