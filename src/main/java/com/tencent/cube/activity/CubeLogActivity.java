/*
 * Lists past monitor test records, lets the user filter them by engine version, and can delete
 * them all. onCreate loads the monitor log into the application, removes orphan files, copies
 * every entry into logs and binds the adapter. It then sets up a fixed-offset date formatter, the
 * toolbar and four filter tabs whose listeners are built with this activity. Filtering always
 * rebuilds logs from the application's entry set instead of narrowing the current list, and
 * refreshLogs reapplies currentFilter, which starts at ALL_LOG, when a new intent carries the
 * expected refresh value.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.cube.adapter.LogListAdapter;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.util.IconUtil;
import com.tencent.wefpmonitor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CubeLogActivity extends AppCompatActivity {

    private SimpleDateFormat dateFormat;
    private RecyclerView logList;
    private Button clearButton;

    /**
     * The list the adapter displays; filterLogs and clearLogs clear and refill it in place.
     */
    private List<GameEngineInfo> logs;
    private LogListAdapter adapter;

    private Toolbar toolbar;

    // 日志过滤的类型：全部、Unity、通用、其他
    enum LogType {
        ALL_LOG,
        UNITY_LOG,
        GENERIC_LOG,
        OTHER_LOG
    }

    // 用于保存当前的filter
    LogType currentFilter = LogType.ALL_LOG;

    /**
     * Each tab pairs a private layout that takes the click with a package-visible text and icon
     * that highlightFilter recolours.
     */
    private LinearLayout allLogLayout;
    TextView allLogText;
    ImageView allLogIcon;

    private LinearLayout unityLogLayout;
    TextView unityLogText;
    ImageView unityLogIcon;

    private LinearLayout genericLogLayout;
    TextView genericLogText;
    ImageView genericLogIcon;

    private LinearLayout otherLogLayout;
    TextView otherLogText;
    ImageView otherLogIcon;

    /**
     * Built with this activity when the object is constructed, and attached to the clear button in
     * onCreate.
     */
    private android.view.View.OnClickListener clearClickListener = new CubeLogClearClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_log);

        logList = (RecyclerView) findViewById(R.id.rv_testlogger);

        logs = new ArrayList<GameEngineInfo>();
        logList.setLayoutManager(new LinearLayoutManager(this));

        // Loading runs before the entries are read below, so the copied list reflects what was
        // just loaded; orphan files are cleaned in between.
        WTApplication application = (WTApplication) WTApplication.getAppContextHolder();
        // 加载日志
        application.loadMonitorLog();
        application.cleanOrphanFiles();

        // Copies the application's entry set into a list the adapter can index; the row order is
        // the set's iteration order.
        for (GameEngineInfo engine : application.getMonitorEntries()) {
            logs.add(engine);
        }

        adapter = new LogListAdapter(this, logs);
        logList.setAdapter(adapter);

        // Adds a 20-pixel gap above every row except the first; see ItemSpacingDecoration.
        logList.addItemDecoration(new ItemSpacingDecoration(20));

        // Times are formatted with a fixed GMT+08:00 offset whatever the device zone is, and the
        // adapter gets this same formatter.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone chinaTimeZone = TimeZone.getTimeZone("GMT+08:00");
        if (chinaTimeZone != null) {
            dateFormat.setTimeZone(chinaTimeZone);
        }
        adapter.setDateFormat(dateFormat);

        clearButton = (Button) findViewById(R.id.btnClearLogLst);

        clearButton.setOnClickListener(clearClickListener);
        // The clear button is hidden from the start and is also disabled when there are no
        // entries; clearLogs disables it again after emptying the list.
        clearButton.setVisibility(View.GONE);

        // 自定义状态栏
        toolbar = (Toolbar) findViewById(R.id.logtoolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TextView barTitle = (TextView) findViewById(R.id.toolbar_title);
            barTitle.setText("历史测试");
        }
        toolbar.setNavigationOnClickListener(new CubeLogCloseListener(this));

        if (adapter.getItemCount() == 0) {
            clearButton.setEnabled(false);
        }

        allLogLayout = (LinearLayout) findViewById(R.id.all_log);
        allLogText = (TextView) findViewById(R.id.all_log_text);
        allLogIcon = (ImageView) findViewById(R.id.all_log_image);
        // Each of the four tabs gets its own listener object holding this activity.
        allLogLayout.setOnClickListener(new CubeLogAllFilterListener(this));

        unityLogLayout = (LinearLayout) findViewById(R.id.unity_log);
        unityLogText = (TextView) findViewById(R.id.unity_log_text);
        unityLogIcon = (ImageView) findViewById(R.id.unity_log_image);
        unityLogLayout.setOnClickListener(new CubeLogUnityFilterListener(this));

        genericLogLayout = (LinearLayout) findViewById(R.id.generic_log);
        genericLogText = (TextView) findViewById(R.id.generic_log_text);
        genericLogIcon = (ImageView) findViewById(R.id.generic_log_image);
        genericLogLayout.setOnClickListener(new CubeLogGenericFilterListener(this));

        otherLogLayout = (LinearLayout) findViewById(R.id.other_log);
        otherLogText = (TextView) findViewById(R.id.other_log_text);
        otherLogIcon = (ImageView) findViewById(R.id.other_log_image);
        otherLogLayout.setOnClickListener(new CubeLogOtherFilterListener(this));
    }

    // 取消当前的高亮显示点击的框
    final void highlightFilter(LogType filter) {
        // Recolours only the one tab named by filter, giving it black_gray text and the text_white
        // icon background; the other three tabs are left as they are.
        switch (filter) {
            case ALL_LOG:
                allLogText.setTextColor(getResources().getColor(R.color.black_gray));
                allLogIcon.setBackgroundResource(R.drawable.text_white);
                break;
            case UNITY_LOG:
                unityLogText.setTextColor(getResources().getColor(R.color.black_gray));
                unityLogIcon.setBackgroundResource(R.drawable.text_white);
                break;
            case GENERIC_LOG:
                genericLogText.setTextColor(getResources().getColor(R.color.black_gray));
                genericLogIcon.setBackgroundResource(R.drawable.text_white);
                break;
            case OTHER_LOG:
                otherLogText.setTextColor(getResources().getColor(R.color.black_gray));
                otherLogIcon.setBackgroundResource(R.drawable.text_white);
                break;
        }
    }

    // 过滤显示结果
    final void filterLogs(LogType filter) {
        // logs is rebuilt from the application's full entry set each time, so going from UNITY_LOG
        // back to ALL_LOG restores every entry.
        logs.clear();
        WTApplication application = (WTApplication) WTApplication.getAppContextHolder();
        Set<GameEngineInfo> monitorEntries = application.getMonitorEntries();
        // The version value picks the tab: 1 goes to UNITY_LOG, 4 to GENERIC_LOG, and 2 or 3 to
        // OTHER_LOG; an entry with any other version shows only under ALL_LOG.
        switch (filter) {
            case ALL_LOG:
                for (GameEngineInfo info : monitorEntries) {
                    logs.add(info);
                }
                break;
            case UNITY_LOG:
                for (GameEngineInfo info : monitorEntries) {
                    if (info.getVersion() == 1) {
                        logs.add(info);
                    }
                }
                break;
            case GENERIC_LOG:
                for (GameEngineInfo info : monitorEntries) {
                    if (info.getVersion() == 4) {
                        logs.add(info);
                    }
                }
                break;
            case OTHER_LOG:
                for (GameEngineInfo info : monitorEntries) {
                    if ((info.getVersion() == 3) || (info.getVersion() == 2)) {
                        logs.add(info);
                    }
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 清空日志并刷新页面
     */
    public void clearLogs() {
        // Clears the application's entries and the logs list the adapter shows.
        WTApplication application = (WTApplication) WTApplication.getAppContextHolder();
        // Stored monitor data is deleted first and then the on-screen list is emptied; the adapter
        // then reports zero items, so the button is disabled.
        application.deleteAllMonitorData();
        logs.clear();
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            clearButton.setEnabled(false);
        }
    }

    /**
     * 根据当前的过滤类型刷新结果
     */
    public void refreshLogs() {
        // Re-reads the application's entries through the active tab's rule, picking up entries
        // added since the last build.
        filterLogs(currentFilter);
    }

    /**
     * 接受activity是否要更新信息
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        // A missing refresh extra defaults to 1003; only the value 1002 triggers a refresh, and
        // any other value is ignored.
        int value = intent.getIntExtra("refresh", 1003);
        if (value == 1002) {
            refreshLogs();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 定义了创建图标MenuItem的操作
     * 参见基类说明public boolean onCreateOptionsMenu(Menu menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CubeLogActivity.super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.user_center, menu);
        // 更新图标，使得图标显示为用户的头像
        MenuItem menuItem = menu.findItem(R.id.user_center);
        // The icon swap is skipped when the inflated menu has no user_center item; returning true
        // shows the menu either way.
        if (menuItem != null) {
            BitmapDrawable drawable =
                    new BitmapDrawable(getResources(), IconUtil.getUserIcon());
            menuItem.setIcon(drawable);
        }
        return true;
    }

    /**
     * 定义了获取用户对图标的点击操作
     * 参见基类说明public boolean onOptionsItemSelected(MenuItem item)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.user_center) {
            // 获取跳转的意图，并进行提交
            final Intent intent;
            intent = new Intent(this, UserCenterActivity.class);
            // The user center is reordered to the front, and this screen is finished so that back
            // skips it.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 除第一项外，每一项的顶部留出间距
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * The gap in pixels, applied as the top offset.
         */
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only views whose adapter position is nonzero get the top offset. All others keep a
            // zero offset.
            if (parent.getChildAdapterPosition(view) != 0) {
                // With three rows, positions 1 and 2 each get top = spacing, which leaves one gap
                // between each pair of rows and none above the first row.
                outRect.top = spacing;
            }
        }
    }
}
