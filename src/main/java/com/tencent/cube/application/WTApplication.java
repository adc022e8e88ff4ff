/*
 * Holds the tool's app-wide state as its Android application: a static context, settings, capture
 * and login flags, and the current user's recorded runs. onCreate must run first because
 * getDataRoot and the static accessors read the static context it sets. A user's runs live under
 * dataDir/unitycube/<uin>. There, monitorlog.ini lists one run per line, monitordata holds data
 * files named by run label, and gametype.ini maps packages to types. loadMonitorLog,
 * saveMonitorLog and the delete methods keep monitorEntries and monitorDataFiles in step with
 * those files. loadHistory and saveHistory keep per-package JSON in preferences.
 */
package com.tencent.cube.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.cube.activity.LoginActivity;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.model.AppInfo;
import com.tencent.cube.model.AppMeta;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.model.LabelItem;
import com.tencent.cube.model.ProcessInfo;
import com.tencent.cube.util.DeviceInfo;
import com.tencent.cube.util.ScreenshotController;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tencent.wetest.common.c.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class WTApplication extends android.support.multidex.MultiDexApplication {
    /**
     * appContext and globalContext both get the application context in onCreate; only appContext
     * is read by the getters here.
     */
    private static Context appContext;
    private static Context globalContext;
    /**
     * Both sizes stay -1 until a caller sets them.
     */
    private static int windowWidth = -1;
    private static int windowHeight = -1;
    private static String versionName;
    private static int logLevel;
    private int testType;
    private SharedPreferences settingsPrefs;
    private AppMeta selectedUpdateNote;
    private ViewMode viewMode;
    private AppInfo monitorCache;
    private AppInfo reportCache;
    private String currentPackage;
    private LabelItem runnerInfo;
    private LabelItem altRunnerInfo;
    private WindowManager.LayoutParams overlayParams;

    /**
     * Selects which snapshot preference isSnapshotEnabled reads.
     */
    public enum ViewMode {
        GENERIC_VIEW,
        UNITY_VIEW
    }

    /**
     * Set together by setTimeRange; onCreate resets both to -1.
     */
    private static long startTime = -1L;
    private static long endTime = -1L;

    public AppMeta getSelectedUpdateNote() {
        return this.selectedUpdateNote;
    }

    public void setSelectedUpdateNote(AppMeta selectedUpdateNote) {
        this.selectedUpdateNote = selectedUpdateNote;
    }

    public static int getWindowWidth() {
        return windowWidth;
    }

    public static void setWindowWidth(int windowWidth) {
        WTApplication.windowWidth = windowWidth;
    }

    public static int getWindowHeight() {
        return windowHeight;
    }

    public static void setWindowHeight(int windowHeight) {
        WTApplication.windowHeight = windowHeight;
    }

    public LabelItem getRunnerInfo() {
        return this.runnerInfo;
    }

    public LabelItem getAltRunnerInfo() {
        return this.altRunnerInfo;
    }

    public void setAltRunnerInfo(LabelItem altRunnerInfo) {
        this.altRunnerInfo = altRunnerInfo;
    }

    public void setRunnerInfo(LabelItem runnerInfo) {
        this.runnerInfo = runnerInfo;
    }

    private Socket socket = null;

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return this.socket;
    }
    private String token = null;

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private boolean apmSdkEnabled;
    private MediaProjection mediaProjection = null;

    public boolean isApmSdkEnabled() {
        return this.apmSdkEnabled;
    }

    public void setApmSdkEnabled(boolean apmSdkEnabled) {
        this.apmSdkEnabled = apmSdkEnabled;
    }

    public MediaProjection getMediaProjection() {
        return this.mediaProjection;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    private MediaProjectionManager projectionManager = null;

    /**
     * Looks the system service up once and returns the cached instance on later calls.
     */
    public MediaProjectionManager getMediaProjectionManager() {
        if (this.projectionManager == null) {
            this.projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        return this.projectionManager;
    }

    private Display captureDisplay;

    public Display getCaptureDisplay() {
        return this.captureDisplay;
    }

    public void setCaptureDisplay(Display captureDisplay) {
        this.captureDisplay = captureDisplay;
    }

    private boolean captureEnabled;

    public boolean isCaptureEnabled() {
        return this.captureEnabled;
    }

    public void setCaptureEnabled(boolean captureEnabled) {
        this.captureEnabled = captureEnabled;
    }

    public ViewMode getViewMode() {
        return this.viewMode;
    }

    public void setViewMode(ViewMode mode) {
        this.viewMode = mode;
    }

    /**
     * Created on first use, so this getter never returns null.
     */
    public AppInfo getMonitorCache() {
        if (monitorCache == null) {
            monitorCache = new AppInfo();
        }
        return this.monitorCache;
    }

    private boolean floatingWindowShown;

    public boolean isFloatingWindowShown() {
        return this.floatingWindowShown;
    }

    public void setFloatingWindowShown(boolean floatingWindowShown) {
        this.floatingWindowShown = floatingWindowShown;
    }

    private boolean recording;

    public boolean isRecording() {
        return this.recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public static void setVersionName(String versionName) {
        WTApplication.versionName = versionName;
    }

    public void initReportCache() {
        if (reportCache == null) {
            reportCache = new AppInfo();
        }
    }

    public int getTestType() {
        return this.testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getCurrentPackage() {
        return this.currentPackage;
    }

    public void setCurrentPackage(String currentPackage) {
        this.currentPackage = currentPackage;
    }

    private static boolean debugMode = false;

    public static boolean isDebugMode() {
        return WTApplication.debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        WTApplication.debugMode = debugMode;
    }

    private AppInfo defaultCache = null;
    private boolean ready = false;
    private Session defaultEntry;
    private boolean loggedIn = false;
    private Bitmap bitmap = null;

    public Bitmap getScreenshot() {
        return this.bitmap;
    }

    public void setScreenshot(final Bitmap _bitmap) {
        this.bitmap = _bitmap;
    }

    private Set<String> recentNames;
    /**
     * Bound to the looper of the thread that constructs the application; BugScanTask reposts
     * itself through it.
     */
    Handler handler = new Handler();
    private Runnable bugScanTask = new BugScanTask(this);
    private JSONObject cubeConfig;
    private boolean uploading;

    public boolean isUploading() {
        return this.uploading;
    }

    public void setUploading(final boolean uploading) {
        this.uploading = uploading;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts before the rest of startup.
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        StatService.trackCustomEvent(this, "onCreate", "");
        if (this.overlayParams == null) {
            this.overlayParams = new WindowManager.LayoutParams();
        }
        // Must be set before ensureBugDirectory and cubeConfig below, because getDataRoot reads
        // appContext. The null check keeps an earlier value.
        if (WTApplication.appContext == null) {
            WTApplication.appContext = this.getApplicationContext();
        }
        if (this.defaultEntry == null) {
            (this.defaultEntry = new Session()).setStartTime(-1L);
        }
        // Mode 0 is the private mode. settingsPrefs and monitorPrefs open the same wetest_setting
        // file, so a uin written through one is read through the other.
        if (this.settingsPrefs == null) {
            this.settingsPrefs = this.getSharedPreferences("wetest_setting", 0);
        }
        // An empty set is replaced, as well as a null one.
        if (this.recentNames == null || this.recentNames.size() == 0) {
            this.recentNames = new HashSet<String>();
        }
        // Unlike the null-checked fields around them, these three are reset on every call.
        this.lock = new Object();
        this.statusText = "";
        this.pendingInit = false;
        if (this.floatLayoutParams == null) {
            this.floatLayoutParams = new WindowManager.LayoutParams();
        }
        if (WTApplication.globalContext == null) {
            WTApplication.globalContext = this.getApplicationContext();
        }
        if (this.defaultCache == null) {
            this.defaultCache = new AppInfo();
        }
        if (this.monitorPrefs == null) {
            this.monitorPrefs = this.getSharedPreferences("wetest_setting", 0);
        }
        // Being a TreeSet, monitorEntries keeps entries in GameEngineInfo's own comparison order
        // and keeps only one of any entries that compare equal.
        if (this.monitorEntries == null || this.monitorEntries.size() == 0) {
            this.monitorEntries = new TreeSet<GameEngineInfo>();
        }
        if (this.monitorDataFiles == null || this.monitorDataFiles.size() == 0) {
            this.monitorDataFiles = new HashSet<String>();
        }
        if (this.gameTypes == null) {
            this.gameTypes = new HashMap<String, String>();
        }
        // Creates dataDir/unitycube/bug; this depends on appContext being set above.
        this.ensureBugDirectory();
        // Runtime values start from known defaults: no active test, log level -1 and an unset time
        // range.
        this.active = false;
        WTApplication.logLevel = -1;
        this.cubeConfig = DeviceInfo.getDeviceInfoJson(this);
        WTApplication.startTime = -1L;
        WTApplication.endTime = -1L;
        ScreenshotController.stopCapture();
        registerWechatApi();
    }

    private IWXAPI wxApi;

    /**
     * Creates the API client and registers the app id with it; this is the last step of onCreate.
     */
    private void registerWechatApi() {
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private boolean pendingInit;
    private Object lock;
    public static Context getAppContext() {
        return WTApplication.appContext;
    }

    private String statusText;

    public static Context getContext() {
        return WTApplication.appContext;
    }

    private int loginType;
    public SharedPreferences getSettingsPrefs() {
        return this.settingsPrefs;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public void setLoginType(final int loginType) {
        this.loginType = loginType;
    }


    /**
     * Clears the stored screenshot, then starts LoginActivity from the application context.
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not an
     * activity, and CLEAR_TASK leaves the login screen as the only activity in that task.
     */
    public void returnToLogin() {
        ((WTApplication) getAppContext()).setScreenshot((Bitmap) null);
        final Intent mainIntent = new Intent(WTApplication.appContext, LoginActivity.class);
        // new task, clearing the existing task
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(mainIntent);
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setLoggedIn(final boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * mkdirs also creates any missing parent directories, such as unitycube.
     */
    private void ensureBugDirectory() {
        final String bugDir = getDataRoot() + "/unitycube/bug";
        final File file = new File(bugDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private WindowManager.LayoutParams floatLayoutParams;

    public WindowManager.LayoutParams getFloatLayoutParams() {
        return this.floatLayoutParams;
    }

    public static Context getAppContextHolder() {
        return WTApplication.appContext;
    }

    public AppInfo getReportCache() {
        if (reportCache == null) {
            initReportCache();
        }
        return this.reportCache;
    }

    private Set<GameEngineInfo> monitorEntries = null;//监控的进程信息
    private Set<String> monitorDataFiles = null;

    public Set<GameEngineInfo> getMonitorEntries() {
        return this.monitorEntries;
    }

    /**
     * Returns the first entry whose label equals name, or null. Data files are named by label,
     * which is how cleanOrphanFiles matches files to entries.
     */
    public GameEngineInfo findEntryByName(String name) {
        GameEngineInfo entry = null;
        for (final GameEngineInfo _entry : this.monitorEntries) {
            if (_entry.getLabel().equals(name)) {
                entry = _entry;
                break;
            }
        }
        return entry;
    }

    /**
     * Rebuilds monitorDataFiles from the file names in <uin>/monitordata and monitorEntries from
     * <uin>/monitorlog.ini. A line reads
     * package;dataDir;version;label;startTime;endTime;launchable;appName;x;flags;versionName. For
     * example, "com.a;/d;3;Run1;1024;60000;1;Game;1;0;1.0" gives version 3, launchable true,
     * appName "Game", flags 0 and versionName "1.0".
     */
    public void loadMonitorLog() {
        // Both collections are cleared first, so what follows loads only the current uin's data.
        if (monitorDataFiles != null) {
            monitorDataFiles.clear();
        }
        if (this.monitorEntries != null) {
            this.monitorEntries.clear();
        }
        // The uin picks the per-user directory; the monitordata folder is created if it is
        // missing.
        final String uin = monitorPrefs.getString("uin", "").toString();
        final String path = getDataRoot() + "/unitycube/" + uin + "/monitordata";
        final File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        final File[] fileList = file.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (fileList != null) {
            for (final File file_1 : fileList) {
                if (this.monitorDataFiles == null) {
                    this.monitorDataFiles = new HashSet<String>();
                }
                else {
                    this.monitorDataFiles.add(file_1.getName());
                }
            }
        }
        // A missing log file is created empty, and the method returns with no entries loaded.
        final String logPath = getDataRoot() + "/unitycube/" + uin + "/monitorlog.ini";
        final File logFile = new File(logPath);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            final FileReader fileReader = new FileReader(logFile);
            final BufferedReader bufferedReader = new BufferedReader(fileReader);
            try {
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines that are empty or only whitespace are skipped.
                if (line.trim().equals("") || line.trim().equals(" ")) {
                    continue;
                }
                else {
                    // Fields 0 to 6 are required. A shorter line, or a non-number in version, the
                    // times or the launch flag, throws ArrayIndexOutOfBoundsException or
                    // NumberFormatException out of this method, because neither is caught below.
                    final String[] token = line.split(";");
                    final GameEngineInfo entry = new GameEngineInfo();
                    entry.setPackageName(token[0]);
                    entry.setDataDir(token[1]);
                    entry.setVersion(Integer.parseInt(token[2]));
                    entry.setLabel(token[3]);
                    entry.setStartTime(Long.parseLong(token[4]));
                    entry.setEndTime(Long.parseLong(token[5]));
                    entry.setLaunchable(Integer.parseInt(token[6]) != 0);
                    // A seven-field line takes the package name as its app name; for
                    // "com.a;/d;3;Run1;1024;60000;1" appName becomes "com.a".
                    if (token.length >= 8) {
                        entry.setAppName(token[7]);
                    }
                    else {
                        entry.setAppName(token[0]);
                    }
                    if (token.length >= 9) {}
                    // flags and versionName are read only when all eleven fields are present.
                    // Field 8 is not used, and saveMonitorLog always writes 1 there.
                    if (token.length >= 11) {
                        entry.setFlags(Integer.parseInt(token[9]));
                        entry.setVersionName(token[10]);
                    }
                    if (this.monitorEntries == null) {
                        this.monitorEntries = new TreeSet<GameEngineInfo>();
                    }
                    else {
                        this.monitorEntries.add(entry);
                    }
                    continue;
                }
            }
            } finally {
                // The finally closes the reader even when parsing a line throws.
                bufferedReader.close();
            }
        }
        catch (final FileNotFoundException e2) {
            e2.printStackTrace();
        }
        catch (final IOException e3) {
            e3.printStackTrace();
        }
    }

    private SharedPreferences monitorPrefs;

    public SharedPreferences getMonitorPrefs() {
        return this.monitorPrefs;
    }

    private boolean autoSnapshot = false;

    public boolean isAutoSnapshot() {
        return this.autoSnapshot;
    }

    public void setAutoSnapshot(final boolean autoSnapshot) {
        this.autoSnapshot = autoSnapshot;
    }

    private boolean active = false;

    public boolean isActive() {
        return this.active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public static void setTimeRange(final long startTime, final long endTime) {
        WTApplication.startTime = startTime;
        WTApplication.endTime = endTime;
    }

    public static long getStartTime() {
        return WTApplication.startTime;
    }

    public static long getEndTime() {
        return WTApplication.endTime;
    }

    public Set<String> getMonitorDataFiles() {
        return this.monitorDataFiles;
    }

    private GameEngineInfo selectedEntry = null;

    public GameEngineInfo getSelectedEntry() {
        return this.selectedEntry;
    }

    public void setSelectedEntry(final GameEngineInfo selectedEntry) {
        this.selectedEntry = selectedEntry;
    }

    /**
     * Overwrites monitorlog.ini with one line per entry, in set order and in the layout
     * loadMonitorLog reads. Each line ends with ';', which String.split drops on reading, so
     * "com.a;/d;3;Run1;1024;60000;1;Game;1;0;1.0;" reads back as eleven fields. A null appName is
     * written as the package name.
     */
    public void saveMonitorLog() {
        final String uin = monitorPrefs.getString("uin", "").toString();
        final String path = getDataRoot() + "/unitycube/" + uin + "/monitorlog.ini";
        final File file = new File(path);
        try {
            // false truncates the file rather than appending to it.
            final FileWriter fileWriter = new FileWriter(file, false);
            final BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
            for (final GameEngineInfo entry : this.monitorEntries) {
                final StringBuffer sb = new StringBuffer();
                sb.append(entry.getPackageName()).append(";");
                sb.append(entry.getDataDir()).append(";");
                sb.append(entry.getVersion()).append(";");
                sb.append(entry.getLabel()).append(";");
                sb.append(entry.getStartTime()).append(";");
                sb.append(entry.getEndTime()).append(";");
                sb.append(entry.isLaunchable() ? 1 : 0).append(";");
                sb.append((entry.getAppName() == null) ? entry.getPackageName() : entry.getAppName())
                        .append(";");
                sb.append(1).append(";");
                sb.append(entry.getFlags()).append(";");
                sb.append(entry.getVersionName()).append(";");
                bufferedWriter.write(sb.toString());
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
            } finally {
                bufferedWriter.close();
            }
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name leaves monitorDataFiles before the label lookup, so it is gone from the set even
     * when no entry matches and false is returned. When an entry matches, it is removed and the
     * log is rewritten. The result is then true only if the data file existed and was deleted.
     */
    public boolean deleteMonitorData(final String name) {
        if (this.monitorDataFiles.contains(name)) {
            this.monitorDataFiles.remove(name);
        }
        GameEngineInfo entry = null;
        final String uin = monitorPrefs.getString("uin", "").toString();
        final String path = getDataRoot() + "/unitycube/" + uin + "/monitordata/" + name;
        final File file = new File(path);
        for (final GameEngineInfo _entry : this.monitorEntries) {
            if (_entry.getLabel().equals(name)) {
                entry = _entry;
                break;
            }
        }
        if (entry == null) {
            return false;
        }
        this.monitorEntries.remove(entry);
        this.saveMonitorLog();
        return file.exists() && file.delete() == true;
    }

    /**
     * Deletes the files in the user's monitordata folder and drops only the names whose delete
     * succeeded. It then clears all entries and rewrites an empty log, and returns true whatever
     * the file deletes did.
     */
    public boolean deleteAllMonitorData() {
        final String uin = this.getUin();
        final String dataFilepath = getDataRoot() + "/unitycube/" + uin + "/monitordata";
        final File dataFiles = new File(dataFilepath);
        final File[] fileList = dataFiles.listFiles();
        if (fileList != null) {
            for (final File file : fileList) {
                if (file.delete()) {
                    this.monitorDataFiles.remove(file.getName());
                }
            }
        }
        this.monitorEntries.clear();
        this.saveMonitorLog();
        return true;
    }

    public String getUin() {
        return monitorPrefs.getString("uin", "").toString();
    }

    /**
     * Reads the LoginType preference. 2001 gives the alternative name. Every other value,
     * including 2002 and the unset default 0, gives the default name.
     */
    public String getLoginTypeName() {
        String typeName = "rtx";
        final int type = monitorPrefs.getInt("LoginType", 0);
        if (type == 2001) {
            typeName = "QQ";
        }
        else if (type == 2002) {
            typeName = "rtx";
        }
        return typeName;
    }

    /**
     * Collects data file names that have no entry with the same label into a separate list, so the
     * set is not changed while it is iterated. It then deletes each such file that exists and
     * drops the name only when the delete succeeds. If either collection is null, nothing is
     * collected or deleted.
     */
    public void cleanOrphanFiles() {
        final ArrayList<String> orphanFiles = new ArrayList<String>();
        if (this.monitorEntries != null && this.monitorDataFiles != null) {
            for (final String fileName : this.monitorDataFiles) {
                if (this.findEntryByName(fileName) == null) {
                    orphanFiles.add(fileName);
                }
            }
        }
        for (final String fileName : orphanFiles) {
            final String uin = getUin();
            final String filepath = getDataRoot() + "/unitycube/" + uin + "/monitordata/" + fileName;
            final File dataFile = new File(filepath);
            if (dataFile.exists()) {
                if (dataFile.delete()) {
                    this.monitorDataFiles.remove(fileName);
                }
            }
        }
    }

    public static void setLogLevel(final int logLevel) {
        WTApplication.logLevel = logLevel;
    }

    public static int getLogLevel() {
        return WTApplication.logLevel;
    }

    /**
     * Returns early when dataDir/unitycube/bugs does not exist or holds no files. BugScanTask
     * calls this before each reschedule.
     */
    public void scanBugs() {
        final String bugPath = getDataRoot() + "/unitycube/bugs";
        final File bugDir = new File(bugPath);
        if (!bugDir.exists()) {
            return;
        }
        final File[] bugFiles = bugDir.listFiles();
        if (bugFiles.length == 0) {
            return;
        }
        for (final File bugFile : bugFiles) {}
    }

    public JSONObject getCubeConfig() {
        return this.cubeConfig;
    }

    private Map<String, String> gameTypes = null;

    /**
     * Overwrites gametype.ini with one "package;type" line per map entry; for example, com.a
     * mapped to T1 is written as "com.a;T1".
     */
    public void saveGameTypes() {
        final String uin = monitorPrefs.getString("uin", "").toString();
        final String path = getDataRoot() + "/unitycube/" + uin + "/gametype.ini";
        final File file = new File(path);
        try {
            final FileWriter fileWriter = new FileWriter(file, false);
            final BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
            for (final Map.Entry<String, String> entry : this.gameTypes.entrySet()) {
                final StringBuffer sb = new StringBuffer();
                sb.append(entry.getKey()).append(";" + entry.getValue());
                bufferedWriter.write(sb.toString());
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
            } finally {
                bufferedWriter.close();
            }
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the package already maps to an equal type; otherwise it stores the new
     * type and rewrites the whole file. With an existing key, a null gameType throws from equals.
     */
    public void putGameType(final String packageName, final String gameType) {
        if (this.gameTypes.containsKey(packageName)) {
            if (gameType.equals(this.gameTypes.get(packageName))) {
                return;
            }
            this.gameTypes.remove(packageName);
        }
        this.gameTypes.put(packageName, gameType);
        this.saveGameTypes();
    }

    /**
     * Casts the application context to WTApplication, so onCreate must have run. Any mode other
     * than GENERIC_VIEW, including a view mode never set (null), reads setting_snapshots_upa. Both
     * keys default to false.
     */
    public static boolean isSnapshotEnabled() {
        final SharedPreferences prefs = ((WTApplication) getAppContext()).getSettingsPrefs();
        boolean enabled = false;
        if (((WTApplication) getAppContextHolder()).getViewMode() == ViewMode.GENERIC_VIEW) {
            enabled = prefs.getBoolean("setting_snapshots_generic", false);
        }
        else {
            enabled = prefs.getBoolean("setting_snapshots_upa", false);
        }
        return enabled;
    }

    /**
     * Reads the JSON stored under "<uin>_<packageName>" in monitorPrefs and maps it onto
     * ProcessInfo: view_type to pid, team_id to uid, unity_version to priority, auto_snap to
     * running, is_apm_sdk to system. pid stays -1 when no record is stored. All six values are
     * read before any is set, so a record missing a key also leaves pid at -1 and the other fields
     * unset.
     */
    public ProcessInfo loadHistory(final String packageName) {
        final String uin = monitorPrefs.getString("uin", "").toString();
        final String key = uin + "_" + packageName;
        final String info = monitorPrefs.getString(key, "");
        final ProcessInfo entry = new ProcessInfo();
        entry.setPid(-1);
        if (!info.equals("")) {
            try {
                final JSONObject json = new JSONObject(info);
                final int viewType = json.getInt("view_type");
                final String pn = json.getString("package_name");
                final int teamId = json.getInt("team_id");
                final int unityVersion = json.getInt("unity_version");
                final boolean autoSnap = json.getBoolean("auto_snap");
                final boolean apmSdk = json.getBoolean("is_apm_sdk");
                entry.setPid(viewType);
                entry.setName(pn);
                entry.setUid(teamId);
                entry.setPriority(unityVersion);
                entry.setRunning(autoSnap);
                entry.setSystem(apmSdk);
            }
            catch (final JSONException e) {
                e.printStackTrace();
                FileLogger.log("JSONException in getHistory Msg=" + e.getMessage(), true);
            }
        }
        return entry;
    }

    /**
     * Writes the reverse of loadHistory's mapping, keyed by uin and entry.getName(). A record is
     * found again only when that name equals the packageName later passed to loadHistory. apply()
     * writes to disk asynchronously.
     */
    public void saveHistory(final ProcessInfo entry) {
        final JSONObject json = new JSONObject();
        try {
            json.put("view_type", entry.getPid());
            json.put("package_name", entry.getName());
            json.put("team_id", entry.getUid());
            json.put("unity_version", entry.getPriority());
            json.put("auto_snap", entry.isRunning());
            json.put("is_apm_sdk", entry.isSystem());
            final String history = json.toString();
            final String uin = monitorPrefs.getString("uin", "").toString();
            final String key = uin + "_" + entry.getName();
            monitorPrefs.edit().putString(key, history).apply();
        }
        catch (final JSONException e) {
            e.printStackTrace();
            FileLogger.log("JSONException in saveHistory Msg=" + e.getMessage(), true);
        }
    }

    /** The app's own data directory (/data/data/com.tencent.wefpmonitor on a device). */
    public static String getDataRoot() {
        // Requires appContext, which onCreate sets; before that this throws NullPointerException.
        return appContext.getApplicationInfo().dataDir;
    }

    /**
     * These four accessors, like getAppContext, getContext and getAppContextHolder, return the
     * same application context.
     */
    public static Context getInstance() {
        return appContext;
    }

    public static Context getApplicationInstance() {
        return appContext;
    }

    public static Context getSharedInstance() {
        return appContext;
    }

    public static Context getCurrentContext() {
        return appContext;
    }

    /**
     * These three aliases all return settingsPrefs.
     */
    public SharedPreferences getSettings() {
        return getSettingsPrefs();
    }

    public SharedPreferences getPreferences() {
        return getSettingsPrefs();
    }

    public SharedPreferences getUserPreferences() {
        return getSettingsPrefs();
    }

    /** WTMainActivity stores the app's version name. */
    public static String getVersionName() {
        return versionName;
    }

    /** Back on the main screen keeps the app running while a test runs. */
    public boolean keepRunningOnBack() {
        // Reads the same active flag as isTestRunning and isActive; onCreate resets it to false.
        return isActive();
    }

    private boolean versionExpired;

    public void setVersionExpired(boolean versionExpired) {
        this.versionExpired = versionExpired;
    }

    /** The update download is running. */
    public void onUpdateStart() {
        // Sets the same flag that isUploading reports.
        setUploading(true);
    }

    public void onLoginInfoSaved() {
        setLoggedIn(true);
    }

    /** Loads the records of the user who has just signed in. */
    public void onLoginFinished() {
        // Reloads entries and data file names for whatever uin is now in preferences, so the uin
        // must be saved before this call.
        loadMonitorLog();
    }

    public boolean isTestRunning() {
        return isActive();
    }

    /**
     * Writes the active flag shared with isActive and keepRunningOnBack.
     */
    public void setTestRunning(boolean testRunning) {
        setActive(testRunning);
    }

    /** The sampling frequency of SettingActivity (10 until set). */
    private int frequency = 10;

    public int getFrequency() {
        return frequency;
    }

    /**
     * Not range-checked; any int is stored as given.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
