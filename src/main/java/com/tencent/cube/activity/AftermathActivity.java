/*
 * Runs the post-test stage of a monitoring session in a small dialog-style window. It collects the
 * monitored app's data file, snapshots, screenshots, icon and a JSON test description into one
 * folder, zips that folder and adds the run to the application's monitor log. onCreate binds the
 * views and handlers and then starts dataRunnable on a new thread. runPostProcess runs
 * restoreUnityLib, generateDataFiles and compressTestFiles in that order, and the later stages
 * learn the outcome only through the fields errorType, testRecord, resultDirPath and
 * resultZipPath. completeTest updates the log, deletes the audit log file and moves to the main
 * thread for showResultPage, which opens TestResultsActivity or shows the message that matches
 * errorType.
 */
package com.tencent.cube.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.log.CubeLog;
import com.tencent.cube.manager.AppManager;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.NetworkUtil;
import com.tencent.cube.manager.SystemManager;
import com.tencent.cube.model.AppInfo;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.util.ErrorReporter;
import com.tencent.cube.util.FileUtil;
import com.tencent.cube.util.PackageMapper;
import com.tencent.cube.util.StoragePath;
import com.tencent.cube.util.ZipUtil;
import com.tencent.wefpmonitor.R;
import com.uw.cubex.CubeXTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress state lives in two places: the ProgressBar once onCreate has bound it, and
 * pendingMax/pendingProgress before that, so the setters can be called at any point in the
 * lifecycle. Failures during processing are recorded in errorType and logged rather than thrown.
 * Most of the steps that record one then pause for one second and return, and showResultPage later
 * turns the value into the on-screen text and an optional error report.
 */
@SuppressLint("NewApi")
public class AftermathActivity extends Activity
{
    ProgressBar progressBar;
    TextView progressNumberView;
    TextView progressPercentView;
    /**
     * progressMessageView holds the title line (the zipping title at first, the failure title
     * later), while progressMsgView holds the processing text and is hidden when a failure is
     * shown.
     */
    private TextView progressMessageView;
    TextView progressMsgView;
    /**
     * Collects increments requested before progressBar is bound; incrementProgress adds to it only
     * while the bar is null.
     */
    private int pendingProgress;
    /**
     * updateHandler receives the empty message 0 from sendUpdate. stageHandler receives the
     * numeric stage codes sent by the worker steps and is also handed to ZipUtil as its progress
     * handler.
     */
    private Handler updateHandler;
    private Handler stageHandler;
    /**
     * True between onStart and onStop.
     */
    private boolean started;
    /**
     * pendingMax and initialProgress are replayed onto the bar in onCreate, but only when they are
     * greater than zero.
     */
    private int pendingMax;
    private int initialProgress;
    private boolean dataProcessed = false;
    public boolean autoFinish = false;

    String sizeFormat;
    NumberFormat percentFormat;
    TextView infoText;
    LinearLayout infoLayout;
    /**
     * Set when a screenshot folder exists but contains no files; showResultPage then shows a toast
     * and may file a report.
     */
    private boolean screenshotEmpty = false;
    /**
     * The per-run folder built by generateDataFiles. It stays null for version-1 runs and for runs
     * that stop early, and compressTestFiles zips it to the same path plus ".zip".
     */
    String resultDirPath = null;
    /**
     * Assigned only at the end of generateDataFiles' main branch. Every early return there first
     * sets errorType, so testRecord is non-null whenever errorType is still NONE.
     */
    GameEngineInfo testRecord = null;
    /**
     * Holds only a file name (folder name plus ".zip"), not a path; it is stored in the monitor
     * data list and as the record's label.
     */
    String resultZipPath = null;
    /**
     * Value of CubeXTest.cacheDataSize read when a version-1 run begins sending; it becomes the
     * bar maximum and the final progress value in refreshSentProgress.
     */
    private int cacheSize = 0;
    /**
     * Reset to NONE at the start of generateDataFiles; any other value makes compressTestFiles
     * skip straight to completeTest and makes finishDataProcessing do nothing.
     */
    private AftermathError errorType = AftermathError.NONE;
    private String errorDetail = null;
    private String gameType = "";
    /**
     * Starts as the "monitorfilename" intent extra; the non-APM path replaces it with the first
     * line of the index file. Folder naming cuts its last four characters, so it must be at least
     * four characters long.
     */
    private String monitorFileName = null;
    /**
     * Stays null unless the index file has at least one non-empty line after its first line; only
     * the non-APM path fills it.
     */
    private ArrayList<String> snapshotNames = null;
    /**
     * True only when the "recoverymode" extra equals 1; version-1 runs then skip the cache send
     * and complete at once.
     */
    private boolean recoveryMode = false;
    private PackageManager packageManager;

    /**
     * Started on a new thread as the last step of onCreate, after every view, handler and the
     * packageManager field has been assigned.
     */
    private Runnable dataRunnable = new AftermathInitRunnable(this);

    /**
     * In this class only sendFinishMessage posts to it, as an empty message.
     */
    private Handler zipHandler = new AftermathCrashHandler(this);
    private Button okButton;
    private Button cancelButton;

    /**
     * showResultPage maps each value to a failure text and, for most values, to a numeric report
     * type; NONE means success.
     */
    private enum AftermathError {
        NONE,
        NODEOBJ_ERROR,
        COMPRESS_ERROR,
        UNKONOW_ERROR,
        CP_ERROR,
        DATA_FILE_NONE,
        NO_APP_ERROR,
        EMPTY_FILE,
        RD_CTX_ERROR,
        RD_CONFIG_ERROR,
        RD_UNITY_MONITOR_ERROR,
        RD_SNAPSHOTS_ERROR,
        OPEN_FILE_ERROR,
        SAVE_TESTINFO_ERROR
    }

