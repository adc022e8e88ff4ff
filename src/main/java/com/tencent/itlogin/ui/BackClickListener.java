package com.tencent.itlogin.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private LoginDialog host;

	BackClickListener(LoginDialog a_) {
		host = a_;
	}

	@Override
	public final void onClick(View view) {
		// The token-login button opens the same ID + PIN form as confirming the quick-login notice.
		LoginDialog.showPinMode(host);
	}
}
