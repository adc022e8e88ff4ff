/*
 * Shows the installed apps in a searchable list so one can be picked as the test target. onCreate
 * sets up the toolbar and, from API 19, a tinted status bar. It reads every installed app once
 * into allApps, picks an info repository by view mode, and binds an adapter to filteredApps.
 * Typing in the search box goes through a watcher built with this activity, and filterApps refills
 * filteredApps from allApps and tells the adapter to redraw. Row taps go to a listener that also
 * holds this activity.
 */
package com.tencent.cube.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.cube.adapter.AppListAdapter;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.AppManager;
import com.tencent.cube.model.AppEntry;
import com.tencent.cube.model.AppInfo;
import com.tencent.wefpmonitor.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    ListView listView;
    private EditText searchInput;
    private AppListAdapter adapter;
    // 应用信息仓库
    AppInfo repository;
    // 获取系统PackageManager对应的实例
    PackageManager packageManager;
    // 所有应用的列表
    private List<AppEntry> allApps;
    // 根据EditText内容过滤应用的列表
    private List<AppEntry> filteredApps;

    /**
     * Created when the activity object is built, before onCreate runs, and attached to the list
     * only at the end of onCreate.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AppListItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        // 自定义状态栏
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TextView barTitle = (TextView) findViewById(R.id.toolbar_title);
            barTitle.setText("选择测试对象");
        }
        toolbar.setNavigationOnClickListener(new AppListBackListener(this));
        // 设置状态栏的颜色
        if (Build.VERSION.SDK_INT >= 19) {
            Window app_list = getWindow();
            app_list.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            app_list.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tinter = new SystemBarTintManager(this);
            tinter.setStatusBarTintColor(Color.parseColor("#3367d6"));
            tinter.setStatusBarTintEnabled(true);
        }

        searchInput = (EditText) findViewById(R.id.et_search);
        // The watcher holds this activity so it can call filterApps as the search text changes.
        searchInput.addTextChangedListener(new AppListSearchWatcher(this));

        allApps = AppManager.getInstalledApps();
        filteredApps = new ArrayList<AppEntry>();

        // 根据Viewmode使用不同的仓库，如果不是Unity的，
        // 则使用Monitor仓库。
        WTApplication application = (WTApplication) WTApplication.getAppContext();
        // The repository is filled from the report cache in Unity view and from the monitor cache
        // in any other mode; this class sets it once here and does not change it later.
        if (application.getViewMode() == WTApplication.ViewMode.UNITY_VIEW) {
            repository = ((WTApplication) getApplication()).getReportCache();
        } else {
            repository = ((WTApplication) getApplication()).getMonitorCache();
        }
        packageManager = WTApplication.getAppContext().getPackageManager();
        listView = (ListView) findViewById(R.id.applist);
        // filterApps must run after the adapter exists, because it ends with notifyDataSetChanged;
        // the empty keyword puts every app into filteredApps, so the list starts unfiltered.
        adapter = new AppListAdapter(this, R.layout.app_list_item, filteredApps);
        filterApps("");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 过滤显示的app
     * @param keyword 过滤app的关键字
     */
    final void filterApps(String keyword) {
        // Label and keyword are both lowercased with the default locale. The keyword must not be
        // null.
        filteredApps.clear();
        // filteredApps is emptied and refilled in place rather than replaced, so the list object
        // handed to the adapter in onCreate is the one that changes.
        Locale runtime = Locale.getDefault();
        for (AppEntry entry: allApps) {
            // Matching is a case-insensitive substring test: keyword "ma" keeps labels "Maps" and
            // "Gmail" but drops "Clock". An empty keyword keeps every entry.
            if (entry.getLabel().toString().toLowerCase(runtime).contains(keyword.toLowerCase(runtime))
                    || keyword.equals("")) {
                filteredApps.add(entry);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for the action_settings item without doing anything else; any other item
        // falls through to the base class.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }
}
