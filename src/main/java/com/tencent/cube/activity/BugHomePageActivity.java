/*
 * Shows the performance-analysis home screen, which has a toolbar with a custom title, a
 * navigation button and one user-center menu item. The navigation button brings the main activity
 * forward. The menu item opens the user-center screen.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tencent.WTMainActivity;
import com.tencent.cube.util.IconUtil;
import com.tencent.wefpmonitor.R;

public class BugHomePageActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String title = null;
    int mode = 1;

    private long lastTime = -1;
    private boolean loading = false;
    private int count = 0;

    private boolean flagG = false;
    private boolean flagH = false;
    private boolean flagI = false;

    private final String androidHint = "\nAndroid7.0手机目前无法进行此类分析\n";
    private final String nonRootHint = "\n非Root手机无法进行此类分析\n";

    private boolean isAndroidN = false;
    private boolean isRoot = false;
    private int retryCount = 0;
    private int testType = 0;
    private long startTime = 0;
    private boolean firstShow = true;
    private int status = 0;
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_home_page);
        toolbar = (Toolbar) findViewById(R.id.gtoolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        // The title goes into the layout's own toolbar_title TextView rather than the action bar
        // title, and only once the toolbar has been installed as the support action bar.
        if (getSupportActionBar() != null) {
            TextView titleView = (TextView) findViewById(R.id.toolbar_title);
            titleView.setText("性能分析");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent starter = new Intent(BugHomePageActivity.this, WTMainActivity.class);
                // REORDER_TO_FRONT brings an existing WTMainActivity instance forward instead of
                // stacking a new one, and this activity stays in the task behind it.
                starter.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(starter);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_center, menu);
        //设置icon
        MenuItem item = menu.findItem(R.id.user_center);
        if (null != item) {
            // The icon bitmap is generated at runtime by IconUtil.createIcon. Passing the
            // resources lets the drawable pick up the display density when it scales.
            BitmapDrawable icon = new BitmapDrawable(getResources(), IconUtil.createIcon());
            item.setIcon(icon);
        }
        // Returning true tells the framework to display the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = false;
        //noinspection SimplifiableIfStatement
        if (id == R.id.user_center) {

            Intent starter = new Intent(BugHomePageActivity.this, UserCenterActivity.class);
            startActivity(starter);

            result = true;
        } else {
            // Any item other than the user center falls through to the default handling, whose
            // result is passed back unchanged.
            result = super.onOptionsItemSelected(item);
        }
        return result ;
    }

}
