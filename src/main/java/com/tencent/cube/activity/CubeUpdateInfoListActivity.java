/*
 * Lists the change-log entries supplied by ChangeLogProvider and forwards row taps to a listener
 * built with this activity. onCreate sets up the toolbar with a close listener, fetches the
 * entries once and binds them to the adapter; this class does not reload the list afterwards. The
 * menu shows the user icon and opens the user center while keeping this screen on the back stack.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.cube.adapter.UpdateListAdapter;
import com.tencent.cube.manager.ChangeLogProvider;
import com.tencent.cube.model.AppMeta;
import com.tencent.cube.util.IconUtil;
import com.tencent.wefpmonitor.R;

import java.util.List;

public class CubeUpdateInfoListActivity extends AppCompatActivity {

    ListView listView;
    private UpdateListAdapter adapter;

    private Toolbar toolbar;

    private List<AppMeta> updates;

    /**
     * Created with this activity when the object is constructed, before onCreate, and attached to
     * the list there.
     */
    private AdapterView.OnItemClickListener itemClickListener = new CubeUpdateInfoItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info_list);

        toolbar = (Toolbar) findViewById(R.id.gtoolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TextView barTitle = (TextView) findViewById(R.id.toolbar_title);
            barTitle.setText("功能更新");
        }
        toolbar.setNavigationOnClickListener(new CubeUpdateInfoListCloseListener(this));

        listView = (ListView) findViewById(R.id.updatelist);
        // The entries are fetched once, and the adapter is given this list directly.
        updates = ChangeLogProvider.getChangeLogs();

        adapter = new UpdateListAdapter(this, R.layout.update_list_item, updates);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CubeUpdateInfoListActivity.super.onCreateOptionsMenu(menu);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.user_center) {
            // The user center is started without flags and without finishing this screen, so back
            // leads here again.
            startActivity(new Intent(this, UserCenterActivity.class));
            return true;
        }
        return CubeUpdateInfoListActivity.super.onOptionsItemSelected(item);
    }
}
