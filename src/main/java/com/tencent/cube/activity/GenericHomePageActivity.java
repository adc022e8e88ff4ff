/*
 * Runs a generic performance test from choosing the app to launching it. onCreate wires the app
 * picker, the APM option, the snapshot switch and the project spinner, and shows an autokill
 * dialog unless that preference is set. precheckCallback records the account state and the server
 * time. AftermathInitRunnable launches the app, waits for its process, and in debug mode also for
 * the H5 tool process, checks the monitor service and then calls startTest. startTest writes the
 * record, the audit log, the history and the preferences, then starts the floating services.
 * onResume keeps the buttons in step with the running state and posts a restore when an audit log
 * outlives its test.
 */
package com.tencent.cube.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cube.monitor.MonitorClient;
import com.stericson.RootTools.RootTools;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.AppManager;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.LoginManager;
import com.tencent.cube.model.AppInfo;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.model.LabelItem;
import com.tencent.cube.model.ProcessInfo;
import com.tencent.cube.precheck.UnityPrecheckDialog;
import com.tencent.cube.service.FloatExitService;
import com.tencent.cube.service.FloatViewService;
import com.tencent.cube.util.PackageMapper;
import com.tencent.wefpmonitor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Home page of a generic (non-Unity) performance test: pick the app and the project, then start
 * the test through the pre-test check. Offers to restore the data of a test that ended abnormally.
 */
public class GenericHomePageActivity extends AppCompatActivity {
    /** The test type of a generic test (GameEngineInfo version, log index). */
    static final int GENERIC_TEST = 4;
    /**
     * Request code for the screen-capture consent; onActivityResult acts only on this code
     * together with RESULT_OK.
     */
    static final int CAPTURE_REQUEST = 1;

    /** The account's state after the pre-test check. */
    enum LoginType {
        NONE, AUTHORIZED, WEB_AUTH;

        boolean isAuthorized() {
            return this == AUTHORIZED;
        }

        boolean isWebAuthRequired() {
            return this == WEB_AUTH;
        }
    }

    CheckBox apmCheckBox;
    /**
     * Written by startTest as the record's hidden flag, the audit log's is_apm_sdk and the
     * history's system flag.
     */
    boolean apmEnabled;
    boolean cubeCollectEnabled = true;
    View apmOptionLayout;
    View selectedAppLayout;
    ImageView appIconView;
    TextView appNameView;
    CompoundButton snapshotSwitch;
    AppInfo selectedApp;
    /** The package of the app on show. */
    String shownPackage;
    Spinner labelSpinner;
    Button startTestButton;
    Handler testIdleHandler = new GenericHomePageTestIdleHandler(this);
    Handler testRunningHandler = new GenericHomePageTestRunningHandler(this);
    Handler statusHandler = new GenericHomePageStatusHandler(this);
    Handler refreshHandler = new GenericHomePageRefreshHandler(this);
    Handler injectFailHandler = new GenericHomePageInjectFailHandler(this);
    Handler authSuccessHandler = new GenericHomePageAuthSuccessHandler(this);
    Handler restoreHandler = new RestoreDataHandler2(this);
    /**
     * Set on the runnable's thread and read by onResume, so the running state shows while a start
     * is in progress.
     */
    volatile boolean starting;
    /** Polls while waiting for the H5 page (the status toast counts down from it). */
    int retryCount;
    /** Times the restore dialog has been tried again. */
    int restoreRetries;
    /**
     * onResume posts a restore only while this is not 2.
     */
    int restoreState;
    /**
     * The text logged when the monitor service is down, set just before injectFailHandler is
     * signalled.
     */
    String injectInfo;
    UnityPrecheckDialog precheckDialog;
    /**
     * Volatile because the callback and onResume both use it; WEB_AUTH lasts until onResume finds
     * the is_auth preference set.
     */
    volatile LoginType loginType = LoginType.NONE;
    Intent appIntent;

