/*
 * Moves a control button's parent view under the finger without sending anything to the remote
 * device. A press stores the raw touch point and the parent's current bounds. Each drag step adds
 * the finger's movement since the last event, keeps the view inside the screen width and the touch
 * panel height, and places it with fresh wrap-content params holding only left and top margins.
 * Lifting the finger stores the final bounds as all four margins and pins the current width and
 * height.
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
import com.tencent.wetest.common.log.WeTestLogger;
import com.tencent.wetest.common.ui.CTRButton;

// 管理按钮的移动
class CtrEditMoveListener implements View.OnTouchListener {
    /**
     * Raw touch point of the previous DOWN or MOVE, used as the origin for the next offset.
     */
    int downX;
    int downY;
    int bottom;
    int[] position;
    /**
     * left, top, right and bottom carry the parent's bounds between events. They are read from the
     * view on DOWN, recomputed and clamped on MOVE, and consumed on UP.
     */
    int left;
    int top;
    int right;

    CtrEditMoveListener(ControllerActivity activity) {
        this.activity = activity;
        position = new int[] {0,0};
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;

    }

    public boolean onTouch(View s, MotionEvent e) {
        final int action = e.getAction();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The height limit comes from the touch panel, so the view cannot be dragged below it even
        // if the display is taller.
        int screenHeight = activity.touchPanel.getHeight();
        int flag = 0;
        flag = (int) e.getPressure();
        final int pointerCount = e.getPointerCount();

        WeTestLogger.debug("img_btnd handle onTouchListener");
        final int actionIndx = e.getAction();
        final float x = (int) e.getRawX();
        final float y = (int) e.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX =(int) e.getRawX();
                downY =(int) e.getRawY();
                // Starting from the real bounds keeps UP correct when no MOVE came in between.
                left = ((CTRButton)s).getParentView().getLeft();
                top = ((CTRButton)s).getParentView().getTop();
                right = ((CTRButton)s).getParentView().getRight();
                bottom = ((CTRButton)s).getParentView().getBottom();
                break;

            case MotionEvent.ACTION_UP:
                WeTestLogger.debug("handle ACTION_UP");

                // For a 1080-wide screen and a 1200-high panel, with bounds left 100, top 200,
                // right 300, bottom 400 and a status bar top of 60, the margins come to 100, 200,
                // 780 and 740.
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;

                // 获得要设置位置的参数对象
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((CTRButton) s).getParentView().getLayoutParams();
                // Right and bottom margins are measured from the panel edges, minus the status bar
                // height for the bottom. Width and height keep their current values on UP.
                layoutParams.setMargins(left, top , screenWidth - right, screenHeight - bottom - statusBarHeight);
                layoutParams.width = ((CTRButton) s).getParentView().getWidth();
                layoutParams.height = ((CTRButton) s).getParentView().getHeight();
                ((CTRButton) s).getParentView().setLayoutParams(layoutParams);
                break;

            case MotionEvent.ACTION_MOVE:
                View view = ((CTRButton)s).getParentView();
                CTRButton inputContentV = (CTRButton) view.findViewById(R.id.ctr_edit_btn);
                // 计算手指移动了多少
                int offsetX = (int)e.getRawX() - downX;
                int offsetY = (int)e.getRawY() - downY;
                // Adding the step to the parent's present bounds, rather than to the DOWN bounds,
                // works because the anchor is reset after each MOVE.
                left = ((CTRButton)s).getParentView().getLeft() + offsetX;
                top = ((CTRButton)s).getParentView().getTop() + offsetY;
                right = ((CTRButton)s).getParentView().getRight() + offsetX;
                bottom = ((CTRButton)s).getParentView().getBottom() + offsetY;

                // 设置不能出界
                if (left < 0) {
                    // A clamp fixes the crossed edge and rebuilds the opposite one from the view
                    // size, so a 150-wide view at left -40 becomes left 0, right 150.
                    left = 0;
                    right = left + ((CTRButton)s).getParentView().getWidth();
                }

                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - ((CTRButton)s).getParentView().getWidth();
                }

                if (top < 0) {
                    top = 0;
                    bottom = top + ((CTRButton)s).getParentView().getHeight();
                }

                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - ((CTRButton)s).getParentView().getHeight();
                }

                // After the anchor moves, the new params replace any set on UP, so the fixed
                // width, height, right and bottom margins are dropped while dragging.
                downX =(int) e.getRawX();
                downY =(int) e.getRawY();

                Rect frame1 = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame1);
                int statusBarHeight1 = frame1.top;

                // 获得要设置位置的参数对象
                RelativeLayout.LayoutParams linearParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // 设置边距
                linearParams1.setMargins(left, top, 0, 0);
                ((CTRButton)s).getParentView().setLayoutParams(linearParams1);

                break;
        }
        // Every action returns false, leaving the view's own touch handling to run too.
        return false;
    }
    final ControllerActivity activity;
}
