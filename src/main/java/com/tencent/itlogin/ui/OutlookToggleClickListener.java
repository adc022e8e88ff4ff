/*
 * Switches the PIN field between token mode and Outlook-password mode, with host.autoLoginEnabled
 * holding the current mode. Each switch hides the keyboard, clears the field, and changes its hint
 * and input type.
 */
package com.tencent.itlogin.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class OutlookToggleClickListener implements View.OnClickListener {
	private LoginDialog host;

	OutlookToggleClickListener(LoginDialog a_) {
		host = a_;
	}

	@Override
	public final void onClick(View view) {
		InputMethodManager imm = (InputMethodManager) host.context
				.getSystemService("input_method");
		View focused = host.getCurrentFocus();
		// getCurrentFocus can return null when no view has focus, and then there is no keyboard to
		// hide.
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
		if (host.autoLoginEnabled) {
			host.autoLoginEnabled = false;
			host.pinInput.setHint("PIN+TOKEN");
			host.pinInput.setText("");
			// numeric password input
			host.pinInput.setInputType(18);
			return;
		}
		// Only the switch into Outlook mode shows a notice first; switching back is silent.
		LoginDialog.showAlert(host, view,
				"您已切换为Outlook登录状态，Outlook登录仅支持合作伙伴使用，具体请联系8000");
		host.autoLoginEnabled = true;
		host.pinInput.setHint("Outlook密码");
		host.pinInput.setText("");
		// text password input
		host.pinInput.setInputType(129);
	}
}
