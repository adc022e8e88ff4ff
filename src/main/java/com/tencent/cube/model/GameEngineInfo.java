/*
 * Mutable record of one test, filled through setters, where several accessors alias the same
 * field. getTestType reads version, getFileName and getDataFileName read label, and
 * isUploaded/setUploaded share launchable with isLaunchable/setLaunchable. Sorting and compareTo
 * equality depend only on label. engineType starts as "" and reportId as -1, not null and 0.
 */
package com.tencent.cube.model;

/**
 * One test record of the monitor log: the app under test, the test type (version: 1 UPA, 2 mono
 * memory, 3 resource, 4 generic), start/end times and the data zip (label).
 */
public class GameEngineInfo implements Comparable<GameEngineInfo> {
    private String packageName;
    private String dataDir;
    private int version;
    private String label;
    private long startTime;
    private long endTime;
    private boolean launchable;
    private String appName;
    private int flags;
    private String versionName;
    private long lastUsed;
    private String iconPath;
    private boolean hidden;
    /**
     * Starts empty rather than null, so getEngineType returns "" until a setter runs.
     */
    private String engineType = "";
    private boolean systemApp;
    /**
     * Starts at -1, so getReportId returns -1 until setReportId runs; 0 can only come from a
     * setter.
     */
    private int reportId = -1;
    private String dataFilePath;
    private int order;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** The test type is kept as the version. */
    public int getTestType() {
        return version;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The record's data zip is named by its label. */
    public String getFileName() {
        return label;
    }

    public String getDataFileName() {
        return label;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isLaunchable() {
        return launchable;
    }

    public void setLaunchable(boolean launchable) {
        this.launchable = launchable;
    }

    /** The uploaded mark is the one flag the monitor log keeps. */
    public boolean isUploaded() {
        // Returns launchable, so setLaunchable(true) also makes the record read as uploaded, and
        // setUploaded(false) clears launchable.
        return launchable;
    }

    public void setUploaded(boolean uploaded) {
        this.launchable = uploaded;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public String getDataFilePath() {
        return dataFilePath;
    }

    public void setDataFilePath(String dataFilePath) {
        this.dataFilePath = dataFilePath;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** Records are ordered and told apart by their data file name. */
    @Override
    public int compareTo(GameEngineInfo other) {
        // String.valueOf turns a null label into the text "null", so a null label on either side
        // throws no exception. For example, label "a.zip" against a null label compares "a.zip"
        // with "null" and sorts first, since 'a' < 'n'. Equal labels compare 0 whatever the other
        // fields hold.
        return String.valueOf(label).compareTo(String.valueOf(other.label));
    }
}
