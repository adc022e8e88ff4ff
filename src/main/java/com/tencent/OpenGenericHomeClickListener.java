/*
 * Click handler that starts the generic home page activity from the held main activity. The main
 * screen attaches it to its generic row, so a tap opens that page.
 */
package com.tencent;

import android.content.Intent;
import android.view.View;

import com.tencent.cube.activity.GenericHomePageActivity;

class OpenGenericHomeClickListener implements View.OnClickListener {

    final WTMainActivity activity;

    OpenGenericHomeClickListener(WTMainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GenericHomePageActivity.class);
        activity.startActivity(intent);
    }
}
