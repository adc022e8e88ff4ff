/*
 * Item click handler for the update notes list. It takes the clicked AppMeta from listView, stores
 * it in WTApplication as the selected update note, then starts CubeUpdateDetailActivity. The
 * intent carries no extras, so this code hands the note over only through the application object.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.AppMeta;

class CubeUpdateInfoItemClickListener implements AdapterView.OnItemClickListener {
    final CubeUpdateInfoListActivity activity;

    CubeUpdateInfoItemClickListener(CubeUpdateInfoListActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {

            // 获取点击的项
            AppMeta meta = (AppMeta) activity.listView
                    .getItemAtPosition(arg2);
            // The note is stored before startActivity so that it is already set when the detail
            // screen opens.
            WTApplication app = (WTApplication) WTApplication.getAppContext();
            app.setSelectedUpdateNote(meta);
            Intent intent = new Intent(activity, CubeUpdateDetailActivity.class);
            activity.startActivity(intent);
    }
}
