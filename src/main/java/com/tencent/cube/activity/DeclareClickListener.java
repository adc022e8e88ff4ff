/*
 * Opens WetestDeclareActivity on click and does not finish LoginActivity, so it stays on the back
 * stack.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

class DeclareClickListener implements android.view.View.OnClickListener {
    final LoginActivity activity;

    DeclareClickListener(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WetestDeclareActivity.class);
        activity.startActivity(intent);
    }
}
