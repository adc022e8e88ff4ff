package com.tencent.itlogin.ui;

import android.content.DialogInterface;

/** Closes the "no network" notice of the login button. */
final class NetworkErrorListener implements DialogInterface.OnClickListener {
	NetworkErrorListener(LoginClickListener owner) {
	}

	@Override
	public final void onClick(DialogInterface di, int i) {
		di.dismiss();
	}
}
