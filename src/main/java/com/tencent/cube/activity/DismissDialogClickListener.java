/*
 * Dialog button listener that dismisses its dialog whichever button was pressed.
 */
package com.tencent.cube.activity;

import android.content.DialogInterface;

final class DismissDialogClickListener implements android.content.DialogInterface.OnClickListener {


    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
