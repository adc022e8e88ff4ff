package com.tencent.cube.precheck;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.AppManager;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.util.PackageMapper;
import com.tencent.cube.util.ServerTimeClient;
import com.tencent.wefpmonitor.R;

/**
 * The check before a test: runs its steps on a worker, shows each step through StatusHandler, and
 * dismisses itself when the test may be launched (its dismiss listener launches it). A failed
 * step leaves the dialog open with its OK button.
 */
public class UnityPrecheckDialog extends Dialog {

    /** What the check found, for the page that launches the test. */
    public interface Callback {
        /** authorized: the account may test; ready: every step passed. */
        void onChecked(boolean authorized, boolean ready);

        /** The server's time and the local time it was read at. */
        void onServerTime(long serverTime, long localTime);
    }

    /** The steps in their wire order: StatusHandler reads arg1 as the ordinal. */
    public enum ProgressStep {
        CHECK_USER_STATE, GAMERUNNING_CHECK_S, GAMERUNNING_CHECK_E, KILLING_RUNNING_GAME_S,
        KILLING_RUNNING_GAME_TRY, KILLING_RUNNING_GAME_E, UNITY_VERSION_S, UNITY_VERSION_E,
        TIME_RETRIVE_S, TIME_RETRIVE_E, UNITYSO_HACK_S, UNITYSO_HACK_E, RESCP_S, RESCP_E,
        READY_TO_LAUNCH, FETCH_SO_FROM_SERVER_S, FETCH_SO_FROM_SERVER_E, FETCH_SO_FROM_SERVER_ING,
        UNZIP_SO_FILE_S, UNZIP_SO_FILE_E
    }

    final String appName;
    final String packageName;
    final Callback callback;
    final StatusHandler handler = new StatusHandler(this);
    TextView messageView;
    View okButton;
    boolean ready;

    public UnityPrecheckDialog(Context context, String appName, String packageName, Callback callback) {
        super(context);
        this.appName = appName;
        this.packageName = packageName;
        this.callback = callback;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_precheck);
        ((TextView) findViewById(R.id.precheck_app)).setText(appName);
        messageView = (TextView) findViewById(R.id.precheck_message);
        okButton = findViewById(R.id.precheck_ok);
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new DismissClickListener(this));
        new Thread(new CheckTask()).start();
    }

    final void step(ProgressStep step) {
        handler.sendMessage(Message.obtain(handler, 3, step.ordinal(), 0));
    }

    /** Runs the steps; the first that fails ends the check. */
    class CheckTask implements Runnable {
        @Override
        public void run() {
            WTApplication app = (WTApplication) WTApplication.getAppContext();
            SharedPreferences prefs = app.getSettingsPrefs();
            step(ProgressStep.CHECK_USER_STATE);
            if (!prefs.getBoolean("is_auth", false)) {
                FileLogger.log("非认证用户", false);
                fail(false);
                return;
            }
            step(ProgressStep.GAMERUNNING_CHECK_S);
            boolean running = AppManager.getPids(packageName)[0] != -1;
            step(ProgressStep.GAMERUNNING_CHECK_E);
            if (running) {
                step(ProgressStep.KILLING_RUNNING_GAME_S);
                // Only a user who opted in lets the check end the app under test.
                if (!prefs.getBoolean("autokill_generic", false)) {
                    fail(true);
                    return;
                }
                step(ProgressStep.KILLING_RUNNING_GAME_TRY);
                ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                        .killBackgroundProcesses(PackageMapper.toPackage(packageName));
                if (AppManager.getPids(packageName)[0] != -1) {
                    fail(true);
                    return;
                }
                step(ProgressStep.KILLING_RUNNING_GAME_E);
            }
            step(ProgressStep.TIME_RETRIVE_S);
            long serverTime = ServerTimeClient.getServerTime(app);
            if (serverTime == -1) {
                fail(true);
                return;
            }
            callback.onServerTime(serverTime, System.currentTimeMillis());
            step(ProgressStep.TIME_RETRIVE_E);
            if (WTApplication.isSnapshotEnabled() && app.getMediaProjection() == null) {
                handler.sendEmptyMessage(404);
            }
            step(ProgressStep.READY_TO_LAUNCH);
            callback.onChecked(true, true);
            handler.sendEmptyMessage(2);
        }

        private void fail(boolean authorized) {
            callback.onChecked(authorized, false);
            handler.sendEmptyMessage(1);
        }
    }
}
