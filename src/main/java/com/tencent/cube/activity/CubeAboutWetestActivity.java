/*
 * Shows the helper's version and a tappable user-agreement link under a custom toolbar. onCreate
 * builds the toolbar and, on API 19 and above, makes the system bars translucent and tints the
 * status bar. It then reads the version from the package info and underlines the agreement text,
 * whose click listener holds this activity. The options menu shows the user's avatar as an icon,
 * and choosing it opens the user center and closes this screen.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.cube.util.IconUtil;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.util.IntentFactory;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 用于显示关于助手的相关信息
 * 如版本号和用户协议
 */
public class CubeAboutWetestActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private TextView versionText;
    private TextView protocolText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TextView barTitle = (TextView) findViewById(R.id.toolbar_title);
            barTitle.setText("关于WeTest助手");
        }
        toolbar.setNavigationOnClickListener(new CubeAboutBackListener(this));
        // Translucent bars and SystemBarTintManager are used only from API 19 up; older devices
        // keep the default bar colours.
        if (Build.VERSION.SDK_INT >= 19) {
            Window test_history = getWindow();
            test_history.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            test_history.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tinter = new SystemBarTintManager(this);
            tinter.setStatusBarTintColor(Color.parseColor("#3367d6"));
            tinter.setStatusBarTintEnabled(true);
        }

        versionText = (TextView) findViewById(R.id.ver_text);
        PackageInfo packageInfo = IntentFactory.getPackageInfo("com.tencent.wefpmonitor");
        // When package info cannot be obtained, the version field is left blank rather than
        // showing a V prefix with no version after it.
        if (packageInfo != null) {
            versionText.setText("V" + packageInfo.versionName);
        } else {
            versionText.setText("");
        }

        protocolText = (TextView) findViewById(R.id.wetest_proto);
        // setFlags replaces the paint's flags with the underline flag alone, which is why
        // anti-aliasing is switched back on in the next step.
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolText.getPaint().setAntiAlias(true);
        protocolText.setOnClickListener(new CubeAboutDeclareClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.user_center, menu);
        MenuItem menuItem = menu.findItem(R.id.user_center);
        // 更新图标，使得图标显示为用户的头像
        if (menuItem != null) {
            BitmapDrawable drawable =
                    new BitmapDrawable(getResources(), IconUtil.getUserIcon());
            menuItem.setIcon(drawable);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.user_center) {
            // 获取跳转的意图，并进行提交
            final Intent intent;
            intent = new Intent(this, UserCenterActivity.class);
            // The user center is brought forward if it is already open, and this screen finishes
            // so that back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
