/*
 * Lets a control button's parent view be dragged around the touch panel without forwarding
 * anything to the device. ACTION_DOWN records the raw touch point and the parent's bounds. Each
 * ACTION_MOVE shifts the bounds by the finger's movement since the previous event, clamps them to
 * the screen width and the touch panel height, and replaces the layout params with left and top
 * margins only. ACTION_UP writes the last bounds back as four margins and fixes the width and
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
class CtrEditDragListener implements View.OnTouchListener {
    /**
     * Raw screen position of the previous DOWN or MOVE.
     */
    int downX;
    int downY;
    int bottom;
    int[] position;
    /**
     * left, top, right and bottom are the parent's bounds from DOWN, then the clamped bounds from
     * each MOVE. UP turns them into margins.
     */
    int left;
    int top;
    int right;

    CtrEditDragListener(ControllerActivity activity) {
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
        // The vertical limit is the touch panel's height, not the display height.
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
                View downView = ((CTRButton) s).getParentView();
                // Seeding the bounds here means an UP with no MOVE writes back the position the
                // view already had.
                this.left = downView.getLeft();
                this.top = downView.getTop();
                this.right = downView.getRight();
                this.bottom = downView.getBottom();
                break;

            case MotionEvent.ACTION_UP:
                WeTestLogger.debug("handle ACTION_UP");

                // On a 1080-wide screen with bounds right 600, the right margin comes to 480. With
                // a 1200-high panel, bottom 400 and a status bar top of 60, the bottom margin is
                // 740.
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;

                // 获得要设置位置的参数对象
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((CTRButton) s).getParentView().getLayoutParams();
                // The margins use the bounds from the last DOWN or MOVE. The
                // bottom margin also subtracts the status bar height. The current size is kept.
                layoutParams.setMargins(left, top , screenWidth - right, screenHeight - this.bottom - statusBarHeight);
                layoutParams.width = ((CTRButton) s).getParentView().getWidth();
                layoutParams.height = ((CTRButton) s).getParentView().getHeight();
                ((CTRButton) s).getParentView().setLayoutParams(layoutParams);
                break;

            case MotionEvent.ACTION_MOVE:
                View view = ((CTRButton)s).getParentView();
                CTRButton inputContentV = (CTRButton) view.findViewById(R.id.ctr_edit_btn);
                // 计算手指移动了多少
                int offsetX = (int)e.getRawX() - this.downX;
                int offsetY = (int)e.getRawY() - this.downY;
                // Offsets are measured from the previous event's raw point, so each MOVE adds only
                // the latest step to the parent's current bounds.
                this.left = ((CTRButton)s).getParentView().getLeft() + offsetX;
                this.top = ((CTRButton)s).getParentView().getTop() + offsetY;
                this.right = ((CTRButton)s).getParentView().getRight() + offsetX;
                this.bottom = ((CTRButton)s).getParentView().getBottom() + offsetY;

                // 设置不能出界
                if (this.left < 0) {
                    // Each clamp pins one edge and moves the opposite edge to keep the size. A
                    // 200-tall view with bottom 1300 on a 1200-high panel gets bottom 1200 and top
                    // 1000.
                    this.left = 0;
                    this.right = this.left + ((CTRButton)s).getParentView().getWidth();
                }

                if (this.right > screenWidth) {
                    this.right = screenWidth;
                    this.left = this.right - ((CTRButton)s).getParentView().getWidth();
                }

                if (this.top < 0) {
                    this.top = 0;
                    this.bottom = this.top + ((CTRButton)s).getParentView().getHeight();
                }

                if (this.bottom > screenHeight) {
                    this.bottom = screenHeight;
                    this.top = this.bottom - ((CTRButton)s).getParentView().getHeight();
                }

                // The anchor moves to this event. Fresh wrap-content params with only left and top
                // margins then place the view, dropping any right and bottom margins or fixed size
                // set on UP.
                downX =(int) e.getRawX();
                downY =(int) e.getRawY();

                Rect frame1 = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame1);
                int statusBarHeight1 = frame1.top;

                // 获得要设置位置的参数对象
                RelativeLayout.LayoutParams linearParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // 设置边距
                linearParams1.setMargins(this.left, this.top, 0, 0);
                ((CTRButton)s).getParentView().setLayoutParams(linearParams1);

                break;
        }
        // Returns false for every action, so the view's own onTouchEvent still receives each
        // event.
        return false;
    }
    final ControllerActivity activity;
}
