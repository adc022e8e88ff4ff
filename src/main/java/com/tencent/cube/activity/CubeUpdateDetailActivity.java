/*
 * Shows one update note chosen earlier, filling the title, time and description views from the
 * note that the application holds as selected. The toolbar back button uses a listener built with
 * this activity. The menu icon is the application's screenshot bitmap, and choosing it opens the
 * user center while this screen stays on the back stack.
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
import android.widget.TextView;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.AppMeta;
import com.tencent.wefpmonitor.R;

public class CubeUpdateDetailActivity extends AppCompatActivity {

    private TextView titleText;
    private TextView timeText;
    private TextView descText;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_detail);

        toolbar = (Toolbar) findViewById(R.id.gtoolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TextView barTitle = (TextView) findViewById(R.id.toolbar_title);
            barTitle.setText("功能更新");
        }
        toolbar.setNavigationOnClickListener(new CubeUpdateDetailCloseListener(this));

        titleText = (TextView) findViewById(R.id.title);
        timeText = (TextView) findViewById(R.id.time);
        descText = (TextView) findViewById(R.id.detail_desc);

        WTApplication application = (WTApplication) WTApplication.getAppContext();
        // The note must not be null, since its fields are read straight away.
        AppMeta note = application.getSelectedUpdateNote();

        // Values are read once here, so a later change of the selected note does not show on this
        // screen until the screen is recreated.
        titleText.setText(note.getName());
        timeText.setText(note.getPath());
        descText.setText(note.getLabel());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CubeUpdateDetailActivity.super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.user_center, menu);
        // 更新图标，使得图标显示为用户的头像
        MenuItem menuItem = menu.findItem(R.id.user_center);
        if (menuItem != null) {
            // Unlike the other screens here, the icon bitmap comes from getScreenshot on the
            // application, not from IconUtil's user icon.
            BitmapDrawable drawable = new BitmapDrawable(getResources(),
                    ((WTApplication) WTApplication.getAppContext()).getScreenshot());
            menuItem.setIcon(drawable);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.user_center) {
            // The user center is started with no flags and no finish, so back returns to this
            // note.
            startActivity(new Intent(this, UserCenterActivity.class));
            return true;
        }
        return CubeUpdateDetailActivity.super.onOptionsItemSelected(item);
    }
}
