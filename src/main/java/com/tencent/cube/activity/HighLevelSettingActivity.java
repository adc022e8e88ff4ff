/*
 * Settings screen with one switch whose initial state comes from the application's settings
 * preferences under setting_mono_switch, defaulting to off. On API 19 and above it makes the
 * system bars translucent and tints the status bar.
 */
package com.tencent.cube.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Switch;

import com.tencent.cube.application.WTApplication;
import com.tencent.wefpmonitor.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class HighLevelSettingActivity extends AppCompatActivity {

    private Toolbar toolbar;

    Switch monoSwitch;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_level_setting);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        if (Build.VERSION.SDK_INT >= 19) {
            Window cube_setting = getWindow();
            cube_setting.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            cube_setting.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tinter = new SystemBarTintManager(this);
            tinter.setStatusBarTintColor(Color.parseColor("#3367d6"));
            tinter.setStatusBarTintEnabled(true);
        }

        WTApplication application = (WTApplication) WTApplication.getAppContext();
        prefs = application.getSettingsPrefs();
        monoSwitch = (Switch) findViewById(R.id.mono_switch);
        // The key is read with a false default, so the switch shows off when nothing has been
        // stored yet.
        final boolean mono = prefs.getBoolean("setting_mono_switch", false);
        if (mono) {
            monoSwitch.setChecked(true);
        } else {
            monoSwitch.setChecked(false);
        }
        // The listener is attached only after the stored state has been applied, so restoring the
        // saved state with setChecked does not fire it.
        monoSwitch.setOnCheckedChangeListener(new MonoSwitchListener(this));
    }
}
