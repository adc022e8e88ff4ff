/*
 * Cancel-button action for the restore dialog built by RestoreDataHandler: it dismisses the
 * dialogs and deletes the auditlog file instead of restoring it.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DialogHelper;

import java.io.File;

class DeleteAuditLogClickListener implements View.OnClickListener {
    final RestoreDataHandler handler;

    DeleteAuditLogClickListener(RestoreDataHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {

        DialogHelper.dismissAll();


        // getFileStreamPath resolves the name inside the app's private files directory; the exists
        // check skips the delete when there is no file.
        File file = WTApplication.getAppContextHolder().getFileStreamPath("auditlog");

        if (file.exists()) {
            file.delete();
        }
    }
}