    final UnityPrecheckDialog.Callback precheckCallback = new UnityPrecheckDialog.Callback() {
        @Override
        public void onChecked(boolean authorized, boolean ready) {
            // Not authorized gives WEB_AUTH whatever ready is. Authorized and ready gives
            // AUTHORIZED. Authorized but not ready gives NONE and signals the idle state.
            loginType = !authorized ? LoginType.WEB_AUTH : ready ? LoginType.AUTHORIZED : LoginType.NONE;
            if (loginType == LoginType.NONE) {
                testIdleHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onServerTime(long serverTime, long localTime) {
            ((WTApplication) WTApplication.getAppContext()).getMonitorPrefs().edit()
                    .putLong("svr_sync_time_generic", serverTime)
                    .putLong("local_sync_time_generic", localTime).apply();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_home);
        findViewById(R.id.generic_close).setOnClickListener(new GenericHomePageCloseListener(this));
        findViewById(R.id.choose_app_layout).setOnClickListener(new GenericHomePageAppListListener(this));
        selectedAppLayout = findViewById(R.id.selected_app_layout);
        selectedAppLayout.setOnClickListener(new GenericHomePageAppListListener(this));
        appIconView = (ImageView) findViewById(R.id.app_icon);
        appNameView = (TextView) findViewById(R.id.app_name);
        apmOptionLayout = findViewById(R.id.apm_option_layout);
        apmCheckBox = (CheckBox) findViewById(R.id.apm_checkbox);
        apmCheckBox.setOnCheckedChangeListener(new GenericHomePageApmCheckedListener(this));
        snapshotSwitch = (CompoundButton) findViewById(R.id.snapshot_switch);
        // The switch starts from the stored setting_snapshots_generic value, which is false if it
        // was never stored.
        snapshotSwitch.setChecked(((WTApplication) WTApplication.getAppContext()).getSettingsPrefs()
                .getBoolean("setting_snapshots_generic", false));
        snapshotSwitch.setOnCheckedChangeListener(new GenericHomePageToggleListener(this));
        labelSpinner = (Spinner) findViewById(R.id.label_spinner);
        ArrayAdapter<LabelItem> adapter = new ArrayAdapter<LabelItem>(this,
                android.R.layout.simple_spinner_item, LoginManager.getProjects(this));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        labelSpinner.setAdapter(adapter);
        startTestButton = (Button) findViewById(R.id.start_test_button);
        startTestButton.setOnClickListener(new GenericHomePageStartTestListener(this));
        // The dialog shows on every create until autokill_generic reads true.
        if (!((WTApplication) WTApplication.getAppContext()).getSettingsPrefs().getBoolean("autokill_generic", false)) {
            showAutoKillDialog();
        }
    }

    private void showAutoKillDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_autokill_generic, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.autokill_ok).setOnClickListener(new GenericHomePageAutoKillDialogListener(this,
                (CheckBox) view.findViewById(R.id.autokill_check), dialog));
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WTApplication app = (WTApplication) WTApplication.getAppContext();
        app.setViewMode(WTApplication.ViewMode.GENERIC_VIEW);
        // The cache stays empty until an app is picked from the list; showing it resets APM, so
        // only a newly picked app is shown.
        String picked = app.getMonitorCache().getPackageName();
        if (picked != null && !picked.equals(shownPackage)) {
            refreshHandler.sendEmptyMessage(0);
        }
        // Either a test the app reports as active or a start in progress shows the running state;
        // otherwise the spinner is enabled again.
        if (app.isActive() || starting) {
            testRunningHandler.sendEmptyMessage(0);
        } else {
            labelSpinner.setEnabled(true);
            testIdleHandler.sendEmptyMessage(0);
        }
        // A WEB_AUTH state clears once is_auth is stored, and loginType goes back to NONE, so
        // authSuccessHandler is told only once.
        if (loginType.isWebAuthRequired() && app.getPreferences().getBoolean("is_auth", false)) {
            loginType = LoginType.NONE;
            authSuccessHandler.sendEmptyMessage(0);
        }
        // The audit log of a test that is no longer running means the tool ended abnormally.
        if (!app.isActive() && restoreState != 2 && getFileStreamPath("auditlog_generic").exists()) {
            restoreHandler.sendEmptyMessage(0);
        }
    }

    /** Shows the APM option for the chosen app, with the project and APM choice of its last test. */
    void onPackageSelected(String packageName) {
        // Recorded first so that onResume does not show this package again.
        shownPackage = packageName;
        apmOptionLayout.setVisibility(View.VISIBLE);
        ProcessInfo history = ((WTApplication) WTApplication.getAppContext()).loadHistory(packageName);
        // A pid of -1 means no saved history. Otherwise the system flag holds the APM choice and
        // uid the project index, both saved by startTest.
        if (history.getPid() != -1) {
            apmCheckBox.setChecked(history.isSystem());
            for (int i = 0; i < labelSpinner.getCount(); i++) {
                if (((LabelItem) labelSpinner.getItemAtPosition(i)).getIndex() == history.getUid()) {
                    // The selection is posted to the spinner's queue rather than set directly.
                    labelSpinner.post(new GenericHomePageSelectRunnable(this, i));
                }
            }
        }
    }