    /**
     * Returning true marks a touch outside the window as handled, so it never reaches the default
     * Activity handling; every other event falls through to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击窗口外部时不做处理
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void initFormats()
    {
        // Template for two float values with two decimals each, for example 1.5 and 10.0 give
        // "1.50M/10.00M".
        this.sizeFormat = "%1.2fM/%2.2fM";
        this.percentFormat = NumberFormat.getPercentInstance();
        // With no fraction digits a ratio of 0.456 is shown as "46%".
        this.percentFormat.setMaximumFractionDigits(0);
    }

    private void sendUpdate()
    {
        // Requires updateHandler to exist; onCreate creates it before the first call, and the view
        // refresh happens later on that handler's thread.
        this.updateHandler.sendEmptyMessage(0);
    }

    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        this.setContentView(R.layout.activity_aftermath);

        Intent localIntent = getIntent();
        if (localIntent != null) {
            // getStringExtra yields null when an extra is absent. test_info.txt later cuts the
            // last character from gameType, so a non-empty value is expected.
            this.gameType = localIntent.getStringExtra("game_type");
            monitorFileName = localIntent.getStringExtra("monitorfilename");
            // A missing extra defaults to 0, which leaves recoveryMode false.
            int mode = localIntent.getIntExtra("recoverymode", 0);
            if (mode == 1)
                recoveryMode = true;
        }
        screenshotEmpty = false;

        this.progressBar = ((ProgressBar)findViewById(R.id.progress));
        this.progressNumberView = ((TextView)findViewById(R.id.progress_number));
        this.progressPercentView = ((TextView)findViewById(R.id.progress_percent));

        this.progressMessageView = ((TextView)findViewById(R.id.progress_message));
        this.progressMessageView.setText(R.string.title_zipping);

        this.progressMsgView = ((TextView)findViewById(R.id.progressmsg));
        this.progressMsgView.setText(R.string.cube_processing_data);
        this.okButton = ((Button)findViewById(R.id.okbutton));
        this.cancelButton = ((Button)findViewById(R.id.cancelbutton));
        this.infoText = ((TextView)findViewById(R.id.info));
        this.infoLayout = ((LinearLayout)findViewById(R.id.showinfo));
        this.infoLayout.setVisibility(View.GONE);
        this.okButton.setOnClickListener(new AftermathClickListener(this));
        this.cancelButton.setOnClickListener(new AftermathDismissClickListener(this));
        Window window = this.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        // An empty BitmapDrawable replaces the theme's window background with one that draws
        // nothing. The layout params are read, changed and written back so that dimAmount 0.5
        // takes effect.
        window.setBackgroundDrawable(new BitmapDrawable());
        localLayoutParams.dimAmount = 0.5F;
        window.setAttributes(localLayoutParams);
        // Together with onTouchEvent this keeps the window open when the user taps outside it.
        setFinishOnTouchOutside(false);
        // Both handlers must exist before sendUpdate below and before the worker thread starts,
        // because the worker sends stage codes to stageHandler.
        this.updateHandler = new AftermathProgressHandler(this);
        this.initFormats();
        this.stageHandler = new AftermathProgressHandler2(this);
        sendUpdate();
        // progressBar is now bound, so these calls apply values stashed by earlier setter calls
        // directly to the bar. For example, setMaxProgress(5000) issued before onCreate left
        // pendingMax at 5000, which now becomes the bar maximum.
        if (this.pendingMax > 0) {
            this.setMaxProgress(this.pendingMax);
        }
        if (this.initialProgress > 0) {
            this.setProgress(this.initialProgress);
        }
        onStep(1);

        // Cached here so that the worker can load the monitored app's icon without reaching back
        // into the application object.
        packageManager = WTApplication.getAppContextHolder().getPackageManager();
        // The worker is started last so that it never sees unbound views or null handlers.
        new Thread(dataRunnable).start();
    }

    public void onStep(int paramInt)
    {
    }

    /**
     * Unlike the two setters below, this writes to progressBar without a null check, so it needs
     * onCreate to have run.
     */
    public void resetProgress()
    {
        this.progressBar.setProgress(0);
        sendUpdate();
    }

    /**
     * Before onCreate binds the bar, the value is kept in pendingMax, and onCreate applies it if
     * it is positive.
     */
    public void setMaxProgress(int paramInt)
    {
        if (this.progressBar != null) {
            this.progressBar.setMax(paramInt);
            sendUpdate();
        } else {
            this.pendingMax = paramInt;
        }
    }



    /**
     * Increments requested before the bar exists accumulate in pendingProgress.
     */
    public void incrementProgress(int paramInt)
    {
        if (this.progressBar != null) {
            this.progressBar.incrementProgressBy(paramInt);
            sendUpdate();
        } else {
            pendingProgress += paramInt;
        }
    }

    /**
     * gameType is read from the launching intent again on each start, and started is set for the
     * visible period.
     */
    protected void onStart()
    {
        super.onStart();
        Intent localIntent = this.getIntent();
        if (localIntent != null) {
            this.gameType = localIntent.getStringExtra("game_type");
        }
        this.started = true;
    }

    protected void onStop()
    {
        super.onStop();
        this.started = false;
    }

    /**
     * Acts only when the test type is 2 or 3, the application reports isReady, and the selected
     * record has version 3. It then builds a shell mv command that puts libunity_bak.so back as
     * libunity.so under the record's package lib directory, passes it to SystemManager.checkRoot,
     * and logs and prints the boolean result.
     */
    private void restoreUnityLib(){
        int testType = ((WTApplication) WTApplication.getAppContextHolder())
                .getTestType();
        if ((testType == 2 || testType == 3)
                && ((WTApplication) WTApplication.getAppContextHolder())
                .isReady()){
            FileLogger.log("恢复libunity.so", false);
            GameEngineInfo record = ((WTApplication) WTApplication.getAppContextHolder())
                    .getSelectedEntry();
            if (record != null&&record.getVersion() == 3) {
                boolean result = SystemManager.checkRoot("mv /data/data/"
                        + record.getPackageName()
                        + "/lib/libunity_bak.so /data/data/"
                        + record.getPackageName() + "/lib/libunity.so");
                FileLogger.log("恢复libunity.so结果=" + result, false);
                System.out.println(result);
            }
        }
    }

