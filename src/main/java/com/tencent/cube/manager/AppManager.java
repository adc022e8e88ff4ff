/*
 * Static queries about the device's apps through the application context. One lists the installed
 * apps that have a launch intent, leaving this package out. Others return an app's package info or
 * icon. getPids finds every running process with a given name.
 */
package com.tencent.cube.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.AppEntry;
import com.tencent.wetest.common.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/** The installed apps and their running processes. */
public class AppManager {
    public static PackageInfo getPackageInfo(String packageName) {
        return IntentFactory.getPackageInfo(packageName);
    }

    /** Null when the package is not installed. */
    public static Drawable getAppIcon(String packageName) {
        try {
            // An app that is not installed gives null instead of an exception, so callers need to
            // check for it.
            return WTApplication.getAppContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Installed apps that can be launched, other than this one. */
    public static List<AppEntry> getInstalledApps() {
        Context context = WTApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        List<AppEntry> apps = new ArrayList<AppEntry>();
        // Flag 0 asks for the basic info of every installed app.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Skips this app itself and any package without a launcher entry, such as system
            // services.
            if (info.packageName.equals(context.getPackageName())
                    || pm.getLaunchIntentForPackage(info.packageName) == null) {
                continue;
            }
            apps.add(new AppEntry(pm.getApplicationLabel(info), info.packageName, pm.getApplicationIcon(info)));
        }
        return apps;
    }

    /** The pids of the running processes with that name; {-1} when none runs. */
    public static int[] getPids(String processName) {
        ActivityManager am = (ActivityManager) WTApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<Integer> pids = new ArrayList<Integer>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case is treated as no matching process.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(processName)) {
                    pids.add(process.pid);
                }
            }
        }
        if (pids.isEmpty()) {
            // When nothing matches, the result is a single -1 rather than an empty array, so
            // callers must check for that value.
            return new int[] {-1};
        }
        int[] result = new int[pids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pids.get(i);
        }
        return result;
    }
}