    /** Stores the snapshot option; snapshots need the user's leave to capture the screen. */
    void onOptionToggled() {
        WTApplication app = (WTApplication) WTApplication.getAppContext();
        app.getSettingsPrefs().edit().putBoolean("setting_snapshots_generic", snapshotSwitch.isChecked()).apply();
        // Consent is requested only when no MediaProjection is held; the answer comes back through
        // onActivityResult under CAPTURE_REQUEST.
        if (snapshotSwitch.isChecked() && app.getMediaProjection() == null) {
            startActivityForResult(app.getMediaProjectionManager().createScreenCaptureIntent(), CAPTURE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result stores nothing, so the next time the switch is turned on,
        // onOptionToggled asks again.
        if (requestCode == CAPTURE_REQUEST && resultCode == RESULT_OK) {
            WTApplication app = (WTApplication) WTApplication.getAppContext();
            app.setMediaProjection(app.getMediaProjectionManager().getMediaProjection(resultCode, data));
            app.setCaptureDisplay(getWindowManager().getDefaultDisplay());
        }
    }

    /**
     * Launches the app under test, waits for its process, checks the monitor, then starts the
     * floating services and records the test so it can be restored. Sends the result code to
     * statusHandler.
     */
    class AftermathInitRunnable implements Runnable {
        @Override
        public void run() {
            starting = true;
            // Zeroed so that each start's H5 countdown begins from the first poll.
            retryCount = 0;
            WTApplication app = (WTApplication) WTApplication.getAppContext();
            String packageName = selectedApp.getPackageName();
            // Status 0 means there is no package or no launch intent.
            if (packageName == null || appIntent == null) {
                statusHandler.sendEmptyMessage(0);
                return;
            }
            app.setTestType(GENERIC_TEST);
            app.setAutoSnapshot(RootTools.isAccessGiven());
            // Root access on API 24 or later ends with status 6 before the app is launched.
            if (app.isAutoSnapshot() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                statusHandler.sendEmptyMessage(6);
                return;
            }
            try {
                FileLogger.log("拉起被测应用", false);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(appIntent);
                // The first wait targets the package that PackageMapper maps the name to, while
                // the H5 wait and the pid lookup use the name as picked.
                String mainProcess = PackageMapper.toPackage(packageName);
                // 40 polls of 250 ms allow about 10 s; the failure status is 7 in debug mode and 3
                // otherwise.
                if (!waitForProcess(mainProcess, 40)) {
                    statusHandler.sendEmptyMessage(WTApplication.isDebugMode() ? 7 : 3);
                    return;
                }
                // An H5 test runs in the tool process, which starts once the user opens the page.
                if (WTApplication.isDebugMode() && !waitForProcess(packageName, 84)) {
                    statusHandler.sendEmptyMessage(3);
                    return;
                }
                // A dead monitor service gives status 4 after the failure is logged and
                // injectFailHandler is signalled.
                if (!MonitorClient.serviceIsAlive()) {
                    injectInfo = "monitor service is not alive: " + packageName;
                    FileLogger.log(injectInfo, true);
                    injectFailHandler.sendEmptyMessage(0);
                    statusHandler.sendEmptyMessage(4);
                    return;
                }
                // pid is the first pid AppManager finds for the picked name; startTest may throw,
                // and that ends in status 2.
                startTest(app, packageName, AppManager.getPids(packageName)[0]);
                statusHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                // Any exception, including an interrupt during a wait, ends with status 2.
                FileLogger.log("Exception 拉起被测应用时出现 " + e.getMessage(), true);
                statusHandler.sendEmptyMessage(2);
            }
        }

        /** Polls every 250 ms; an H5 wait shows its countdown (status 5) once a second. */
        private boolean waitForProcess(String processName, int polls) throws InterruptedException {
            // A first pid of -1 means the process is not running. i counts failed polls, so false
            // comes after that many of them; for example 40 polls take about 10 s.
            for (int i = 0; AppManager.getPids(processName)[0] == -1; i++) {
                if (i >= polls) {
                    return false;
                }
                // A count of 84 marks the H5 wait: retryCount follows the poll count, and status 5
                // goes out at polls 0, 4, 8 and so on, once a second.
                if (polls == 84) {
                    retryCount = i;
                    if (i % 4 == 0) {
                        statusHandler.sendEmptyMessage(5);
                    }
                }
                Thread.sleep(250);
            }
            return true;
        }
    }

    /** Records the test (selected entry, audit log, prefs, history) and starts the floating services. */
    final void startTest(WTApplication app, String packageName, int pid) throws Exception {
        LabelItem project = (LabelItem) labelSpinner.getSelectedItem();
        long localTime = System.currentTimeMillis();
        // Converts local time to server time using the last sync. With server 1,000,000 and local
        // 999,000 at the sync, and now at 1,005,000, the result is 1,006,000. With no sync stored,
        // both defaults equal now and the result is local time.
        long beginTime = app.getMonitorPrefs().getLong("svr_sync_time_generic", localTime)
                + localTime - app.getMonitorPrefs().getLong("local_sync_time_generic", localTime);
        String snapshotEntry = "";
        // A snapshot directory, named by the local start time, is made only when snapshots are
        // enabled; otherwise the empty string means none and becomes null in the record and the
        // service intent.
        if (WTApplication.isSnapshotEnabled()) {
            snapshotEntry = WTApplication.getDataRoot() + "/snapshots/" + localTime;
            new File(snapshotEntry).mkdirs();
        }
        // Package info may be null; the audit log then gets an empty version and a size of 0.
        PackageInfo packageInfo = AppManager.getPackageInfo(PackageMapper.toPackage(packageName));
        GameEngineInfo record = new GameEngineInfo();
        record.setPackageName(PackageMapper.toPackage(packageName));
        record.setAppName(selectedApp.getAppName());
        record.setStartTime(beginTime);
        record.setLaunchable(false);
        record.setDataDir(Build.MODEL);
        record.setVersion(GENERIC_TEST);
        record.setLastUsed(localTime);
        record.setFlags(project.getIndex());
        record.setVersionName(project.getName());
        record.setHidden(apmEnabled);
        record.setIconPath(snapshotEntry.equals("") ? null : snapshotEntry);
        // The selected entry is set before the audit log is written, so it stays set even when a
        // failed write throws to the caller.
        app.setSelectedEntry(record);
        WTApplication.setLogLevel(-1);

        JSONObject audit = new JSONObject();
        audit.put("user_type", app.getLoginTypeName());
        audit.put("user_name", app.getUin());
        audit.put("game_name", record.getPackageName());
        audit.put("type_test", GENERIC_TEST);
        audit.put("time_begin", beginTime);
        audit.put("gname_phone", record.getAppName());
        audit.put("app_version", packageInfo == null ? "" : packageInfo.versionName);
        // The APK file length, cast to int.
        audit.put("app_size", packageInfo == null ? 0 : (int) new File(packageInfo.applicationInfo.sourceDir).length());
        audit.put("game_pid", pid);
        audit.put("local_time", localTime);
        audit.put("snapshots_entry", snapshotEntry);
        audit.put("package_name", packageName);
        audit.put("group_id", project.getIndex());
        audit.put("group_name", project.getName());
        audit.put("is_apm_sdk", apmEnabled);
        // onResume checks for this file to offer a restore; a write failure throws to the caller.
        FileOutputStream out = openFileOutput("auditlog_generic", MODE_PRIVATE);
        try {
            out.write(audit.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        app.getPreferences().edit().putLong("start_time_generic", localTime)
                .putString("game_name_generic", record.getAppName()).apply();
        ProcessInfo history = new ProcessInfo();
        // The history pid holds the test type and the system flag holds the APM choice, which
        // onPackageSelected reads back.
        history.setPid(GENERIC_TEST);
        history.setName(packageName);
        history.setUid(project.getIndex());
        history.setRunning(app.isAutoSnapshot());
        history.setSystem(apmEnabled);
        app.saveHistory(history);

        Intent intent = new Intent(this, FloatViewService.class);
        // Sends INJECT_FLAG 1, GL_TEST true and UNITY_TEST false, the reverse of
        // CubeHomePageActivity's launch.
        intent.putExtra("INJECT_FLAG", 1);
        intent.putExtra("restart", 0);
        intent.putExtra("GL_TEST", true);
        intent.putExtra("SNAPSHOT_ENTRY", snapshotEntry.equals("") ? null : snapshotEntry);
        intent.putExtra("UNITY_TEST", false);
        intent.putExtra("is_apm_sdk", apmEnabled);
        startService(intent);
        startService(new Intent(this, FloatExitService.class));
    }

    /** Works out the app's engine from its native libraries, for the test record. */
    class EngineTypeCheckRunnable implements Runnable {
        @Override
        public void run() {
            if (selectedApp.getPackageName() == null) {
                return;
            }
            // The engine stays Other when the package info, its native library directory or the
            // directory listing is missing.
            PackageInfo packageInfo = AppManager.getPackageInfo(PackageMapper.toPackage(selectedApp.getPackageName()));
            String engine = "Other";
            String[] libs = packageInfo == null || packageInfo.applicationInfo.nativeLibraryDir == null ? null
                    : new File(packageInfo.applicationInfo.nativeLibraryDir).list();
            if (libs != null) {
                for (String lib : libs) {
                    // Any file named exactly libunity.so in that directory sets the engine.
                    if (lib.equals("libunity.so")) {
                        engine = "Unity";
                    }
                }
            }
            ((WTApplication) WTApplication.getAppContext()).getMonitorPrefs().edit()
                    .putString("last_engine_str", engine).apply();
        }
    }
}
