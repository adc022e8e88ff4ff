/*
 * Screen that shows the service agreement text. It installs the toolbar as the action bar with
 * white title text, fills the custom title view, routes the navigation icon to
 * WetestDeclareBackListener and makes the description view scroll.
 */
package com.tencent.cube.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.tencent.wefpmonitor.R;

public class WetestDeclareActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView descView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wetest_declare);

        toolbar = (Toolbar)findViewById(R.id.gtoolbar);

        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        setSupportActionBar(toolbar);

        // The custom title view is filled only when setSupportActionBar actually produced an
        // action bar.
        if(getSupportActionBar() != null){

            TextView mTitle = (TextView)findViewById(R.id.toolbar_title);
            mTitle.setText("示例科技WeTest平台服务协议");
        }

        toolbar.setNavigationOnClickListener(new WetestDeclareBackListener(this));
        descView = (TextView)findViewById(R.id.desc);
        // ScrollingMovementMethod lets the TextView scroll its own long text without an enclosing
        // ScrollView.
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
