package com.tencent.itlogin.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's settings: the request codes of the login screens, the Outlook switch, and the app key
 * and app id that the host app declares as meta-data in its manifest.
 */
public final class LoginConfig {
    /** Request code that the quick-login result must carry back to ITLoginSDK.onResult. */
    public static int requestCode = 0;
    /** Request code the SDK's own screens show the token login page with. */
    public static int config = 0x1771;
    /** Set by ITLoginSDK.disableOutlookLogin; shows the Outlook toggle on the PIN form. */
    public static boolean outlookLoginEnabled = false;

    public static String getAppKey(Context context) throws PackageManager.NameNotFoundException {
        return metaData(context, "itlogin_appkey");
    }

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        return metaData(context, "itlogin_appid");
    }

    public static String getSystemKey(Context context) throws PackageManager.NameNotFoundException {
        return getAppKey(context);
    }

    private static String metaData(Context context, String name) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString(name);
    }
}
