/*
 * Drives the start of a test on a chosen app. onCreate builds the project and version spinners and
 * the mode rows, initialises CubeXTest and starts polling its result. startTest checks the report
 * cache, the booking flag and Wi-Fi, then shows the pre-start dialog or, when autokill is stored,
 * goes straight to StartTestDismissListener. TestLaunchRunnable writes an audit log, configures
 * CubeXTest, starts its VPN, waits for an answer and then launches the app and the floating
 * services, reporting each outcome to statusHandler as a code. A leftover audit log found in
 * onResume leads to restoreData, which reopens processing of that test.
 */
package com.tencent.cube.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.stericson.RootTools.RootTools;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.LoginManager;
import com.tencent.cube.manager.NetworkUtil;
import com.tencent.cube.model.AppInfo;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.model.LabelItem;
import com.tencent.cube.model.ProcessInfo;
import com.tencent.cube.service.FloatExitService;
import com.tencent.cube.service.FloatViewService;
import com.tencent.wefpmonitor.R;
import com.uw.cubex.CubeXTest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Unity (UPA) test home page: the app under test, the project and Unity version, the test mode,
 * and the start of a test through the CubeX data VPN.
 */
public class CubeHomePageActivity extends AppCompatActivity {

    /** The account's right to start a test, read when the pre-start dialog opens. */
    static class AccessState {
        final boolean loggedIn;
        final boolean authorized;

        AccessState(boolean loggedIn, boolean authorized) {
            this.loggedIn = loggedIn;
            this.authorized = authorized;
        }

        boolean isLoggedIn() {
            return loggedIn;
        }

        /**
         * True only when logged in and authorized; needsAuth covers a logged-in account without
         * authorization, and both are false when logged out.
         */
        boolean canStartTest() {
            return loggedIn && authorized;
        }

        boolean needsAuth() {
            return loggedIn && !authorized;
        }
    }

    /**
     * Rebuilt by startTest on each start that gets past its checks.
     */
    AccessState accessState;
    AppInfo appInfo;
    Intent launchIntent;
    Spinner platformSpinner;
    Spinner versionSpinner;
    View contentLayout;
    View toolsLayout;
    View modeOneView;
    View modeTwoView;
    View modeThreeView;
    ImageView iconView;
    TextView nameView;
    TextView leftTimeText;
    Button startButton;
    CheckBox snapshotBox;

    int engineType = 1;
    /**
     * The chosen mode row, 1 by default to match the row that onCreate marks; TestLaunchRunnable
     * saves it as the history pid.
     */
    int currentMode = 1;
    int countdown;
    int errorCode;
    /**
     * Stays 0 until restoreData restores a test and sets it to 2, after which onResume no longer
     * posts the restore.
     */
    int restoreState;
    int restoreRetries;
    long lastClickTime;
    long memorySize = -1L;
    /**
     * Checked once in onCreate; together with unsupportedOs it makes TestLaunchRunnable refuse to
     * start, with status 6.
     */
    boolean rooted;
    boolean unsupportedOs;
    /**
     * Written by vpnCheckTask; it becomes true once lastResult reads 0.
     */
    boolean vpnActive;
    boolean testRunning;
    /**
     * Set when startTest warns about missing Wi-Fi, so that the next attempt goes ahead without
     * Wi-Fi; cleared once a start gets past the checks.
     */
    boolean wifiConfirmed;

