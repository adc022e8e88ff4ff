/*
 * Close button of TestResultsActivity. Finishing the activity returns to the screen below it on
 * the back stack.
 */
package com.tencent.cube.activity;

import android.view.View;

class TestResultsCloseListener implements android.view.View.OnClickListener {
    final TestResultsActivity activity;

    TestResultsCloseListener(TestResultsActivity testresultsactivity) {
        activity = testresultsactivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
