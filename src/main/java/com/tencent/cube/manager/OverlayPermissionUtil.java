/*
 * Decides whether the app may draw over other apps and, on three vendor ROMs, opens that vendor's
 * own permission page. hasOverlayPermission picks its check by API level. The isXVendor tests let
 * a caller choose which openXVendorSettings to call, and each of those passes its intent to open,
 * which falls back to the app's system details page when no activity accepts the intent.
 */
package com.tencent.cube.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.tencent.cube.util.PackageMapper;

import java.lang.reflect.Method;

/**
 * Overlay (floating window) permission: whether the app has it, and the vendor ROMs (Xiaomi,
 * Meizu, Huawei) whose own permission pages grant it.
 */
public class OverlayPermissionUtil {
    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden in the SDK. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    @TargetApi(19)
    public static boolean hasOverlayPermission(Context context) {
        // From API 23 the platform answers directly, so the app-op is read only on API 19 to 22.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Reflection reaches the int-op overload; any failure in the lookup, the invoke or
                // the Integer unboxing lands in the catch and counts as granted.
                Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid, so the op is checked for the app itself.
                int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                        context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return true;
            }
        }
        // Below API 19 nothing is checked and the permission counts as held.
        return true;
    }

    public static boolean isFirstVendor() {
        return PackageMapper.isXiaomi();
    }

    public static boolean isSecondVendor() {
        return Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    public static boolean isThirdVendor() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static void openFirstVendorSettings(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        open(activity, intent);
    }

    public static void openSecondVendorSettings(Activity activity) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", activity.getPackageName());
        open(activity, intent);
    }

    public static void openThirdVendorSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        open(activity, intent);
    }

    /** Falls back to the app's details page where the vendor page is missing. */
    private static void open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing target activity leads here; the fallback opens this package's system
            // details page, addressed with the "package:" URI scheme that
            // ACTION_APPLICATION_DETAILS_SETTINGS expects.
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            details.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(details);
        }
    }
}
