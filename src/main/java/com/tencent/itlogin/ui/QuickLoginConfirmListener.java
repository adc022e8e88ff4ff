/*
 * Closes the quick-login notice and switches the dialog to the ID + PIN form through the owning
 * listener's host.
 */
package com.tencent.itlogin.ui;

import android.content.DialogInterface;

final class QuickLoginConfirmListener implements DialogInterface.OnClickListener {
	private QuickLoginClickListener owner;

	QuickLoginConfirmListener(QuickLoginClickListener o) {
		owner = o;
	}

	@Override
	public final void onClick(DialogInterface di, int i) {
		di.dismiss();
		LoginDialog.showPinMode(owner.host);
	}
}
