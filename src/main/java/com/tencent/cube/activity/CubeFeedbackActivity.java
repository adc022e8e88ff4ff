/*
 * Lets the user type and submit feedback. onCreate wires a text watcher on the input and a click
 * listener on the submit button, which starts disabled. The count, input, button, pending-text and
 * handler fields are package-visible, so the watcher, listener, task and handler classes created
 * with this activity can reach them. submitFeedback throttles requests against lastSubmitTime and
 * runs the submit task on a new thread.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.cube.util.DialogHelper;
import com.tencent.cube.util.IconUtil;
import com.tencent.wefpmonitor.R;

/**
 * 用于显示反馈的界面
 */
public class CubeFeedbackActivity extends AppCompatActivity {

    private Toolbar toolbar;

    TextView countText;
    EditText inputText;
    Button submitButton;

    int wordCount = 0;
    int lastCount = 0;
    private final int maxLength = 200;

    /**
     * Starts at 0, so the first submission always passes the five-second check; this class only
     * reads it.
     */
    private long lastSubmitTime;

    CharSequence pendingText;

    Handler handler = new FeedbackResultHandler(this);

    /**
     * onCreate
     * 参见基类说明onCreate(Bundle savedInstanceState)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // 设置状态栏相关内容
        toolbar = (Toolbar) findViewById(R.id.gtoolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TextView barTitle = (TextView) findViewById(R.id.toolbar_title);
            barTitle.setText("反馈");
        }
        toolbar.setNavigationOnClickListener(new CubeFeedbackBackListener(this));

        countText = (TextView) findViewById(R.id.text_count);
        inputText = (EditText) findViewById(R.id.user_input);

        inputText.addTextChangedListener(new FeedbackTextWatcher(this));

        submitButton = (Button) findViewById(R.id.submit_suggest);
        submitButton.setOnClickListener(new FeedbackSubmitClickListener(this));
        // The submit button starts disabled; this class itself never enables it.
        submitButton.setEnabled(false);
    }

    /**
     * 提交用户反馈，提交过于频繁时提示用户
     */
    final void submitFeedback() {
        final long TIME_CUBIC = 5000;
        // A submission less than 5000 ms after lastSubmitTime only shows a dialog. With
        // lastSubmitTime at 10000, a call at 13000 gives 3000 and is refused, while a call at
        // 16000 gives 6000 and starts the task.
        if (System.currentTimeMillis() - lastSubmitTime < TIME_CUBIC) {
            DialogHelper.showInfoDialog(this, "您的反馈频率过高",
                    "上一条反馈已经在成功中，请您耐心等待！", true);
        } else {
            // Each accepted submission runs on a fresh thread off the UI thread, with the task
            // holding this activity.
            new Thread(new FeedbackSubmitTask(this)).start();
        }
    }

    /**
     * 定义了创建图标MenuItem的操作
     * 参见基类说明public boolean onCreateOptionsMenu(Menu menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        CubeFeedbackActivity.super.onCreateOptionsMenu(menu);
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
        // noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.user_center) {
            // 获取跳转的意图，并进行提交
            final Intent intent;
            intent = new Intent(this, UserCenterActivity.class);
            // The user center is reordered to the front and this screen is finished, so back does
            // not lead here again.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return true;
        }
        return CubeFeedbackActivity.super.onOptionsItemSelected(item);
    }
}
