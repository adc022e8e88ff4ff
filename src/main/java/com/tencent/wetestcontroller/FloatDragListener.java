/*
 * Lets the user drag the floating bottom control button around the screen, and turns a short tap
 * on it into a toggle of the activity's bottom bar. Each touch sets the activity's edit-mode flag.
 * A press records the start positions and, the first time only, gives the button a default place;
 * it then falls through to the move handling. Each move shifts the button by the pointer's raw
 * movement since the previous event and lays it out directly. On release the move-computed edges
 * are clamped to the screen and stored as layout params, and a total movement under 50 px counts
 * as a tap.
 */
package com.tencent.wetestcontroller;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.wefpmonitor.R;

class FloatDragListener implements View.OnTouchListener {
    final ControllerActivity activity;

    FloatDragListener(ControllerActivity activity) {
		this.activity = activity;
		downPos = new int[]{0, 0};
		viewLeft = 0;
		viewTop = 0;
		viewRight = 0;
		viewBottom = 0;
	}

	/**
	 * Always returns true, so this listener consumes the press and keeps receiving the move and up
	 * events of the same gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		activity.inEditMode = true;
		int maxX = metrics.widthPixels;
		// The height bound is the touch panel's height, not the screen's, and it only feeds the
		// bottom margin on release.
		int maxY = activity.touchPanel.getHeight();
		int preY = (int) event.getPressure();
		int count = event.getPointerCount();

		int action = event.getAction();
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (activity.bottomCtrButton != null) {
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				downRawX = (int) event.getRawX();
				downRawY = (int) event.getRawY();
				downPos[0] = (int) event.getX();
				downPos[1] = rawY - activity.bottomCtrButton.getTop();

				// The first press anywhere places the button: left margin at half the screen
				// width, top margin at the screen height minus the button height minus 320. For
				// example, a 1920 px screen and a 100 px button give a top margin of 1500.
				if (!activity.initialized) {
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					display.getMetrics(metrics);
					rlp.setMargins(
							metrics.widthPixels / 2,
							metrics.heightPixels
									- 160
									- activity.bottomCtrButton.getHeight()
                                    - 160,
							0, 0);
					rlp.width = activity.bottomCtrButton.getWidth();
					rlp.height = activity.bottomCtrButton.getHeight();
					activity.bottomCtrButton.setLayoutParams(rlp);
                    activity.initialized = true;
				}
			}
			// falls through: a press also lays the button out again at its current position
		case MotionEvent.ACTION_MOVE:
			if (activity.bottomCtrButton != null) {
				// Deltas are measured against the previous event, not the press point, so each
				// move adds only the latest step; for example, last x 300 and now 312 shift the
				// button right by 12. On the fall-through from a press both deltas are 0.
				int dx = (int) event.getRawX() - lastRawX;
				int dy = (int) event.getRawY() - lastRawY;
				viewLeft = activity.bottomCtrButton.getLeft() + dx;
				viewTop = activity.bottomCtrButton.getTop() + dy;
				viewRight = dx + activity.bottomCtrButton.getRight();
				viewBottom = dy + activity.bottomCtrButton.getBottom();
				if (activity.bottomCtrButton != null)
					activity.bottomCtrButton.layout(viewLeft, viewTop,
							viewRight, viewBottom);
				// Updating the last position after the layout keeps the next delta relative to
				// this event.
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Movement is measured from the press point here, because it decides between a tap and
			// a drag.
			int upDx = (int) event.getRawX() - downRawX;
			int upDy = (int) event.getRawY() - downRawY;

			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			final int statusBarHeight = frame.top;

			if (activity.bottomCtrButton != null) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) activity.bottomCtrButton
						.getLayoutParams();
				// A left edge past the right limit is pulled back to leave a 10 px gap; for
				// example, with 1080 px width and a 100 px button, 1000 becomes 970.
				if (viewLeft > this.activity.getResources().getDisplayMetrics().widthPixels
						- activity.bottomCtrButton.getWidth()) {
					viewLeft = activity.getResources().getDisplayMetrics().widthPixels
							- activity.bottomCtrButton.getWidth()
							- 10;
				}

				if (viewLeft < 0) {
					viewLeft = 0;
				}

				if (viewTop > this.activity.getResources().getDisplayMetrics().heightPixels
						- activity.bottomCtrButton.getHeight()) {
					viewTop = activity.getResources().getDisplayMetrics().heightPixels
							- activity.bottomCtrButton.getHeight() - 10;
				}

				if (viewTop < 0) {
					viewTop = 0;
				}

				// Storing the clamped position as margins keeps it for later layout passes, which
				// place the view from its params rather than from the direct layout() calls made
				// while moving.
				rlp.setMargins(viewLeft, viewTop, maxX - viewRight, maxY
						- this.viewBottom - statusBarHeight);
				rlp.width = activity.bottomCtrButton.getWidth();
				rlp.height = activity.bottomCtrButton.getHeight();
				activity.bottomCtrButton.setLayoutParams(rlp);

				// A tap means under 50 px of movement on both axes, so dx 20 and dy -30 toggles
				// the bar while dx 60 does not. The icon is switched together with the bar.
				if (Math.abs(upDx) < 50 && Math.abs(upDy) < 50) {
					if (activity.bottomBar.isShown()) {
						activity.bottomCtrButton.setBackgroundDrawable(activity
								.getResources()
								.getDrawable(R.mipmap.ctr_show));
						activity.bottomBar.setVisibility(View.GONE);
					} else {

						activity.bottomCtrButton.setBackgroundDrawable(activity
								.getResources()
								.getDrawable(R.mipmap.ctr_hide));
						activity.bottomBar.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Last-event coordinates are updated on every move. The press coordinates stay fixed for the
	 * gesture, and the edges are carried from move to release.
	 */
	int lastRawX;
	int lastRawY;
	int downRawX;
	int downRawY;
	int[] downPos;
	int viewLeft;
	int viewTop;
	int viewRight;
	int viewBottom;

}
