package com.tencent.wetest.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.cube.application.WTApplication;

/** Package look-ups and launch intents for installed apps. */
public class IntentFactory {
    /** Null when the package is not installed. */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return WTApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Null when no app is given or it has no launcher activity. */
    public static Intent createLaunchIntent(String packageName, Context context) {
        if (packageName == null) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static Intent createIntent(String packageName, Context context) {
        return createLaunchIntent(packageName, context);
    }
}
