/*
 * Drags the tool view while forwarding the same touch to the remote side through the activity's
 * client. Each event sets edit mode and hides the touch panel. A press enters custom edit mode and
 * toggles the tools layout, or hides it with a tip once six buttons exist. It then centres the
 * tool view on the finger and sends a down event. Each move recentres the view and sends one event
 * per pointer. Release restores the bars, saves position and size on the edit button, and clears
 * the tool view so later events skip the view handling. It then sends the up event and compacts
 * the activity's pointer index map.
 */
package com.tencent.wetestcontroller;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;

class TagTouchListener implements View.OnTouchListener {
	final ControllerActivity activity;

	TagTouchListener(ControllerActivity activity) {
		this.activity = activity;
		downPos = new int[]{0, 0};
		viewLeft = 0;
		viewTop = 0;
		viewRight = 0;
		viewBottom = 0;
	}

	/**
	 * Returns false, so the view's own touch handling also runs after this listener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		activity.inEditMode = true;
		// 隐藏触屏点
		activity.touchPanel.setVisibility(View.GONE);

		int maxX = metrics.widthPixels;
		int maxY = metrics.heightPixels;
		int preY = (int) event.getPressure();
		int count = event.getPointerCount();
		// Casting pressure to int gives 0 for any pressure below 1.0, for example 0.6, so 1 is the
		// lowest pressure ever sent.
		if (preY == 0) {
			preY = 1;
		}

		int action = event.getAction();
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			activity.enterCustomEditMode();

			// Six buttons is the cap, so past it the tools layout is only hidden and the tip
			// explains why.
			if (activity.ctrButtons.size() >= 6) {
				activity.toolsLayout.setVisibility(View.GONE);
				Toast.makeText(
						activity.getApplicationContext(),
						"  "
								+ activity.getResources().getString(
										R.string.add_tag_tip) + "  ",
						Toast.LENGTH_SHORT).show();
			} else {
				if (activity.toolsLayout.isShown()) {
					activity.toolsLayout.setVisibility(View.GONE);
				} else {
					activity.toolsLayout.setVisibility(View.VISIBLE);
				}
			}
			if (activity.toolView != null) {
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
				downPos[0] = (int) event.getRawX();
				downPos[1] = rawY - activity.toolView.getTop();

				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) activity.toolView
						.getLayoutParams();
				// The margins centre the view on the finger and never go below 0. For example, raw
				// x 50 with a 180 px width gives -40, which becomes 0. The half-size uses the
				// width from the last layout, not the 180 set below.
				int x = (int) event.getRawX()
						- activity.toolView.getWidth() / 2;
				x = x < 0 ? 0 : x;
				int y = (int) event.getRawY()
						- activity.toolView.getHeight() / 2;
				y = y < 0 ? 0 : y;

				rlp.setMargins(x, y, 0, 0);
				rlp.width = 180;
				rlp.height = 180;
				activity.toolView.setLayoutParams(rlp);

				// The bits above the low byte of the action hold the pointer index, which is 0 for
				// a plain down.
				int pointerIndex = event.getAction() >> 8;

				// Raw screen coordinates pass through the activity's transformPoint before
				// anything is sent.
				Point pt = activity.transformPoint(rawX, rawY);

				try {
					// The down event is sent with first argument 1, pointer id 0 and the adjusted
					// pressure. A failure is only printed, so the view still moves.
					activity.client.sendTouchEvent(1, 0, preY, pt.x, pt.y, 0);
					WeTestLogger.log("----action down, pointerId = " + pointerIndex
							+ ", (x,y) = " + pt.x + ", " + pt.y);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (activity.toolView != null) {
				int dx = (int) event.getRawX() - lastRawX;
				int dy = (int) event.getRawY() - lastRawY;
				viewLeft = activity.toolView.getLeft() + dx;
				activity.toolView.measure(0, 0);

				viewTop = activity.toolView.getTop() + dy;
				// When the view's top reads 0, the dragged top is replaced by the screen height
				// minus the tools layout height minus 214.
				if (activity.toolView.getTop() == 0) {
					viewTop = this.activity.getResources().getDisplayMetrics().heightPixels
							- activity.toolsLayout.getHeight()
							- 144
							- 70;
				}
				viewRight = dx + activity.toolView.getRight();
				viewBottom = dy + activity.toolView.getBottom();

				if (viewLeft < 0) {
					viewLeft = 0;
					viewRight = viewLeft + v.getWidth();
				}

				// These clamps keep the stored edges inside the screen. They feed the edit button
				// on release, while the margins below simply follow the finger.
				if (viewRight > maxX) {
					viewRight = maxX;
					viewLeft = viewRight - activity.toolView.getWidth();
				}

				if (viewTop < 0) {
					viewTop = 0;
					viewBottom = viewTop + activity.toolView.getHeight();
				}

				if (viewBottom > maxY) {
					viewBottom = maxY;
					viewTop = viewBottom - activity.toolView.getHeight();
				}

				if (activity.toolView != null) {
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) activity.toolView
							.getLayoutParams();
					WeTestLogger.log("margins move : (" + viewLeft + " , "
							+ viewTop + " , viewTop:"
							+ activity.toolView.getTop() + " lastY: "
							+ lastRawY + ") ");
					int x = (int) event.getRawX()
							- activity.toolView.getWidth() / 2;
					x = x < 0 ? 0 : x;
					int y = (int) event.getRawY()
							- activity.toolView.getHeight() / 2;
					y = y < 0 ? 0 : y;
					WeTestLogger.log("the margins move : (" + x
							+ " , " + y + " , viewTop:"
							+ activity.toolView.getTop() + " lastY: " + lastRawY
							+ ") ");
					rlp.setMargins(x, y, 0, 0);
					// While dragging, the view is sized 150 px, smaller than the 180 used on the
					// press.
					rlp.width = 150;
					rlp.height = 150;
					activity.toolView.setLayoutParams(rlp);
				}
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();

				WeTestLogger.log("handle ACTION_MOVE");

				// Each pointer is sent with its own id, pressure and position; one failure stops the
				// remaining pointers of this event.
				for (int i = 0; i < count; i++) {
					try {
						int pointId = 0;
						int pointerId = event.getPointerId(i);
						pointId = pointerId;

						// Each pointer's local position is shifted by the primary pointer's
						// local-to-raw offset. For example, local x 200 with primary local 100 and
						// raw 400 gives 500.
						Point pt = activity.transformPoint(event.getX(i) + event.getRawX() - event.getX(),
								event.getY(i) + event.getRawY() - event.getY());
						int p = (int) event.getPressure(i);
						if (p == 0)
							p = 1;
						WeTestLogger.log("action move, pointerId = " + pointId
								+ ", (x,y) = " + pt.x + ", " + pt.y + ", count = "
								+ event.getPointerCount());
						activity.client.sendTouchEvent(3, pointId, p,
								pt.x, pt.y, 0);

					} catch (Exception e) {
						e.printStackTrace();
	                    break;
	                }
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			WeTestLogger.log("handle ACTION_UP");

			// Release shows the bottom bar and hides the bottom layout.
			activity.bottomBar.setVisibility(View.VISIBLE);
            activity.bottomLayout.setVisibility(View.GONE);

			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			final int statusBarHeight = frame.top;

			if (activity.toolView != null) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) activity.toolView
						.getLayoutParams();
				int x = (int) event.getRawX()
						- activity.toolView.getWidth() / 2;
				x = x < 0 ? 0 : x;
				int y = (int) event.getRawY()
						- activity.toolView.getHeight() / 2;
				y = y < 0 ? 0 : y;
				WeTestLogger.log("the margins up : (" + x
						+ " , " + y + " ) ");
				rlp.setMargins(x, y, 0, 0);

				// The edit button gets the left and top edges from the last move, not the centred
				// margins just computed. The sizes are the last laid-out ones, because the new 150
				// px params apply only at the next layout.
				activity.editButton.setMarX(viewLeft);
				activity.editButton.setMarY(viewTop);
				rlp.width = 150;
				rlp.height = 150;
				activity.toolView.setLayoutParams(rlp);

				activity.editButton.setrWidth(activity.toolView.getWidth());
				activity.editButton.setrHeight(activity.toolView.getHeight());

			}
			// The tool view is cleared whether or not it was set, so later events skip view
			// handling until it is set again.
			activity.toolView = null;
			int pointIndex = event.getAction() >> 8;
			Point pt = activity.transformPoint(rawX, rawY);
			WeTestLogger.log("action pointer up, pointId = "
					+ activity.pointerIndexMap[pointIndex] + ", (x,y) = " + pt.x + ", "
					+ pt.y + ", flag = 0");
			try {
				// The up event's pointer id comes from the activity's map, indexed by the pointer
				// index carried in the action.
				activity.client.sendTouchEvent(0,
                        activity.pointerIndexMap[pointIndex], preY, pt.x, pt.y,
						0);
			} catch (Exception e) {
				WeTestLogger.log("ACTION_UP Exception : " + e.toString());
				e.printStackTrace();
			}

			// Entries after the lifted pointer move one slot left. For index 0 and three pointers,
			// slot 0 takes slot 1 and slot 1 takes slot 2. A plain single-pointer up runs no
			// iterations.
			for (int i = pointIndex; i < event.getPointerCount() - 1; ++i) {
				activity.pointerIndexMap[i] = activity.pointerIndexMap[i + 1];
			}

			break;
		}

		return false;
	}

	/**
	 * The last-event coordinates carry between events, and the edges carry from the last move to
	 * the release.
	 */
	int lastRawX;
	int lastRawY;
	int[] downPos;
	int viewLeft;
	int viewTop;
	int viewRight;
	int viewBottom;

}
