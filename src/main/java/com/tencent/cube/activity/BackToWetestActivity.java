/*
 * Acts as a redirect: on creation it opens the generic home page in generic view mode and the cube
 * home page in any other mode, then finishes itself.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.cube.application.WTApplication;

/**
 * 根据视图模式返回相应主页的活动界面
 */
public class BackToWetestActivity extends AppCompatActivity {

    /**
     * onCreate
     * 参见基类说明onCreate(Bundle savedInstanceState)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WTApplication application = (WTApplication) WTApplication.getAppContext();
        // 取得跳转方向
        Intent intent;
        if (application.getViewMode() == WTApplication.ViewMode.GENERIC_VIEW) {
            intent = new Intent(this, GenericHomePageActivity.class);
        } else {
            intent = new Intent(this, CubeHomePageActivity.class);
        }
        // Reorder-to-front brings an existing home page instance forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // 跳转至相应的页面
        startActivity(intent);
        // 结束当前活动
        finish();
    }
}
