/*
 * Main screen of the app: onCreate wires three rows to activities, saves two settings flags and
 * the version name, starts the background overlay check, requests storage and camera permissions
 * from API 23, and initializes the monitor client. The overlay permission flow runs through shared
 * flags. OverlayCheckTask sets pendingOverlayCheck after posting the permission dialog, and
 * onResume turns a pending check into one status message. onActivityResult sets overlayRequested
 * after the first return from overlay settings, so later onResume calls skip the status check.
 */
package com.tencent;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cube.monitor.MonitorClient;
import com.tencent.cube.activity.UserCenterActivity;
import com.tencent.cube.application.AppManager;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.OverlayPermissionUtil;
import com.tencent.cube.util.DialogHelper;
import com.tencent.cube.util.IconUtil;
import com.tencent.cube.util.PackageMapper;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.util.IntentFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WTMainActivity extends AppCompatActivity {

    private LinearLayout cubeLayout;
    private LinearLayout genericLayout;
    private LinearLayout remoteLayout;
    private LinearLayout versionLayout;
    private Toolbar toolbar;
    /**
     * Time in ms of the last back press that only showed the exit hint; it starts at 0, so the
     * first press always shows the hint.
     */
    private long lastBackPressTime;
    /**
     * Set by the background check after it posts the permission dialog; onResume clears it and
     * posts one status check.
     */
    boolean pendingOverlayCheck = false;
    /**
     * Written in onCreate before the check thread starts; that thread reads it to choose between
     * the permission dialog and the status message.
     */
    boolean needOverlayCheck = false;
    /**
     * Becomes true on the first overlay settings result and is never reset, which suppresses
     * onResume's status check for the rest of this activity's life.
     */
    private boolean overlayRequested = false;
    /**
     * Request code 123, passed with the runtime permission request.
     */
    private final int permissionRequestCode = 0x7b;
    /**
     * Both handlers are built during field initialization on the main thread, so their messages
     * are handled on the main looper even when OverlayCheckTask's thread posts them.
     */
    Handler overlayStatusHandler = new OverlayStatusHandler(this);
    Handler overlayPermissionHandler = new OverlayPermissionHandler(this);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wtmain);
        AppManager.getInstance().addActivity(this);
        SharedPreferences sp = ((WTApplication) WTApplication.getAppContextHolder()).getSettingsPrefs();
        final Editor edit = sp.edit();
        // Stores show_declare as true every time this screen is created.
        edit.putBoolean("show_declare", true).apply();
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ((TextView) findViewById(R.id.toolbar_title)).setText("WeTest助手");
        }
        remoteLayout = (LinearLayout) findViewById(R.id.remote_layout);
        remoteLayout.setOnClickListener(new OpenCaptureClickListener(this));
        cubeLayout = (LinearLayout) findViewById(R.id.cube_layout);
        cubeLayout.setOnClickListener(new OpenCubeHomeClickListener(this));
        genericLayout = (LinearLayout) findViewById(R.id.generic_layout);
        genericLayout.setOnClickListener(new OpenGenericHomeClickListener(this));
        // Stores this package's version name through setVersionName, or null when package info is
        // unavailable.
        PackageInfo packagInfo = IntentFactory.getPackageInfo("com.tencent.wefpmonitor");
        if (packagInfo != null) {
            WTApplication.setVersionName(packagInfo.versionName);
        }
        else {
            WTApplication.setVersionName(null);
        }
        ((WTApplication) WTApplication.getAppContext()).getSettingsPrefs().edit().putBoolean("setting_wifi", false).apply();
        // The overlay check is needed only on devices that one of the three vendor checks matches,
        // and never on special models.
        if (!PackageMapper.isSpecialModel() && (OverlayPermissionUtil.isFirstVendor() || OverlayPermissionUtil.isSecondVendor() || OverlayPermissionUtil.isThirdVendor())) {
            needOverlayCheck = true;
        }
        versionLayout = (LinearLayout) findViewById(R.id.version);
        // Visibility of the version row depends on whether this fixed string contains the given
        // substring.
        if ("http://wetest.qq.com/".contains("wepub")) {
            versionLayout.setVisibility(View.VISIBLE);
        } else {
            versionLayout.setVisibility(View.GONE);
        }

        // 启动异步检测悬浮窗的线程
        new Thread(new OverlayCheckTask(this)).start();
        // Runtime permission requests exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions();
        }
        String path = WTApplication.getDataRoot() + "/files";
        // Initializes the monitor client with the files directory under the data root; the result
        // code is only printed.
        int initRes = MonitorClient.initialize(path);
        System.out.println("initRes="+initRes);
    }

    /**
     * Collects the storage and camera permissions not yet granted and requests only those, in a
     * single call; when both are granted, nothing is requested.
     */
    @TargetApi(23)
    private void requestMissingPermissions() {
        List<String> missPermissions = new ArrayList();
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            missPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            missPermissions.add("android.permission.CAMERA");
        }
        String[] requestPermissions = missPermissions.toArray(new String[] {});
        if (missPermissions.size() > 0) {
            requestPermissions(requestPermissions, permissionRequestCode);
        }
    }

    /**
     * Returns whether the app may draw overlays by calling Settings.canDrawOverlays reflectively.
     * Below API 23, or when the reflective call throws, it returns true, so a failure counts as
     * granted and no dialog is posted.
     */
    final boolean checkOverlayPermission(Context context) {
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class clazz = Settings.class;
                // 利用反射调用Settings.canDrawOverlays(context)
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("WTMainActivity", Log.getStackTraceString(e));
            }
        }
        return result;
    }

    /**
     * Opens the system overlay permission screen for this package; request code 1 ties the result
     * to onActivityResult.
     */
    final void openOverlaySettings() {
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivityForResult(intent, 1);
    }

    /**
     * Only the first result for request code 1 shows a toast, reporting success or failure from
     * canDrawOverlays. It also sets overlayRequested; because this result arrives before onResume,
     * onResume then skips its status check.
     */
    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (!overlayRequested) {
                overlayRequested=true;
                if (Settings.canDrawOverlays(this)) {
                    Toast.makeText(WTApplication.getAppContextHolder(), "设置悬浮窗权限成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WTApplication.getAppContextHolder(), "设置悬浮窗权限失败，请手动设置，否则可能影响正常测试", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Back either moves the task to the background, when the app is set to keep running, or needs
     * two presses within 2000 ms to close every activity. Example: a press at 10000 ms with
     * lastBackPressTime 0 shows the hint and records 10000; a press at 11500 ms (difference 1500)
     * calls finishAll. Other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (((WTApplication) WTApplication.getAppContextHolder()).keepRunningOnBack()) {
                moveTaskToBack(true);
            } else if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                // 两次返回间隔超过2秒时只提示，不退出
                Toast.makeText(WTApplication.getAppContext(), getResources().getString(R.string.one_more_time_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppManager.getInstance().finishAll();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Consumes a pending check once, and only while no settings result has been seen; the dialog's
     * cancel button also calls this method directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingOverlayCheck && !overlayRequested) {
            pendingOverlayCheck = false;
            overlayStatusHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Inflates the user center menu and, when the item exists, sets its icon to the user's avatar
     * bitmap.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.user_center, menu);
        MenuItem userCenterItem = menu.findItem(R.id.user_center);
        if (userCenterItem != null) {
            userCenterItem.setIcon(new BitmapDrawable(getResources(), IconUtil.getUserAvatar()));
        }
        return true;
    }

    /**
     * Opens the user center for its item; other items fall through to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.user_center) {
            startActivity(new Intent(this, UserCenterActivity.class));
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shows the overlay permission dialog on the main thread when OverlayCheckTask finds the
     * permission missing. Both API branches use the same open label and differ only in the
     * listener: below API 23 it opens a vendor settings page, otherwise the system overlay screen.
     * Cancel runs the check again through onResume.
     */
    class OverlayPermissionHandler extends Handler {

        /**
         * Strong reference that the button listeners use as their context.
         */
        final WTMainActivity activity;
        private final WeakReference<WTMainActivity> activityRef;

        public OverlayPermissionHandler(WTMainActivity activity) {
            this.activityRef = new WeakReference(activity);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            String title="悬浮窗权限";
            String message = "检测到未开启悬浮窗权限，请前往开启，否则可能影响正常测试";
            String openButtonText;
            View.OnClickListener openClickListener=null;
            if (Build.VERSION.SDK_INT < 23) {
                openButtonText = "前往开启";
                openClickListener = new OverlayOldApiClickListener(this);
            } else {
                openButtonText = "前往开启";
                openClickListener = new OverlaySettingsClickListener(this);
            }
            String cancelButtonText = "取消";
            View.OnClickListener cancelClickListener = new OverlayRecheckClickListener(this);
            DialogHelper.showOptionDialog(this.activity, title, message, true, false, cancelButtonText, cancelClickListener, openButtonText, openClickListener, false, false);
        }
    }
}