    Handler statusHandler = new HomePageStatusHandler(this);
    Handler resetHandler = new EnableStartButtonHandler(this);
    Handler disableStartHandler = new DisableStartButtonHandler(this);
    Handler authHandler = new HomePageAuthHandler(this);
    Handler authSuccessHandler = new AuthSuccessHandler(this);
    Handler appointHandler = new AppointHandler(this);
    Handler infoHandler = new HomePageInfoHandler(this);
    Handler injectFailHandler = new HomePageInjectFailHandler(this);
    Handler leftTimeHandler = new CubeHomePageCountdownHandler(this);
    Handler restoreHandler = new RestoreDataHandler(this);
    Handler startFailHandler = new StartFailHandler(this);
    Handler unityVersionHandler = new UnityVersionHandler(this);
    Handler uploadFailHandler = new UploadFailHandler(this);
    Handler wifiWarningHandler = new WifiWarningHandler(this);
    /**
     * A plain Handler bound to the thread that builds the activity; it carries vpnCheckTask and
     * the spinner selection runnables.
     */
    Handler highlightHandler = new Handler();
    Runnable clearHighlightTask = new BackgroundResetRunnable(this);
    /**
     * Any message sent here returns the app to login, whatever its what value.
     */
    Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ((WTApplication) WTApplication.getAppContext()).returnToLogin();
        }
    };

    /** Polls the CubeX VPN service until its init has answered. */
    private final Runnable vpnCheckTask = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 500 ms until lastResult reads 0; onDestroy removes it so the
            // polling does not outlive the activity.
            vpnActive = CubeXTest.lastResult() == 0;
            if (!vpnActive) {
                highlightHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_home_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new CubeHomePageLaunchClickListener(this));
        ((WTApplication) getApplication()).setViewMode(WTApplication.ViewMode.UNITY_VIEW);

        leftTimeText = (TextView) findViewById(R.id.left_time);
        iconView = (ImageView) findViewById(R.id.app_icon);
        nameView = (TextView) findViewById(R.id.app_name);
        findViewById(R.id.app_layout).setOnClickListener(new AppListClickListener(this));
        platformSpinner = (Spinner) findViewById(R.id.project_spinner);
        // The project list comes from LoginManager; TestLaunchRunnable later writes the chosen
        // item's index and name into the audit log and the history.
        platformSpinner.setAdapter(new ArrayAdapter<LabelItem>(this,
                android.R.layout.simple_spinner_dropdown_item, LoginManager.getProjects(this)));
        List<LabelItem> versions = new ArrayList<LabelItem>();
        // Index 0 is a prompt entry. Only index 1 sets the pre-5.6 flag in TestLaunchRunnable, and
        // the chosen index is saved as the history priority.
        versions.add(new LabelItem(0, "请选择Unity版本范围"));
        versions.add(new LabelItem(1, "Unity 5.6 以下"));
        versions.add(new LabelItem(2, "Unity 5.6 及以上"));
        versionSpinner = (Spinner) findViewById(R.id.version_spinner);
        versionSpinner.setAdapter(new ArrayAdapter<LabelItem>(this,
                android.R.layout.simple_spinner_dropdown_item, versions));
        contentLayout = findViewById(R.id.content_layout);
        toolsLayout = findViewById(R.id.tools_layout);
        modeOneView = findViewById(R.id.mode_one);
        modeTwoView = findViewById(R.id.mode_two);
        modeThreeView = findViewById(R.id.mode_three);
        modeOneView.setOnClickListener(new ModeOneClickListener(this));
        modeTwoView.setOnClickListener(new ModeTwoClickListener(this));
        modeThreeView.setOnClickListener(new ModeThreeClickListener(this));
        // Marks row one to match the default currentMode of 1.
        modeOneView.setBackgroundResource(R.drawable.type_background);
        snapshotBox = (CheckBox) findViewById(R.id.snapshot_check);
        snapshotBox.setChecked(WTApplication.isSnapshotEnabled());
        snapshotBox.setOnCheckedChangeListener(new HomePageCheckedListener(this));
        startButton = (Button) findViewById(R.id.start_button);
        startButton.setOnClickListener(new HomePageStartClickListener(this));

        rooted = RootTools.isRootAvailable();
        // Computed once here: true on API 24 (N) or later.
        unsupportedOs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        // Initialised before vpnCheckTask's first run reads the result.
        CubeXTest.init(getApplicationContext());
        highlightHandler.post(vpnCheckTask);
        new Thread(new CubeHomePageSetupRunnable(this)).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        infoHandler.sendEmptyMessage(0);
        new Thread(new CubeHomePageRefreshRunnable(this)).start();
        // A test that is still running keeps the start button disabled; otherwise the button and
        // both spinners are enabled again.
        if (((WTApplication) WTApplication.getAppContext()).isTestRunning()) {
            disableStartHandler.sendEmptyMessage(0);
        } else {
            resetHandler.sendEmptyMessage(0);
            platformSpinner.setEnabled(true);
            versionSpinner.setEnabled(true);
            // A test that ended without its data processed left its audit log behind.
            if (restoreState == 0 && getFileStreamPath("auditlog").exists()) {
                restoreHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops vpnCheckTask from re-posting itself once the activity is gone.
        highlightHandler.removeCallbacks(vpnCheckTask);
        // The data VPN stays up only for a running test.
        if (!((WTApplication) WTApplication.getAppContext()).isTestRunning()) {
            // Runs on its own thread, so onDestroy does not wait for the VPN to stop.
            new Thread(new CubexStopRunnable(this)).start();
        }
        super.onDestroy();
    }

    /** Leaves the mode rows unmarked; the mode listeners mark the chosen one. */
    void clearMode() {
        modeOneView.setBackgroundResource(R.color.white);
        modeTwoView.setBackgroundResource(R.color.white);
        modeThreeView.setBackgroundResource(R.color.white);
    }

    /** The screenshot switch: stored where FloatViewService reads it. */
    void onModeChanged() {
        ((WTApplication) WTApplication.getAppContext()).getSettingsPrefs().edit()
                .putBoolean("setting_snapshots_upa", snapshotBox.isChecked()).apply();
    }

    /** Selects the project and Unity version last used with this package. */
    void applyRunnerInfo(String packageName) {
        ProcessInfo history = ((WTApplication) WTApplication.getAppContext()).loadHistory(packageName);
        // A pid of -1 is taken as no saved history for this package, and nothing is selected.
        if (history.getPid() == -1) {
            return;
        }
        for (int i = 0; i < platformSpinner.getCount(); i++) {
            // The history uid holds the project index saved by TestLaunchRunnable; every matching
            // row posts its selection through highlightHandler.
            if (((LabelItem) platformSpinner.getItemAtPosition(i)).getIndex() == history.getUid()) {
                highlightHandler.post(new CubeHomePageSelectRunnable(this, i));
            }
        }
        // The history priority holds the version index and is used only when it is a valid
        // position, for example 2 when there are three entries.
        if (history.getPriority() < versionSpinner.getCount()) {
            highlightHandler.post(new CubeHomePageSelectSecondRunnable(this, history.getPriority()));
        }
    }

    /** Asks for Wi-Fi and the booking, then shows the pre-start dialog. */
    void startTest() {
        WTApplication app = (WTApplication) WTApplication.getAppContext();
        appInfo = app.getReportCache();
        // With no package in the report cache, status 0 is sent and the button is enabled again.
        if (appInfo.getPackageName() == null) {
            statusHandler.sendEmptyMessage(0);
            resetHandler.sendEmptyMessage(0);
            return;
        }
        // Without the is_appoint flag, the booking prompt is shown instead of a start.
        if (!app.getSettingsPrefs().getBoolean("is_appoint", false)) {
            resetHandler.sendEmptyMessage(0);
            appointHandler.sendEmptyMessage(0);
            return;
        }
        // Without Wi-Fi, the first call only warns and sets wifiConfirmed; a second call goes
        // ahead. So the first click warns and the second click proceeds.
        if (!wifiConfirmed && !NetworkUtil.isWifiConnected(this)) {
            wifiConfirmed = true;
            resetHandler.sendEmptyMessage(0);
            wifiWarningHandler.sendEmptyMessage(0);
            return;
        }
        // Cleared so that the next test warns again. The button is disabled through
        // disableStartHandler before any dialog opens.
        wifiConfirmed = false;
        testRunning = true;
        disableStartHandler.sendEmptyMessage(0);
        // Logged in means a non-empty uin; authorization comes from the is_auth preference.
        accessState = new AccessState(!app.getUin().equals(""),
                app.getPreferences().getBoolean("is_auth", false));
        StartTestDismissListener startListener = new StartTestDismissListener(this);
        // When autokill is stored, the dialog is skipped and the dismiss listener runs directly
        // with a null dialog, so that listener has to accept null.
        if (app.getSettingsPrefs().getBoolean("autokill", false)) {
            startListener.onDismiss(null);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_autokill, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.autokill_check);
        view.findViewById(R.id.autokill_ok).setOnClickListener(new AutoKillClickListener(this, checkBox, dialog));
        dialog.setView(view);
        // Dismissing the dialog by any means hands control to StartTestDismissListener.
        dialog.setOnDismissListener(startListener);
        dialog.show();
    }

    /** Restores the test that the audit log describes and opens its data processing. */
    void restoreData() {
        WTApplication app = (WTApplication) WTApplication.getAppContext();
        File auditLog = getFileStreamPath("auditlog");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput("auditlog"), "UTF-8"));
            // Only the first line is read; TestLaunchRunnable writes the whole JSON as one compact
            // line.
            JSONObject json = new JSONObject(reader.readLine());
            reader.close();
            // A log that belongs to another account is deleted and nothing is restored.
            if (!app.getUin().equals(json.getString("user_name"))) {
                auditLog.delete();
                return;
            }
            // newEntry needs every key it reads; a missing key throws, lands in the catch and
            // leaves the log in place.
            app.setSelectedEntry(newEntry(json));
            app.setTestType(json.getInt("type_test"));
            AppInfo cache = app.getReportCache();
            cache.setPackageName(json.getString("package_name"));
            cache.setLabel(json.getString("gname_phone"));
            // Set before the processing screen opens so that onResume does not post the restore
            // again.
            restoreState = 2;
            Intent intent = new Intent(this, AftermathActivity.class);
            intent.putExtra("game_type", "未设置:");
            intent.putExtra("monitorfilename", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            FileLogger.log("Exception 数据恢复时读取auditlog " + e.getMessage(), true);
        }
    }

    /** The test record the audit log keeps, as the data processing reads it. */
    static GameEngineInfo newEntry(JSONObject json) throws JSONException {
        GameEngineInfo entry = new GameEngineInfo();
        entry.setPackageName(json.getString("package_name"));
        entry.setAppName(json.getString("gname_phone"));
        entry.setStartTime(json.getLong("time_begin"));
        entry.setLastUsed(json.getLong("local_time"));
        // GameEngineInfo fields carry test data here: version holds the test type, flags the
        // project index, versionName the project name, iconPath the snapshot directory and dataDir
        // the device model.
        entry.setVersion(json.getInt("type_test"));
        entry.setFlags(json.getInt("group_id"));
        entry.setVersionName(json.getString("group_name"));
        entry.setIconPath(json.getString("snapshots_entry"));
        entry.setDataDir(Build.MODEL);
        entry.setLaunchable(false);
        return entry;
    }

    /** Starts the chosen app with the CubeX data VPN and the floating test menu. */
    class TestLaunchRunnable implements Runnable {
        @Override
        public void run() {
            WTApplication app = (WTApplication) WTApplication.getAppContext();
            // A missing launch intent gives status 2; every failure path also enables the start
            // button again.
            if (launchIntent == null) {
                statusHandler.sendEmptyMessage(2);
                resetHandler.sendEmptyMessage(0);
                return;
            }
            // A rooted device on API 24 or later gives status 6 before anything is written.
            if (unsupportedOs && rooted) {
                statusHandler.sendEmptyMessage(6);
                resetHandler.sendEmptyMessage(0);
                return;
            }
            LabelItem project = (LabelItem) platformSpinner.getSelectedItem();
            LabelItem version = (LabelItem) versionSpinner.getSelectedItem();
            long startTime = System.currentTimeMillis();
            String packageName = appInfo.getPackageName();
            // Builds a per-test directory: uin u1, package com.example.game and start 1000 give
            // <data root>/unitycube/u1/com.example.game_1000. Snapshots go in its snapshots
            // subfolder.
            String dataDir = WTApplication.getDataRoot() + "/unitycube/" + app.getUin() + "/" + packageName + "_" + startTime;
            try {
                JSONObject json = new JSONObject();
                json.put("user_type", app.getLoginTypeName());
                json.put("user_name", app.getUin());
                json.put("package_name", packageName);
                json.put("gname_phone", appInfo.getAppName());
                json.put("type_test", 1);
                json.put("time_begin", startTime);
                json.put("local_time", startTime);
                json.put("group_id", project.getIndex());
                json.put("group_name", project.getName());
                json.put("snapshots_entry", dataDir + "/snapshots");
                // The audit log is written before the VPN starts, so an abnormal end leaves a
                // record for restoreData. If writing fails, the error is logged and the test goes
                // on with neither the log nor a selected entry.
                FileOutputStream out = openFileOutput("auditlog", MODE_PRIVATE);
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                app.setSelectedEntry(newEntry(json));
            } catch (Exception e) {
                FileLogger.log("Exception 写入auditlog时出现 " + e.getMessage(), true);
            }
            app.getMonitorPrefs().edit().putLong("start_time", startTime)
                    .putString("game_name", appInfo.getAppName()).apply();
            ProcessInfo history = new ProcessInfo();
            // The history pid carries the mode, uid the project index and priority the version
            // index; applyRunnerInfo reads uid and priority back.
            history.setPid(currentMode);
            history.setName(packageName);
            history.setUid(project.getIndex());
            history.setPriority(version.getIndex());
            app.saveHistory(history);
            app.setTestType(1);
            // Automatic snapshots follow root availability, and capture is switched off.
            app.setAutoSnapshot(rooted);
            app.setCaptureEnabled(false);
            WTApplication.setLogLevel(-1);

            CubeXTest.jniSetPackageName(packageName);
            CubeXTest.jniSetGameName(appInfo.getAppName());
            CubeXTest.jniSetUserName(app.getUin());
            // Only version index 1 sets the flag; index 0, the prompt entry, is treated the same
            // as index 2.
            CubeXTest.jniSetBefore5D6(version.getIndex() == 1);
            // The loop below treats a lastResult of -999 as no answer yet.
            CubeXTest.startVpn(dataDir);
            // The VPN service answers within 21 s (84 quarter seconds).
            for (countdown = 0; CubeXTest.lastResult() == -999 && countdown < 84; countdown++) {
                try {
                    // Each pass sleeps 250 ms; an interrupt stops the wait early, and whatever
                    // result is current is then used.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Any nonzero result counts as a failure, including -999 after the wait runs out.
            errorCode = CubeXTest.lastResult();
            if (errorCode != 0) {
                // Removing the log keeps onResume from offering to restore a test that never
                // started.
                deleteFile("auditlog");
                startFailHandler.sendEmptyMessage(0);
                statusHandler.sendEmptyMessage(3);
                resetHandler.sendEmptyMessage(0);
                return;
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
            Intent floatView = new Intent(CubeHomePageActivity.this, FloatViewService.class);
            // Sends INJECT_FLAG 0, GL_TEST false and UNITY_TEST true, the reverse of
            // GenericHomePageActivity's launch.
            floatView.putExtra("INJECT_FLAG", 0);
            floatView.putExtra("restart", 0);
            floatView.putExtra("GL_TEST", false);
            floatView.putExtra("UNITY_TEST", true);
            floatView.putExtra("is_apm_sdk", false);
            floatView.putExtra("SNAPSHOT_ENTRY", dataDir + "/snapshots");
            startService(floatView);
            startService(new Intent(CubeHomePageActivity.this, FloatExitService.class));
            // Status 1 reports that the test has started.
            statusHandler.sendEmptyMessage(1);
        }
    }
}
