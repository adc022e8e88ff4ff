/*
 * Dismisses the guide overlay when the user presses on the guide image.
 */
package com.tencent.wetestcontroller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.wetest.common.log.WeTestLogger;

// 引导图片的触摸
class GuideTouchListener implements View.OnTouchListener {
    GuideTouchListener(ControllerActivity activity, ImageView image, RelativeLayout layout ) {
        this.activity = activity;
        this.guideImage = image;
        this.guideLayout = layout;

    }

    public boolean onTouch(View s, MotionEvent e) {
        final int action = e.getAction();
        WeTestLogger.info("Click new guide");
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside guideImage, as judged by activity.isInsideView, stops its
                // animation and hides both the image and its layout. Presses elsewhere leave them
                // showing.
                if (activity.isInsideView(guideImage, e)) {
                    WeTestLogger.info("Touch position ---->>" + e.getX() + " ," + e.getY());
                    guideImage.clearAnimation();

                    guideImage.setVisibility(View.GONE);
                    guideLayout.setVisibility(View.GONE);
                }
        }
        // Returning false leaves the event unconsumed, so the touched view's own onTouchEvent
        // still runs.
        return false;
    }

    final ControllerActivity activity;
    final ImageView guideImage;
    final RelativeLayout guideLayout;

}
