/*
 * On click, first clicks the guide OK button if the guide is showing, then shows the exit dialog
 * when one exists. Both steps can run on one click.
 */
package com.tencent.wetestcontroller;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    MenuClickListener(ControllerActivity activity) {
        this.activity = activity;

    }

    public void onClick(View v) {
        if (activity.guideShowing) {
            activity.guideOkButton.performClick();
        } 
        
        if (activity.exitDialog != null) {
            activity.exitDialog.show();
        } 
    }
    
    final ControllerActivity activity;

}
