package com.tencent.itlogin.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private LoginDialog host;

	BackClickListener(LoginDialog a_) {
		host = a_;
	}

	@Override
	public final void onClick(View view) {
		// Back uses the same cancel path as confirming the quick-login notice.
		LoginDialog.cancelLogin(host);
	}
}
