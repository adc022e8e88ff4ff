/*
 * Closes the dialog whose button was pressed; the LoginDialog passed to the constructor is
 * ignored.
 */
package com.tencent.itlogin.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	DismissDialogListener(LoginDialog loginDialog) {
	}

	@Override
	public final void onClick(DialogInterface di, int i) {
		di.dismiss();
	}
}
