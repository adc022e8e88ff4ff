/*
 * Click handler for a dialog button. If the given checkbox is ticked, it saves autokill_generic as
 * true in the application's settings preferences; in every case it then dismisses the dialog.
 */
package com.tencent.cube.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.tencent.cube.application.WTApplication;

class GenericHomePageAutoKillDialogListener implements View.OnClickListener {
    final GenericHomePageActivity activity;
    final CheckBox checkBox;
    final AlertDialog dialog;

    GenericHomePageAutoKillDialogListener(GenericHomePageActivity activity, CheckBox checkBox, AlertDialog dialog) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An unticked box leaves any stored value as it was, since nothing here writes false.
        // apply() commits the preference asynchronously.
        if(checkBox.isChecked())
            ((WTApplication)WTApplication.getAppContextHolder()).getSettingsPrefs().edit().putBoolean("autokill_generic",true).apply();
        dialog.dismiss();
    }
}
