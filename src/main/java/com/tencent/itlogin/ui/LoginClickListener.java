/*
 * Handles the login button. It hides the keyboard, then stops with an alert when there is no
 * network. When auto-login is enabled it hands off to that. Otherwise it checks the account and
 * PIN fields and starts a TokenLoginTask with both.
 */
package com.tencent.itlogin.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.tencent.itlogin.crypto.EncryptedPrefs;
import com.tencent.itlogin.log.Logger;

final class LoginClickListener implements View.OnClickListener {
	private LoginDialog host;

	LoginClickListener(LoginDialog a_) {
		host = a_;
	}

	@Override
	public final void onClick(View view) {
		LoginDialog.hideKeyboard(host, view);
		// A network type of -1 stops the login before any field is read.
		if (EncryptedPrefs.getNetworkType(host.getContext()
				.getApplicationContext()) == -1) {
			new AlertDialog.Builder(view.getContext()).setTitle("提示")
					.setMessage("当前网络异常，请检查网络后登录")
					.setPositiveButton(android.R.string.yes, new NetworkErrorListener(this))
					.show();
			return;
		}
		if (LoginDialog.isAutoLoginEnabled(host)) {
			LoginDialog.startAutoLogin(host);
			return;
		}
		// The account name is kept on the host, not in a local, so it stays there after this
		// click.
		host.pendingName = host.accountInput.getText().toString();
		String password = host.pinInput.getText().toString();
		Logger.appendBuffer("onClick login,begin login now!");
		// An empty account or PIN only shows a toast, and no task is started.
		if (host.pendingName.length() <= 0 || password.length() <= 0) {
			Toast.makeText(host.context, "用户名或密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			host.new TokenLoginTask(host.getContext(), (byte) 0).execute(new String[]{
					host.pendingName, password});
		}
	}

}
