/*
 * Entry activity whose onCreate sets no content view: it starts LoadingActivity and finishes at
 * once. into() is a click handler that marks firststart, opens LoadingActivity and clears the view
 * containers, unless the application reports an upload in progress, in which case it shows an
 * updating dialog instead. The activity also finishes when a child activity returns result code 1,
 * and it warns when permission request 2 is denied.
 */
package com.tencent.cube.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class WelcomePageActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private ViewPager viewPager;
    private List<View> views = new ArrayList<View>();
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The welcome pages are skipped: go straight to the loading screen
        startActivity(new Intent(this, LoadingActivity.class));
        finish();

    }

    public void into(View v)
    {
        // According to its dialog text, isUploading() being true means a newer installer is
        // downloading, so the user is kept on this screen.
        if (!((WTApplication)WTApplication.getAppContext()).isUploading()) {
            SharedPreferences.Editor editor = ((WTApplication)WTApplication.getAppContext()).getSettingsPrefs().edit();

            editor.putBoolean("firststart", true).apply();
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
            container.removeAllViews();
            viewPager.removeAllViews();
            finish();
        } else {
            DialogHelper.showInfoDialog(this, "正在更新中",
                    "此版本已经过期，最新版安装包正在后台下载，请您耐心等待", true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only result code 1 from a started activity closes this one; other codes leave it open.
        if (resultCode == 1) {
            finish();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first grant result is checked; an empty result array takes the else
                // branch and shows the missing-permission dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    DialogHelper.showPhoneStateDialog(this,
                            "重要提示",
                            "检测到WeTest助手权限缺失，请手动前往设置内开启相关权限，否则点击开始体验后，WeTest助手会出现闪退情况!",
                            false);
                }
                // Other request codes fall through the switch and are ignored.
                return;
        }
    }
}
