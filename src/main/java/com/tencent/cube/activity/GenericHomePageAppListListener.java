/*
 * Click handler that starts AppListActivity from the generic home page with FLAG_ACTIVITY_NEW_TASK
 * set. The intent has no extras, and startActivity returns no result to this screen.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class GenericHomePageAppListListener implements View.OnClickListener {
    final GenericHomePageActivity activity;

    GenericHomePageAppListListener(GenericHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AppListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
