/*
 * Tracks drags of the floating exit icon and moves its window, while letting taps fall through to
 * the click listener.
 */
package com.tencent.cube.service;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.cube.application.WTApplication;

class FloatExitTouchListener implements View.OnTouchListener {
    final FloatExitService service;

    FloatExitTouchListener(FloatExitService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Mirrored against the display width so X counts from the right edge, matching the
        // window's RIGHT gravity.
        this.service.rawX = this.service.mWindowManager.getDefaultDisplay()
                .getWidth() - event.getRawX();
        // Reset on every event. Only a move or up event past the threshold sets it again, so the
        // click after a short tap sees false.
        this.service.moved = false;
        // 1 is the portrait value: in portrait the status bar height is subtracted from Y, in
        // landscape the raw Y is used.
        if (1 == this.service.getScreenOrientation()) {
            this.service.rawY = event.getRawY()
                    - this.service.getStatusBarHeight(WTApplication
                    .getAppContext());
        } else {
            this.service.rawY = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.service.downRawX = service.rawX;
                this.service.downRawY = service.rawY;
                // Touch point inside the view, X measured from its right edge like rawX, subtracted
                // from later coordinates when moving the window.
                this.service.touchOffsetX = view.getWidth() - event.getX();
                this.service.touchOffsetY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.service.moved = this.service.updateDragPosition();
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.service.moved = this.service.updateDragPosition();
                // Cleared after each gesture; the next down event sets them again.
                this.service.touchOffsetX = this.service.touchOffsetY = 0.0F;
                break;
            }
        }

        // Returning false leaves the event to the view's own handling, so taps still reach
        // FloatExitClickListener.
        return false;
    }
}
