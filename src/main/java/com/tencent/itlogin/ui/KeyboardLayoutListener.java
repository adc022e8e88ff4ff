/*
 * Keeps the login form visible while the soft keyboard is open by scrolling the host's scroll view
 * on each global layout pass, using host.finished so each scroll happens once per keyboard show or
 * hide.
 */
package com.tencent.itlogin.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private LoginDialog host;

	KeyboardLayoutListener(LoginDialog a_) {
		host = a_;
	}

	// Scrolls the form up while the soft keyboard covers the window and back when it hides.
	@Override
	public final void onGlobalLayout() {
		Rect rect = new Rect();
		host.scrollView.getWindowVisibleDisplayFrame(rect);
		// Root height minus visible frame height, in pixels; e.g. a 1920 root with 1100 visible
		// gives 820, treated as keyboard shown.
		int height = host.scrollView.getRootView().getHeight()
				- (rect.bottom - rect.top);
		// Without the flag, every layout pass would restart the scroll.
		if (height > 100 && !host.finished) {
			host.finished = true;
			host.scrollView
					.smoothScrollTo(0, (int) (160.0f * host.density));
		} else if (height > 100) {
			host.finished = true;
		} else if (height <= 100 && host.finished) {
			host.finished = false;
			host.scrollView.smoothScrollTo(0, 0);
		}
	}
}
