/*
 * Button listener for a dialog that holds a checkbox: pressing it always dismisses the dialog, and
 * stores autokill=true in the settings preferences only when the box is ticked.
 */
package com.tencent.cube.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.CheckBox;

import com.tencent.cube.application.WTApplication;

class AutoKillClickListener implements View.OnClickListener {
    final CubeHomePageActivity activity;
    final CheckBox checkBox;
    final AlertDialog dialog;

    AutoKillClickListener(CubeHomePageActivity activity, CheckBox checkBox, AlertDialog dialog) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An unticked box writes nothing, so an earlier true value stays in place instead of being
        // reset to false.
        if (checkBox.isChecked()) {
            Editor editor = ((WTApplication)WTApplication.getAppContextHolder()).getSettingsPrefs().edit();
            editor.putBoolean("autokill", true).apply();
        }

        dialog.dismiss();
    }
}
