/*
 * Drag handler for the main floating view: it records where a gesture starts and passes each move
 * and the final up to FloatViewService, which repositions the window.
 */
package com.tencent.cube.service;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.cube.application.WTApplication;

class FloatViewTouchListener implements View.OnTouchListener {
    final FloatViewService service;

    FloatViewTouchListener(FloatViewService service) {
        this.service = service;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Unlike the exit icon, X is taken as is, not measured from the right edge.
        service.rawX =  event.getRawX();
        // In portrait (1), Y is corrected by the status bar height.
        if (1 == service.getScreenOrientation()) {
            service.rawY = event.getRawY()
                    - service.getStatusBarHeight(WTApplication
                    .getAppContextHolder());
        } else {
            service.rawY = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                service.baseX = service.rawX;
                service.baseY = service.rawY;
                service.downX = event.getX();
                service.downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                service.updateWindowPosition();
                break;
            }
            case MotionEvent.ACTION_UP: {
                service.updateWindowPosition();
                service.updateButtonVisibility();
                // Reset after every gesture; the next down event sets them again.
                service.downX = service.downY = 0.0F;
                break;
            }
        }

        // Returning true consumes every event, so the view's own click handling never sees these
        // touches.
        return true;

    }
}
