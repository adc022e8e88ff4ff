package com.tencent.tqm.bugreport;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's package name, label and version name for the crash report; "UNKNOWN" where the
 * package manager can't tell.
 */
public class AppInfoHelper {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppLabel(Context context) {
		String result = "UNKNOWN";
		try {
			PackageManager pm = context.getPackageManager();
			result = pm.getApplicationLabel(context.getApplicationInfo()).toString();
		} catch (Throwable err) {
		}
		return result;
	}

	public static String getAppVersion(Context context) {
		String result = "UNKNOWN";
		try {
			PackageManager pm = context.getPackageManager();
			result = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable err) {
		}
		return result;
	}
}
