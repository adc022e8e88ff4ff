/*
 * Holds an installed app's label, package name and icon, which are set only in the constructor and
 * only read back afterwards.
 */
package com.tencent.cube.model;

import android.graphics.drawable.Drawable;

/** One installed app in the app list. */
public class AppEntry {
    private CharSequence label;
    private String packageName;
    private Drawable icon;

    public AppEntry(CharSequence label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public CharSequence getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
