/*
 * Hides the soft keyboard on any touch of the attached view. It returns false so the event still
 * reaches the view's normal handling.
 */
package com.tencent.itlogin.ui;

import android.view.MotionEvent;
import android.view.View;

final class ScreenTouchListener implements View.OnTouchListener {
	private LoginDialog host;

	ScreenTouchListener(LoginDialog a_) {
		host = a_;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		LoginDialog.hideKeyboard(host, view);
		return false;
	}
}
