package com.tencent.cube.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.IconUtil;
import com.tencent.wefpmonitor.R;

/**
 * The user center: the signed-in user's avatar and name, rows to the test records, feedback,
 * update notes and about screens, and logout.
 */
public class UserCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.uc_user_center);
        toolbar.setNavigationOnClickListener(new UserCenterFinishListener(this));

        // AvatarLoader keeps the round avatar once it is loaded; until then the layout's default shows.
        Bitmap avatar = IconUtil.getUserAvatar();
        if (avatar != null) {
            ((ImageView) findViewById(R.id.avatar)).setImageBitmap(avatar);
        }
        ((TextView) findViewById(R.id.nick)).setText(
                ((WTApplication) WTApplication.getAppContext()).getSettings().getString("nick", ""));

        findViewById(R.id.log_row).setOnClickListener(new OpenCubeLogListener(this));
        findViewById(R.id.feedback_row).setOnClickListener(new OpenFeedbackListener(this));
        findViewById(R.id.update_row).setOnClickListener(new OpenUpdateInfoListener(this));
        findViewById(R.id.about_row).setOnClickListener(new OpenAboutListener(this));
        findViewById(R.id.logout).setOnClickListener(new LogoutClickListener(this));
    }
}
