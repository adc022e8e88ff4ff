/*
 * A process-wide singleton that stores the video width and height in a private shared-preferences
 * file; each setter writes one key with apply.
 */
package com.tencent.cloudgamesdk.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.cloudgamesdk.MainHelper;

/**
 * The user's video size, kept in the app's shared preferences (default 720 x 1280).
 */
public class UserSettingManager {
    private static final UserSettingManager mInstance = new UserSettingManager();

    public static UserSettingManager getInstance() {
        return mInstance;
    }

    /**
     * Looks the file up on every call through the SDK context, so MainHelper must be initialised
     * before any getter or setter runs; BaseActivity does this in onCreate.
     */
    private SharedPreferences prefs() {
        return MainHelper.getAppContext().getSharedPreferences("cloudgame_user_setting", Context.MODE_PRIVATE);
    }

    public void setWidth(int width) {
        prefs().edit().putInt("width", width).apply();
    }

    public void setHeight(int height) {
        prefs().edit().putInt("height", height).apply();
    }

    public int getWidth() {
        return prefs().getInt("width", 720);
    }

    public int getHeight() {
        return prefs().getInt("height", 1280);
    }
}
