/*
 * Shows the portal's authentication page in a WebView under a toolbar and records when the user
 * completes it. onCreate tints the system bars on KitKat and later, turns off universal file-URL
 * access through reflection, clears the cache and loads the page with caching disabled.
 * AuthPageClient shows the progress bar and starts a WebAuthProgressTask thread on each page
 * start, passing itself so its loading and progress fields are shared with that thread. It
 * remembers whether the "#chosen" state of the page has finished loading, and only after that does
 * a later finish on either of two follow-up URLs store is_auth in the preferences and send a
 * message to the handler.
 */
package com.tencent.cube.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.wetest.common.ui.ProgressWebView;

import java.lang.reflect.Method;

public class WebAuthActivity extends android.support.v7.app.AppCompatActivity {
    private String pageUrl;
    private ProgressWebView webView;
    private Toolbar toolbar;
    /**
     * Built during field initialisation, before onCreate runs, with this activity; AuthPageClient
     * sends to it from onPageFinished.
     */
    private Handler handler = new WebAuthHandler(this);
    private AuthPageClient pageClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_auth);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new WebAuthBackListener(this));
        // Translucent status and navigation flags exist only from KitKat (API 19); the tint
        // manager paints a solid colour behind the transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            SystemBarTintManager tinter = new SystemBarTintManager(this);
            tinter.setTintColor(Color.parseColor("#3367d6"));
            tinter.setStatusBarTintEnabled(true);
        }

        webView = (ProgressWebView)findViewById(R.id.webview);
        try {
            // Looked up by reflection and applied only on API 16 and later, turning off
            // cross-origin access for file-URL pages; any failure is printed and ignored so the
            // page still loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method method = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing the cache here and LOAD_NO_CACHE below keep every visit from showing stored
        // content.
        webView.clearCache(true);
        pageUrl = "http://portal.example/authentic";
        // The client receives the ProgressWebView's own progress bar so it can toggle it per page.
        pageClient = new AuthPageClient(webView.getProgressbar());
        webView.setWebViewClient(pageClient);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSetting.setUseWideViewPort(true); // 扩大比例的缩放
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(true); // 设置内置的缩放控件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 适应内容大小
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The load is started only after the client and settings are in place so the first page
        // already goes through them.
        webView.loadUrl(pageUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        switch (keyCode) {
            // Back finishes the activity directly rather than navigating the WebView history;
            // other keys fall to the default handler.
            case KeyEvent.KEYCODE_BACK:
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
        if (pageClient != null) {
            pageClient.loading = false;
        }
        if (webView != null) {
            // Detaching the WebView from its parent before destroy() keeps the layout from
            // referring to a destroyed view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    class AuthPageClient extends WebViewClient {
        /**
         * Written on the UI thread and read through the client passed to the progress thread;
         * volatile keeps the new value visible there without locking.
         */
        volatile boolean loading;
        int progress;
        ProgressBar progressBar;

        /**
         * One client serves the whole activity, so this flag, once true, stays true for every
         * later page in this screen.
         */
        private boolean authChosen = false;

        public AuthPageClient(ProgressBar progressBar) {
            super();
            this.progress = 0;
            this.progressBar = progressBar;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // Each page start resets progress to 0 and starts its own progress thread, so a
            // redirect chain starts several.
            this.loading = true;
            this.progressBar.setVisibility(View.VISIBLE);
            this.progress = 0;
            (new Thread(new WebAuthProgressTask(this))).start();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false keeps all navigation inside this WebView.
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // Loading is marked done and the bar hidden before the URL checks, so they run with
            // the page fully finished.
            this.loading = false;
            this.progress = 100;
            this.progressBar.setVisibility(View.GONE);
            WeTestLogger.info("finish url is : " + url);
            // The flag is set only when the finished URL is exactly the auth URL with the
            // "#chosen" fragment.
            if (url.equals("http://portal.example/authentic#chosen")) {
                authChosen = true;
            }

            // Example: the first load of the bare auth URL finishes with authChosen false and does
            // nothing; after the "#chosen" finish, a finish on the stock-item page or on the bare
            // auth URL again writes is_auth and sends a message.
            if (authChosen && (url.equals("http://portal.example/stock-item/my")
                    || url.equals("http://portal.example/authentic"))) {
                WTApplication app = (WTApplication) WTApplication.getInstance();
                app.getPreferences().edit().putBoolean("is_auth", true).apply();
                // obtainMessage() returns a message with what equal to 0, so the handler receives
                // code 0 here.
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        }
        
    }
}
