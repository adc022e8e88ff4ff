/*
 * Gates app start-up behind a notification service, a phone-state permission, a network check, a
 * version check and a login check, then hands off to the logged-in flow or to LoginActivity.
 * onCreate starts the service if needed and, once the permission is held, initialises the login
 * SDK and runs CheckTask on a new thread. The worker thread reports each outcome as a message to
 * one of three handlers, which are built at field initialisation on the main thread, so the UI
 * work happens there. LoadingHandler either completes login or opens the login screen, then
 * finishes this activity.
 */
package com.tencent.cube.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.stericson.RootTools.RootTools;
import com.tencent.cube.application.AppManager;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.LoginManager;
import com.tencent.cube.manager.UpdateManager;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.sdk.ITLoginSDK;
import com.tencent.notification.service.NotificationService;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import com.tencent.cube.manager.NetworkUtil;
import com.tencent.wetest.common.c.ReportResult;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadingActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    TextView descText;
    private boolean initialized = true;

    /**
     * Written by the worker thread in checkNetworkAndVersion before message 0 or 1 is sent, and
     * read by LoadingHandler case 0 for the login body, so it must be set before the message is
     * posted.
     */
    ReportResult loginState;

    Handler loadHandler = new LoadingHandler(this);

    private Handler versionHandler = new UpdateCheckHandler(this);

    private Handler networkHandler = new NetworkErrorHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // The service is started only when its class name is absent from the running-service list,
        // so re-entering this screen does not start it again.
        if (!(isServiceRunning(NotificationService.class.getName()))) {
            startService(new Intent(LoadingActivity.this, NotificationService.class));
        }

        // From API 23 the permission is checked at runtime. If it is missing, all initialisation
        // is deferred to onRequestPermissionsResult; otherwise it runs here exactly as in the
        // pre-M branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Request code 2 must match the case handled in onRequestPermissionsResult, or the
                // deferred initialisation never runs.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, 2);

            } else {
                descText = (TextView) findViewById(R.id.desc);
                ITLoginBaseActivityManager.getInstance().init(this);
                ITLoginSDK.disableOutlookLogin(false);
                // The checks do network I/O, so they run off the UI thread and report back only
                // through the handlers.
                new Thread(new CheckTask()).start();
                // 加入主Activity集合中
                AppManager.getInstance().addActivity(this);
            }
        } else {
            descText = (TextView) findViewById(R.id.desc);
            ITLoginBaseActivityManager.getInstance().init(this);
            ITLoginSDK.disableOutlookLogin(false);
            new Thread(new CheckTask()).start();
            // 加入主Activity集合中
            AppManager.getInstance().addActivity(this);
        }
    }


    /**
     * Runs on the CheckTask thread. A lack of connectivity goes to networkHandler. Otherwise the
     * version check runs first and the login fetch only when it returns 0.
     */
    private void checkNetworkAndVersion() {
        // 网络状态检测
        if (!NetworkUtil.isNetworkConnected(WTApplication.getAppContext())) {
            networkHandler.sendEmptyMessage(0);
            System.out.println("show bad network dialog");
        } else {
            // 版本更新检测
            String updateUrl = "http://cdn.wetest.qq.com/com/c/apkAssistantVersion.txt";
            // A result of 0 continues to the login check. Any other value is forwarded unchanged
            // as the message `what` to versionHandler.
            int result = UpdateManager.getInstance().checkOnlineVersion(updateUrl);
            if (result == 0) {
                Message msg = loadHandler.obtainMessage();
                // A blocking fetch on the worker thread. A failed result sends what=1 (show
                // login), and a success sends what=0.
                loginState = LoginManager.fetchPersonInfo(LoadingActivity.this);
                if (!loginState.isSuccess()) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
                loadHandler.sendMessage(msg);
            } else {
                versionHandler.sendEmptyMessage(result);
            }
        }

    }

    /**
     * Converts the worker thread's login outcome into navigation on the main thread. Whatever the
     * `what` value, the activity is finished afterwards.
     */
    static class LoadingHandler extends Handler {

        private final WeakReference<LoadingActivity> activityRef;
        private final LoadingActivity activity;

        public LoadingHandler(LoadingActivity activity) {
            activityRef = new WeakReference<LoadingActivity>(activity);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Intent gotoIntent = new Intent();
            switch (msg.what) {
                case 0: {
                     // 根据root状态设置应用是否可用
                     if (((WTApplication) WTApplication.getAppContext()).isReady() || (RootTools.isRootAvailable() && RootTools.isAccessGiven())) {
                          ((WTApplication) WTApplication.getAppContext()).setReady(true);
                     } else {
                          ((WTApplication) WTApplication.getAppContext()).setReady(false);
                     }

                     // 进行登录流程
                     LoginManager.onLoginSuccess(activity, activity.loginState.getBody());
                     break;
                }

                case 1:
                     // 显示登陆界面
                     gotoIntent.setClass(activity, LoginActivity.class);
                     // NEW_TASK with CLEAR_TASK empties the task, so Back from the login screen
                     // cannot return to this loading screen.
                     gotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     activity.startActivity(gotoIntent);
                     break;
                default:
                     WeTestLogger.error("LoginResult is error : " + msg.what);
                     break;
            }

            // Reached after every case, including unknown codes, so the loading screen always
            // closes once a result arrives.
            if (activity instanceof LoadingActivity) {
                activity.finish();
            } else {
                WeTestLogger.error("Context is not instance of LoadingActivity");
            }

        }
    }

    class CheckTask implements Runnable{

        @Override
        public void run() {
            checkNetworkAndVersion();
            System.out.println("trhead over####");
        }
    }

    /** The network dialog's retry runs the same check again. */
    class NetworkRetryRunnable extends CheckTask {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes every activity registered with AppManager, not just this one, and
            // returns true so the default handling is skipped.
            AppManager.getInstance().finishAll();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans up to 300 running services and compares their class names exactly. It returns false
     * when there is no match.
     */
    private boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(300);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString()
                    .equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loading, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    descText = (TextView) findViewById(R.id.desc);
                    AppManager.getInstance().addActivity(this);
                    ITLoginBaseActivityManager.getInstance().init(this);
                    ITLoginSDK.disableOutlookLogin(false);
                    new Thread(new CheckTask()).start();
                } else {
                    AppManager.getInstance().finishAll();
                }
                return;
            }
        }
    }
}