    //处理数据
    private void generateDataFiles() {
        // Builds the per-run result folder for the selected record and leaves its outcome in
        // errorType, testRecord, resultDirPath and resultZipPath. It also sends stage codes to
        // stageHandler and progress maxima along the way. Callers must run it before
        // compressTestFiles, which reads those fields.
        this.errorType = AftermathError.NONE;
        GameEngineInfo record = ((WTApplication) WTApplication.getAppContextHolder())
                .getSelectedEntry();
        // Version-4 records use the "_generic" preference keys and other versions use the plain
        // keys; a stored start time of 0 leaves the record's start time unchanged.
        if(record.getVersion()==4)
        {
            long time = ((WTApplication) WTApplication.getAppContextHolder())
                    .getMonitorPrefs().getLong("start_time_generic", 0);
            if (time != 0) {
                long serverTime = ((WTApplication) WTApplication.getAppContextHolder())
                        .getMonitorPrefs().getLong("svr_sync_time_generic", 0);
                long localTime = ((WTApplication) WTApplication.getAppContextHolder())
                        .getMonitorPrefs().getLong("local_sync_time_generic", 0);
                // Converts the local start time to server time by adding the offset since the last
                // sync. For example, svr_sync 1,000,000, local_sync 400,000 and start 450,000 give
                // 1,000,000 + 50,000 = 1,050,000.
                long startTime = serverTime+(time-localTime);
                record.setStartTime(startTime);
            }
        }else {
            long time = ((WTApplication) WTApplication.getAppContextHolder())
                    .getMonitorPrefs().getLong("start_time", 0);
            if (time != 0) {
                long serverTime = ((WTApplication) WTApplication.getAppContextHolder())
                        .getMonitorPrefs().getLong("svr_sync_time", 0);
                long localTime = ((WTApplication) WTApplication.getAppContextHolder())
                        .getMonitorPrefs().getLong("local_sync_time", 0);
                long startTime = serverTime+(time-localTime);
                record.setStartTime(startTime);
            }
        }
        boolean isRoot;

        // An empty package name skips all processing and ends in NODEOBJ_ERROR at the bottom.
        if (!record.getPackageName().equals("")) {
            record.setEndTime(System.currentTimeMillis());
            // isRoot takes the isAutoSnapshot value. It selects the data directory below and
            // whether the root-shell fallback for the index file is tried.
            isRoot = (((WTApplication) WTApplication.getAppContextHolder())
                    .isAutoSnapshot());
            // Root of the per-user monitordata tree; each run gets its own subfolder under it.
            String path = WTApplication.getDataRoot() + "/unitycube/" + ((WTApplication) WTApplication.getAppContextHolder())
                        .getUin() + "/monitordata/";
            stageHandler.sendEmptyMessage(100003);
            // Records with a version other than 1 get the full data-file pipeline; version-1
            // records only have their screenshot folder packed (see the else branch).
            if (record.getVersion() != 1) {
                String path1 = "";
                File file;
                FileInputStream unityfileinputstream;
                String srcpath;
                // In APM mode the data file is fixed at cubedata/apmdata.txt on external storage.
                // monitorFileName keeps its intent value here, and the folder naming below depends
                // on it.
                if (((WTApplication) WTApplication.getAppContextHolder())
                                .isApmSdkEnabled()) {
                    srcpath = StoragePath.getSdcardPath() + "/cubedata/apmdata.txt";
                    file = new File(srcpath);
                    if (!file.exists()) {
                        this.errorType = AftermathError.DATA_FILE_NONE;
                        FileLogger.log("apmdata.txt数据文件不存在", true);
                        return;
                    }
                    try {
                        unityfileinputstream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        unityfileinputstream = null;
                        FileLogger.log("FileNotFoundException 读取apm数据时出现 " + e.getMessage(), true);
                    }

                } else {
                    // Any leftover "testend" marker in the package's cubedata folder is removed
                    // before reading.
                    String endpath = StoragePath.getSdcardPath()
                            + "/cubedata/" + record.getPackageName()
                            + "/testend";
                    File endfile = new File(endpath);
                    if (endfile.exists())
                        endfile.delete();
                    try {
                        FileLogger
                                .log("根据包名创建Context 函数为createPackageContext 包名为"
                                        + record.getPackageName(), false);
                        // The index and data files are read from the package's private files
                        // directory (via PackageMapper) when isRoot is true, otherwise from
                        // cubedata/<package>/ on external storage.
                        if(isRoot){
                            path1 = "/data/data/"+ PackageMapper.toPackage(record.getPackageName())+"/files/";
                        }else{
                            path1 = StoragePath.getSdcardPath()
                                    + "/cubedata/" + record.getPackageName() + "/";
                        }
                        FileLogger.log("获得数据文件路径为"
                               + path1, false);
                        // The index file lists the data file name on its first line and snapshot
                        // file names on later lines.
                        File filetxt = new File(path1
                                + "unitycube_files.txt");
                        boolean getfilenamefromsp = false;
                        String unitydatafilename = null;
                        if(!filetxt.exists()) {
                            // Fallback for API 24 and later with isRoot: cat the index through the
                            // root shell. On success only its first line is used, that data file
                            // is moved into the app's own files directory, and path1 is pointed
                            // there. No snapshot names are collected in this case.
                            if (Build.VERSION.SDK_INT >= 24 && isRoot) {
                                Pair<Boolean, String> returnvalue = SystemManager.execRootCommand("cat "+path1
                                        + "unitycube_files.txt","\n");
                                if(returnvalue.first&&returnvalue.second!=null&&!returnvalue.second.equals("")) {
                                    unitydatafilename = returnvalue.second;
                                    if(unitydatafilename.contains("\n")){
                                        // Keeps only the first line: output "run.dat\nsnap1.mem"
                                        // yields "run.dat".
                                        unitydatafilename = unitydatafilename.substring(0,unitydatafilename.indexOf("\n"));
                                    }
                                    // shellQuote protects the source path when it is spliced into
                                    // the shell command line.
                                    SystemManager.execRootCommand("mv " + shellQuote(path1 + unitydatafilename) + " " + WTApplication.getDataRoot() + "/files/","\n");
                                    getfilenamefromsp = true;
                                    path1 = WTApplication.getDataRoot() + "/files/";
                                }

                            }
                            // Reached when the index is absent and the root fallback was not
                            // possible or returned nothing.
                            if(unitydatafilename == null) {
                                this.errorType = AftermathError.DATA_FILE_NONE;
                                FileLogger.log("unitycube_files.txt数据文件不存在", true);
                                Thread.sleep(1000);
                                return;
                            }
                        }

                        FileInputStream unitycube_files = null;
                        BufferedReader reader = null;
                        if(!getfilenamefromsp) {

                            unitycube_files = new FileInputStream(
                                    filetxt);
                            reader = new BufferedReader(
                                    new InputStreamReader(unitycube_files));
                            // The first line becomes monitorFileName, and each later non-empty
                            // line is added to snapshotNames. For example,
                            // "run.dat\nsnap1.mem\n\nsnap2.mem" gives run.dat plus [snap1.mem,
                            // snap2.mem].
                            String temp = unitydatafilename = reader.readLine();
                            monitorFileName = unitydatafilename;
                            FileLogger.log("读取到的数据文件为" + monitorFileName, false);
                            while (temp != null) {
                                temp = reader.readLine();
                                if (this.snapshotNames == null
                                        && temp != null && !temp.isEmpty()) {

                                    this.snapshotNames = new ArrayList<>();

                                }
                                if (temp != null && !temp.isEmpty())
                                    snapshotNames.add(temp);
                            }
                            reader.close();
                            unitycube_files.close();
                        }else{
                            monitorFileName = unitydatafilename;
                        }

                        // When the name came from the root fallback, File.exists() had reported
                        // the index as absent, so it is also removed through the root shell.
                        if(!getfilenamefromsp) {
                            filetxt.delete();
                        }else{
                            SystemManager.execRootCommand("rm "+filetxt.getPath(),"\n");
                        }
                        // Also catches an index file whose first readLine returned null.
                        if (monitorFileName == null)
                        {
                            this.errorType = AftermathError.DATA_FILE_NONE;
                            FileLogger.log("unitycube_files.txt中数据文件名为null", true);
                            Thread.sleep(1000);
                            return;
                        }
                        // The data file is opened from path1, which after the root fallback is the
                        // app's own files directory.
                        file = new File(path1
                                + monitorFileName);
                        unityfileinputstream = new FileInputStream(file);
                        filetxt.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.errorType = AftermathError.OPEN_FILE_ERROR;
                        FileLogger.log("Exception 读取unitycube_files.txt时出现 " + e.getMessage(), true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        return;
                    }

                }

                // Uses the last four digits of the current time, 0 to 9999, to tell apart runs
                // that share a data file name.
                String exttime = String.valueOf(System.currentTimeMillis() % 10000);
                // Drops a four-character suffix. For example, monitorFileName "run.dat" with
                // exttime "1234" gives the folder ".../monitordata/run1234" and the zip name
                // "run1234".
                String temp = monitorFileName.substring(0,
                            monitorFileName.length() - 4);
                String dirPath = path + temp + exttime;
                String zipName = temp + exttime;
                File newpath = new File(dirPath);
                newpath.mkdirs();
                FileLogger.log("创建文件夹" + dirPath, false);
                // An empty source file ends the run with EMPTY_FILE before anything is copied; the
                // open stream is closed first.
                if (file.length() == 0) {
                    this.errorType = AftermathError.EMPTY_FILE;
                    FileLogger.log("拷贝前的"+monitorFileName+"文件大小为0", true);
                    if (unityfileinputstream != null) {
                        try {
                            unityfileinputstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    sendFinishMessage(record);
                    try {
                        Thread.sleep(1000);
                        return;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }
                // Moves the file's modification time onto the same scale as the record's start
                // time, and never lets the end time fall before the start time. For example, start
                // 1,050,000, lastUsed 400,000 and lastModified 460,000 give an end time of
                // 1,110,000.
                long lastModified = file.lastModified();
                if(lastModified!=-1){
                    long ttlast = record.getStartTime()+(lastModified-record.getLastUsed());
                    if(ttlast<record.getStartTime()){
                        record.setEndTime(record.getStartTime());
                    }else {
                        record.setEndTime(ttlast);
                    }
                }
                FileLogger.log("拷贝数据文件" + monitorFileName + "到"+dirPath+"/data.txt", false);
                // The copy becomes data.txt inside the run folder; later steps append extra
                // sections to this copy, not to the source.
                boolean run = FileUtil.copyFile(unityfileinputstream, dirPath + "/data.txt");
                stageHandler.sendEmptyMessage(100004);
                if (!run) {
                    this.errorType = AftermathError.CP_ERROR;
                    FileLogger.log("拷贝数据文件失败", true);
                    try {
                        Thread.sleep(1000);
                        return;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }

                // The source data file is deleted only after a successful copy.
                if (file != null&&file.exists())
                    file.delete();
                String userPath=WTApplication.getAppContextHolder().getFilesDir()
                        .getAbsolutePath();
                // For version-4 records, sampling.txt from the app's files directory is appended
                // to data.txt and then deleted.
                if (record.getVersion() == 4) {
                    File cpu_mem_info_file = new File(userPath
                            + "/sampling.txt");
                    if (cpu_mem_info_file.exists()){
                        FileUtil.appendToFile(userPath
                                + "/sampling.txt", dirPath + "/data.txt", true);
                        cpu_mem_info_file.delete();
                    }

                }
                int uselibunity = ((WTApplication) WTApplication.getAppContextHolder()).getTestType();
                // For test types 2 and 3 nothing is appended here; for every other type,
                // hardwareinfo.txt is appended to data.txt and deleted.
                if (uselibunity == 2 || uselibunity == 3) {

                } else {
                    File hardwareinfo = new File(userPath + "/hardwareinfo.txt");
                    if (hardwareinfo.exists()) {
                        FileUtil.appendToFile(userPath + "/hardwareinfo.txt", dirPath + "/data.txt", true);
                        hardwareinfo.delete();
                    }
                }
                stageHandler.sendEmptyMessage(100007);
                // Snapshots are packed only outside APM mode and only when the index listed any.
                if (!((WTApplication) WTApplication.getAppContextHolder())
                        .isApmSdkEnabled()&&this.snapshotNames!=null) {
                    FileLogger.log("拷贝快照文件", false);
                    String temo_name;
                    FileInputStream memoryfileinputstream = null;
                    File temp_file;
                    // The summed snapshot sizes become the bar maximum that ZipUtil reports
                    // against. The sum is cast to int, so totals above Integer.MAX_VALUE bytes
                    // wrap.
                    long totalSpace = 0;
                    for (String name : snapshotNames) {
                        temp_file = new File(path1 + name);
                        totalSpace+=temp_file.length();
                    }
                    setMaxProgress((int)totalSpace);
                    for (String name : snapshotNames) {
                        temp_file = new File(path1 + name);
                        // Each snapshot gets its own zip named after it without its last four
                        // characters. For example, "snap1.mem" becomes "<run folder>/snap1.zip".
                        temo_name = dirPath +"/"+name;

                        temo_name = temo_name
                                .substring(0, temo_name.length() - 4);
                        try {
                            memoryfileinputstream = new FileInputStream(path1
                                    + name);
                            temp_file = new File(path1 + name);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            this.errorType = AftermathError.RD_SNAPSHOTS_ERROR;
                            FileLogger.log("FileNotFoundException 拷贝快照文件时"+name+"出现"+ e.getMessage(), true);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            return;
                        }
                        try {
                            // ZipUtil receives stageHandler so that it can report compression
                            // progress; an exception stores its message in errorDetail for the
                            // failure report.
                            ZipUtil.zipStream(memoryfileinputstream,
                                    name,
                                    temo_name + ".zip", stageHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.errorDetail = e.getMessage();
                            this.errorType = AftermathError.COMPRESS_ERROR;
                            FileLogger.log("Exception 压缩快照文件"+name+"时出现" +e.getMessage(), true);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            return;
                        }

                        // The original snapshot is removed only after its zip has been written.
                        if (temp_file != null&&temp_file.exists())
                            temp_file.delete();
                        temp_file = null;
                    }
                    stageHandler.sendEmptyMessage(100008);
                }
                // data.txt is checked again after the appends, so an empty copy still ends in
                // EMPTY_FILE.
                File unitydatafile = new File(dirPath
                        + "/data.txt");
                if (unitydatafile.length() == 0)
                {
                    this.errorType = AftermathError.EMPTY_FILE;
                    FileLogger.log("拷贝后的"+dirPath + "/data.txt"+"文件大小为0", true);
                    sendFinishMessage(record);
                    try {
                        Thread.sleep(1000);
                        return;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }
                if(run) {

                    AppInfo report = null;


                    // The view mode decides which cached AppInfo describes the monitored app;
                    // without one the run cannot fill test_info and ends in NO_APP_ERROR.
                    if (((WTApplication) WTApplication.getAppContext()).getViewMode() == WTApplication.ViewMode.UNITY_VIEW) {
                        report = ((WTApplication) WTApplication
                                .getAppContextHolder()).getReportCache();
                    } else {
                        report = ((WTApplication) WTApplication
                                .getAppContextHolder()).getMonitorCache();
                    }

                    if (report == null) {
                        this.errorType = AftermathError.NO_APP_ERROR;
                        FileLogger.log("当前app保存的被测应用信息为null，无法继续生成数据文件", true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // The app's public source file is used only for the app_size field, as its
                    // byte length.
                    String appsource = report.getApplicationInfo().publicSourceDir;
                    File file1 = new File(appsource);

                    FileLogger.log("保存被测应用图标", false);
                    FileOutputStream iconOut = null;
                    StringBuffer iconfos = new StringBuffer();
                    // The icon is saved as <package>.png in the run folder. Failures here are
                    // logged but do not set errorType, so the run continues without the icon.
                    iconfos.append(dirPath).append("/").append(record.getPackageName()).append(".png");
                    try {
                        try {
                            iconOut = new FileOutputStream(iconfos.toString(), false);
                            // Bitmap.compress ignores the quality argument for PNG output.
                            toBitmap(report.getApplicationInfo().loadIcon(packageManager)).compress(Bitmap.CompressFormat.PNG, 50, iconOut);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FileLogger.log("Exception 保存被测应用图标时出现 "+e.getMessage(), true);
                        }
                    } finally {
                        if(iconOut!=null) {
                            try {
                                iconOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                FileLogger.log("IOException 关闭appiconfos时出现 "+e.getMessage(), true);
                            }
                        }
                    }

                    // screenshots_num ends up as 0 when screenshots were not packed, -1 when the
                    // folder existed but was empty, or the number of files found.
                    int allsize = 0;
                    String screenshotPath = record.getIconPath();
                    // Screenshots are skipped for test types 2 and 3, when the record has no
                    // screenshot path, or when snapshots are disabled.
                    if(uselibunity == 2 || uselibunity == 3 || screenshotPath == null||
                            screenshotPath.equals("") || !WTApplication.isSnapshotEnabled()){

                    }else {
                        FileLogger.log("压缩截图文件夹", false);
                        try {
                            // The folder is zipped next to itself, its files and the folder are
                            // deleted, and the zip is moved into the run folder as
                            // screenshots.zip. A zip failure is only logged.
                            ZipUtil.zipFile(
                                    screenshotPath,
                                    screenshotPath + ".zip", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FileLogger.log("Exception 压缩截图文件夹时出现 "+e.getMessage(), true);
                        }
                        File dir = new File(screenshotPath);
                        if (dir.exists()) {
                            File[] files = dir.listFiles();
                            if (files.length == 0) {
                                screenshotEmpty = true;
                                allsize = -1;
                                FileLogger.log("截图文件夹内图片数量为0", true);
                            } else {
                                allsize = files.length;
                            }
                            if (files.length > 0) {
                                for (File shotFile : files) {
                                    shotFile.delete();
                                }
                            }
                            dir.delete();
                        }
                        FileUtil.moveFile(screenshotPath + ".zip", dirPath + "/screenshots.zip");
                    }
                    FileLogger.log("保存test_info.txt", false);
                    // 生成test_info.txt
                    JSONObject jobject = new JSONObject();
                    // Any JSONException from here on, including a key missing from the config
                    // object, ends the run with SAVE_TESTINFO_ERROR.
                    try {
                        String ip = NetworkUtil.getPublicIp();
                        jobject.put("user_type",
                                ((WTApplication) WTApplication
                                        .getAppContextHolder())
                                        .getLoginTypeName());
                        jobject.put("user_name",
                                ((WTApplication) WTApplication
                                        .getAppContextHolder()).getUin());
                        jobject.put("game_name", record.getPackageName());
                        // With isAutoSnapshot on, versions 3, 2 and 4 each map to their own
                        // type_test value and any other version writes none; with it off,
                        // type_test is always the noroot value.
                        if (((WTApplication) WTApplication
                                .getAppContextHolder()).isAutoSnapshot()) {
                            if(record.getVersion()==3){
                                jobject.put("type_test","resource");
                            }
                            if(record.getVersion()==2){
                                jobject.put("type_test","mono_memory");
                            }
                            if(record.getVersion()==4){
                                jobject.put("type_test","performance_common_root");
                            }
                        }else{
                            jobject.put("type_test","performance_common_noroot");
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        jobject.put(
                                "root",
                                ((WTApplication) WTApplication
                                        .getAppContextHolder()).isAutoSnapshot() == true ? 1
                                        : 0);

                        // Both begin and end times are formatted as wall-clock text in GMT+08:00,
                        // whatever the device's time zone is.
                        TimeZone timezone = TimeZone.getTimeZone("GMT+08:00");
                        if (timezone != null)
                            simpleDateFormat.setTimeZone(timezone);


                        jobject.put("time_begin",
                                simpleDateFormat.format(new Date(record.getStartTime())));
                        jobject.put("time_end", simpleDateFormat.format(new Date(
                                record.getEndTime())));
                        jobject.put("info_remark", "00");
                        jobject.put("gname_phone",record.getAppName());
                        // Drops the final character of gameType, so a five-character value
                        // contributes its first four; a non-empty gameType is required here.
                        jobject.put(
                                "game_type",
                                gameType.substring(0,
                                        gameType.length() - 1));
                        // app_version is "path(category)" from the AppInfo, or an empty string
                        // when the path is null.
                        jobject.put("app_version", report.getPath() == null ? ""
                                : report.getPath() + "("
                                        + report.getCategory() + ")");
                        jobject.put("app_size",
                                file1 != null ? file1.length() : 0);
                        // If the application has no version name stored, the installed package's
                        // versionName is used; if that is also missing, null is written.
                        String version = WTApplication.getVersionName();
                        if(version == null){
                            PackageInfo packageInfo = AppManager
                                    .getPackageInfo("com.tencent.wefpmonitor");
                            if (packageInfo != null)
                                version = packageInfo.versionName;
                        }
                        jobject.put("cube_version", version);

                        jobject.put("screenshots_num", allsize);

                        // manu, model, version, cpucore, mem, resolution, cpufreq and internalMem
                        // must all be present in the config object, because the typed getters
                        // throw on a missing key.
                        JSONObject systeminfo = ((WTApplication) WTApplication
                                .getAppContextHolder()).getCubeConfig();
                        jobject.put("manu", systeminfo.getString("manu"));
                        jobject.put("model", systeminfo.getString("model"));
                        jobject.put("version", systeminfo.getString("version"));
                        jobject.put("cpucore", systeminfo.getInt("cpucore"));
                        jobject.put("mem", systeminfo.getDouble("mem"));
                        jobject.put("resolution",
                                systeminfo.getString("resolution"));
                        jobject.put("cpufreq", systeminfo.getDouble("cpufreq"));
                        jobject.put("internalMem", systeminfo.getInt("internalMem"));
                        String engine_type;
                        // An empty engine type falls back to the last stored engine string, and
                        // "Checking" is written if that is empty too.
                        if((engine_type = record.getEngineType()).equals("")){
                            engine_type = ((WTApplication) WTApplication
                                    .getAppContextHolder()).getMonitorPrefs().getString("last_engine_str","");
                        }
                        jobject.put("engine",engine_type.equals("")?"Checking":engine_type);
                        jobject.put("is_apm_sdk",((WTApplication) WTApplication
                                .getAppContextHolder()).isApmSdkEnabled());

                        jobject.put("ip",ip);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        this.errorType = AftermathError.SAVE_TESTINFO_ERROR;
                        FileLogger.log("JSONException 保存test_info.txt时出现 "+e1.getMessage(), true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    String testinfo = jobject.toString();

                    FileOutputStream fos = null;
                    OutputStreamWriter out = null;
                    StringBuffer testInfoPath = new StringBuffer();
                    testInfoPath.append(dirPath).append("/").append("test_info.txt");
                    // test_info.txt is written as UTF-8 JSON; an I/O failure ends the run with
                    // SAVE_TESTINFO_ERROR.
                    try {
                        fos = new FileOutputStream(testInfoPath.toString(),
                                false);
                        out = new OutputStreamWriter(fos,
                                "UTF-8");
                        out.write(testinfo);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.errorType = AftermathError.SAVE_TESTINFO_ERROR;
                        FileLogger.log("IOException 保存test_info.txt时出现 "+e.getMessage(), true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        return;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The bar maximum becomes the summed size of the files directly inside the run
                    // folder, which is what compressTestFiles then zips. For example, a
                    // 3,000,000-byte data.txt plus a 200,000-byte screenshots.zip gives 3,200,000.
                    setMaxProgress((int)computeDirSize(dirPath));
                    // These are set only after every step above has succeeded, so
                    // compressTestFiles and finishDataProcessing see them only for a complete
                    // folder.
                    resultDirPath = dirPath;
                    resultZipPath = zipName + ".zip";
                    record.setLabel(resultZipPath);
                }
            } else {
                // Version-1 records only have their screenshot folder packed. This happens under
                // the same enable checks as above, minus the test-type condition.
                String screenshotPath = record.getIconPath();
                if (screenshotPath == null||
                        screenshotPath.equals("") || !WTApplication.isSnapshotEnabled()) {
                } else {
                    FileLogger.log("压缩截图文件夹", false);
                    try {
                        ZipUtil.zipFile(
                                screenshotPath,
                                screenshotPath + ".zip", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileLogger.log("Exception 压缩截图文件夹时出现 "+e.getMessage(), true);
                    }
                    File dir = new File(screenshotPath);
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        if (files.length == 0) {
                            this.screenshotEmpty = true;
                            FileLogger.log("截图文件夹内图片数量为0", true);
                        }
                        if (files.length > 0) {
                            for (File file : files) {
                                file.delete();
                            }
                        }
                        dir.delete();
                    }
                    // The screenshot zip is zipped again under its parent folder's name. For
                    // example, "/x/run/shots" gives "/x/run/shots.zip" and then "/x/run.zip",
                    // which becomes the record's icon path.
                    String newpath = screenshotPath.substring(0, screenshotPath.lastIndexOf("/"));
                    FileLogger.log("new path="+newpath, false);
                    try {
                        ZipUtil.zipFile(
                                screenshotPath + ".zip",
                                newpath+".zip", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileLogger.log("Exception 压缩截图文件夹时出现 "+e.getMessage(), true);
                    }
                    record.setIconPath(newpath + ".zip");
                    ((WTApplication) WTApplication.getAppContext()).setSelectedEntry(record);
                }
            }

            // Reached without an error on both branches, which is what lets compressTestFiles read
            // testRecord safely once errorType is NONE.
            testRecord = record;
        } else {
            this.errorType = AftermathError.NODEOBJ_ERROR;
            FileLogger.log("当前app保存的被测应用信息为null", true);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). For example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size, clamped to at least 1x1 because drawables without an
     * intrinsic size report -1.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Acts only for version-1 records while the application has a current package. It shifts the
     * application's start time by the time since its end time and posts to zipHandler if the
     * result is under 3000 ms past the record's start. For example, 10,000 + (51,000 - 50,000) =
     * 11,000 against a record start of 9,000 gives 2,000, so a message is sent.
     */
    private void sendFinishMessage(GameEngineInfo record){
        if(record.getVersion() == 1&&
                ((WTApplication) WTApplication.getAppContextHolder())
                        .getCurrentPackage()!= null) {
            long starttime = WTApplication.getStartTime()+(System.currentTimeMillis()-WTApplication.getEndTime());
            if ((starttime-record.getStartTime()) < 3000) {
                Message msg = zipHandler.obtainMessage();
                zipHandler.sendMessage(msg);
            }
        }
    }

    boolean paused = false;
    boolean sendDone = false;
    int sentDataSize = 0;
    int retryCount = 0;
    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main looper, and runnables posted to it from the worker run on the main thread.
     */
    Handler delayHandler = new Handler();
    int elapsed = 0;

    /**
     * Moves the bar to the amount CubeXTest reports as sent. Once that equals the current cache
     * size, it sets the bar to the cacheSize captured at the start and flags sendDone. A sent size
     * of 0 leaves the bar unchanged unless it also matches the cache size.
     */
    final void refreshSentProgress() {
        this.sentDataSize = CubeXTest.sendedCacheDataSize();
        System.out.println("sendedDataSize=" + this.sentDataSize);
        if (this.sentDataSize > 0) {
            this.progressBar.setProgress(this.sentDataSize);
            sendUpdate();
        }
        if (this.sentDataSize == CubeXTest.cacheDataSize()) {
            this.progressBar.setProgress(this.cacheSize);
            sendUpdate();
            this.sendDone = true;
        }
    }

    /**
     * Posted to delayHandler one second after a version-1 cache send begins.
     */
    private Runnable delayedRunnable = new AftermathPollTask(this);

    /**
     * finishDataProcessing and deleteAuditLogFile run on the calling thread; showResultPage is
     * moved to the UI thread because it changes views and starts an activity.
     */
    private void completeTest() {
        finishDataProcessing(resultDirPath, testRecord, resultZipPath);
        deleteAuditLogFile();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResultPage();
            }
        });
    }

    /**
     * Chooses how the run ends. Errors go straight to completeTest. Version-1 runs send cached
     * data unless in recovery mode. All other runs zip the result folder with handler as the
     * progress receiver.
     */
    private void compressTestFiles(String path, Handler handler)
    {
        // Checked first because testRecord is still null when generateDataFiles stopped early.
        if (this.errorType != AftermathError.NONE) {
            completeTest();
        } else if (this.testRecord.getVersion()==1) {

            if (!recoveryMode) {

                // A cache size of 0 completes at once; otherwise the bar is sized to the cache,
                // reset, and a stop task is started on its own thread while delayedRunnable takes
                // over progress.
                this.cacheSize = CubeXTest.cacheDataSize();
                stageHandler.sendEmptyMessage(200001);
                if (cacheSize > 0) {
                    CubeLog.debug("cache size > 0");
                    setMaxProgress(cacheSize);
                    this.resetProgress();
                }
                new Thread(new AftermathStopTask(this)).start();
                if (cacheSize > 0) {
                    System.out.println("########");
                    delayHandler.postDelayed(delayedRunnable, 1000);
                } else {
                    completeTest();
                }
                System.out.println("over!!!");
            } else {
                completeTest();
            }
        } else {
            FileLogger.log("压缩文件" + path, false);
            stageHandler.sendEmptyMessage(100001);
            try{
                // Writes path + ".zip" beside the folder, the name that finishDataProcessing
                // records as resultZipPath.
                ZipUtil.zipFile(path,
                        path + ".zip", handler);
            }catch (Exception e){
                // The toast is posted to the UI thread; after it, errorDetail and COMPRESS_ERROR
                // are set, and completeTest still runs so that the failure page appears.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WTApplication.getAppContextHolder(),"压缩失败",Toast.LENGTH_LONG).show();
                    }
                });
                this.errorDetail = e.getMessage();

                e.printStackTrace();
                this.errorType = AftermathError.COMPRESS_ERROR;
                FileLogger.log("Exception 压缩文件"+path+"时出现 "+e.getMessage(), true);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                completeTest();
                return;
            }
            FileLogger.log("压缩文件结束", false);
            completeTest();
        }
    }


    /**
     * Does nothing unless errorType is NONE. Otherwise it reloads the monitor log, updates it and
     * saves it back, so the record is added to the freshly loaded lists.
     */
    final void finishDataProcessing(String dirPath, GameEngineInfo record,
                                    String zipName) {
        if (this.errorType != AftermathError.NONE)
            return;
        ((WTApplication) WTApplication.getAppContextHolder()).loadMonitorLog();

        // Version-1 records are marked launchable and labelled with the current time in
        // milliseconds; there is no folder to remove for them.
        if (this.testRecord.getVersion()==1) {
            this.testRecord.setLaunchable(true);
            this.testRecord.setLabel("" + System.currentTimeMillis());
        } else {
            FileLogger.log("更新Cube测试记录", false);
            // Only the direct children of the run folder are deleted, so the folder itself goes
            // away only if none of them is a non-empty directory. The zip beside it is kept and
            // its name is recorded.
            File file = new File(dirPath);
            File[] files = file.listFiles();
            if (files != null) {
                for (File temp : files) {
                    if (temp.exists())
                        temp.delete();
                }
            }
            file.delete();
            ((WTApplication) WTApplication.getAppContextHolder())
                    .getMonitorDataFiles().add(zipName);
        }
        ((WTApplication) WTApplication.getAppContextHolder())
                .getMonitorEntries().add(record);

        ((WTApplication) WTApplication.getAppContextHolder())
                .saveMonitorLog();
        FileLogger.log("数据处理成功结束", false);
    }

    /**
     * Sums the lengths of the direct children only, without recursing; it returns 0 when the path
     * is not a readable directory.
     */
    private long computeDirSize(String path) {

        long size = 0;
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File file0 : files) {
                size += file0.length();
            }
        }
        return size;
    }

    /**
     * The selected entry's version picks the file: "auditlog_generic" for version 4, "auditlog"
     * otherwise.
     */
    final void deleteAuditLogFile() {
        if(((WTApplication)WTApplication.getAppContextHolder()).getSelectedEntry().getVersion()==4){
            FileLogger.log("删除auditlog_generic文件", false);
            File temp = WTApplication.getAppContextHolder()
                    .getFileStreamPath("auditlog_generic");
            if (temp != null&&temp.exists())
                temp.delete();
        }else {
            FileLogger.log("删除auditlog文件", false);
            File temp = WTApplication.getAppContextHolder()
                    .getFileStreamPath("auditlog");
            if (temp != null&&temp.exists())
                temp.delete();
        }
    }

    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK. Other keys return false without calling super, so this
     * activity never passes them to the default key handling.
     */
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // 处理期间拦截返回键
        return (paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0);
    }


    /**
     * The order matters: compressTestFiles reads the errorType, testRecord and resultDirPath that
     * generateDataFiles leaves behind.
     */
    final void runPostProcess() {
        restoreUnityLib();
        generateDataFiles();
        compressTestFiles(resultDirPath, stageHandler);
    }

    /**
     * Must run on the UI thread. Success opens TestResultsActivity and finishes this activity;
     * failure keeps the window open with the OK button and a message chosen from errorType.
     */
    final void showResultPage() {
        if (this.errorType == AftermathError.NONE)
        {
            FileLogger.log("数据处理成功结束", false);
            if(this.screenshotEmpty){
                FileLogger.log("上传截图失败的错误信息", false);
                Toast.makeText(WTApplication.getAppContext(),
                        "截图失败", Toast.LENGTH_LONG).show();
                SharedPreferences prefs = ((WTApplication) WTApplication.getAppContext()).getSettingsPrefs();

                // The first empty-screenshot result only clears the "error_snapshots" preference.
                // Later ones file a FAIL_TO_SNAPSHOT report, but only when the selected entry is a
                // system app.
                if(prefs.getBoolean("error_snapshots", true)) {
                    prefs.edit()
                            .putBoolean("error_snapshots", false).apply();
                }
                else {
                    boolean systemApp = ((WTApplication) WTApplication
                            .getAppContextHolder()).getSelectedEntry()
                            .isSystemApp();
                    if (systemApp) {
                    AppInfo report = null;
                    if (((WTApplication) WTApplication.getAppContext()).getViewMode()
                            == WTApplication.ViewMode.UNITY_VIEW) {
                        report = ((WTApplication) WTApplication
                                .getAppContextHolder()).getReportCache();
                    } else {
                        report = ((WTApplication) WTApplication
                                .getAppContextHolder()).getMonitorCache();
                    }
                    String name = "";
                    if(null!=report)
                        name = report.getPath() +"-"+ report.getCategory();
                    ErrorReporter.reportError(ErrorReporter.ErrorCode.FAIL_TO_SNAPSHOT, "截图失败 ");
                    }
                }
            }

            // FLAG_ACTIVITY_NEW_TASK and the "unexpectStop" extra are set on the results intent
            // before this activity finishes.
            Intent intent = new Intent(this, TestResultsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("unexpectStop", true);
            startActivity(intent);
            this.finish();
        }
        else
        {
            // Switches the dialog to its failure layout: the progress widgets and processing text
            // are hidden and the percent view carries the error text.
            this.okButton.setVisibility(View.VISIBLE);
            progressMsgView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressNumberView.setVisibility(View.GONE);
            progressMessageView.setText("测试失败");
            progressPercentView.setTextSize(16.0f);
            // type stays -1 for NO_APP_ERROR and NODEOBJ_ERROR, so those two cases show their text
            // but send no report.
            int type = -1;
            String errorMessage = null;
            if (this.errorType == AftermathError.CP_ERROR) {
                progressPercentView.setText("拷贝文件发生错误");
                type = 13;
                errorMessage = "拷贝文件发生错误";
            }  else if (this.errorType == AftermathError.SAVE_TESTINFO_ERROR) {
                progressPercentView.setText("保存测试信息失败");
                type = 20;
                errorMessage = "保存测试信息失败";
            } else if (this.errorType == AftermathError.OPEN_FILE_ERROR) {
                progressPercentView.setText("打开数据文件失败");
                type = 19;
                errorMessage = "打开数据文件失败";
            } else if (this.errorType == AftermathError.EMPTY_FILE) {
                progressPercentView.setText("测试失败，生成的数据文件为空");
                type = 11;
                errorMessage = "测试失败，生成的数据文件为空";
            } else if (this.errorType == AftermathError.DATA_FILE_NONE){
                progressPercentView.setText("没有数据文件");
                type = 11;
                errorMessage = "没有数据文件";
            } else if (this.errorType == AftermathError.NO_APP_ERROR){
                progressPercentView.setText("游戏不存在或已卸载");
                errorMessage = "游戏不存在或已卸载";
            } else if (this.errorType == AftermathError.COMPRESS_ERROR) {
                progressPercentView.setText("压缩文件错误");
                type = 14;
                errorMessage = "压缩文件错误";
            } else if (this.errorType == AftermathError.RD_CTX_ERROR) {
                progressPercentView.setText("读取游戏环境失败");
                errorMessage = "读取游戏环境失败";
                type = 8;
            } else if (this.errorType == AftermathError.RD_CONFIG_ERROR) {
                progressPercentView.setText("读取配置文件失败");
                type = 9;
                errorMessage = "读取配置文件失败";
            } else if (this.errorType == AftermathError.RD_UNITY_MONITOR_ERROR) {
                progressPercentView.setText("监控文件获取失败");
                type = 12;
                errorMessage = "监控文件获取失败";
            } else if (this.errorType == AftermathError.RD_SNAPSHOTS_ERROR) {
                progressPercentView.setText("快照文件获取失败");
                type = 10;
                errorMessage = "快照文件获取失败";
            } else if (this.errorType == AftermathError.NODEOBJ_ERROR) {
                progressPercentView.setText("游戏运行对象获取失败");
                errorMessage = "游戏运行对象获取失败";
            } else {
                progressPercentView.setText("未知错误");
                type = 16;
                errorMessage = "未知错误";
            }
            // A report, made of the error text followed by errorDetail, is sent only for a typed
            // error and only when the selected entry is a system app.
            if(type != -1){
                boolean systemApp = ((WTApplication) WTApplication
                        .getAppContextHolder()).getSelectedEntry()
                        .isSystemApp();

                if (systemApp) {
                    AppInfo report = null;
                    if (((WTApplication) WTApplication.getAppContext()).getViewMode()
                            == WTApplication.ViewMode.UNITY_VIEW) {
                        report = ((WTApplication) WTApplication
                                .getAppContextHolder()).getReportCache();
                    } else {
                        report = ((WTApplication) WTApplication
                                .getAppContextHolder()).getMonitorCache();
                    }
                    String name = "";
                    if(null!=report)
                        name = report.getPath() +"-"+ report.getCategory();
                    ErrorReporter.reportError(ErrorReporter.ErrorCode.EXECPTION_IN_AFTERMATCH, errorMessage+"\n"+this.errorDetail);
                }
            }
        }
    }

}
