/*
 * Starts quick login. After hiding the keyboard, a GetCodeTask runs only when both the workspace
 * and MOA apps are installed. Otherwise the user is told to use token login, the confirm button
 * opens the PIN form, and the host's listener gets a failure with status 2001.
 */
package com.tencent.itlogin.ui;

import android.app.AlertDialog;
import android.view.View;

import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginSDK;

final class QuickLoginClickListener implements View.OnClickListener {
	LoginDialog host;

	QuickLoginClickListener(LoginDialog a_) {
		host = a_;
	}

	@Override
	public final void onClick(View view) {
		LoginDialog.hideKeyboard(host, view);
		if (ITLoginSDK.isWorkspaceInstalled(host.context)
				&& ITLoginSDK.isMoaAppInstalled(host.context)) {
			host.new GetCodeTask(host.context, (byte) 0)
					.execute(new String[0]);
		} else {
			new AlertDialog.Builder(view.getContext())
					.setTitle("快速登录")
					.setMessage(
							"您未安装MOA或当前MOA版本不支持快速登录，请使用token登录方式进行登录")
					.setPositiveButton("确定",
							new QuickLoginConfirmListener(this)).show();
			// The failure is reported at once, while the alert is still showing, not after the
			// user confirms.
			ITLoginError e = new ITLoginError();
			e.setStatus_id(2001);
			e.setMsg("请先通过AD验证");
			host.listener.onLoginFailure(e);
		}
	}
}
