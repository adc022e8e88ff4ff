/*
 * Mutable holder for the app chosen for a test, filled through setters and read through getters.
 * Two pairs of setters share a field: setPath and setVersionName both write path, and setCategory
 * and setVersionCode both write category, so the last call in each pair wins. getAppName returns
 * the same label as getLabel.
 */
package com.tencent.cube.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * The app chosen for a test: label is its name, packageName its package; path and category hold
 * its version name and code.
 */
public class AppInfo {
    private String label;
    private String packageName;
    private Drawable icon;
    private String path;
    private int category;
    private ApplicationInfo applicationInfo;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAppName() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The version name lands in path, so it is read back through getPath.
     */
    public void setVersionName(String versionName) {
        this.path = versionName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setVersionCode(int versionCode) {
        this.category = versionCode;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }
}
