/*
 * Toolbar menu listener for TestResultsActivity. It takes every item click by returning true and
 * does nothing else.
 */
package com.tencent.cube.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class TestResultsToolbarListener implements Toolbar.OnMenuItemClickListener {
    final TestResultsActivity activity;

    TestResultsToolbarListener(TestResultsActivity testresultsactivity) {
        activity = testresultsactivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem) {
        return true;
    }

}
