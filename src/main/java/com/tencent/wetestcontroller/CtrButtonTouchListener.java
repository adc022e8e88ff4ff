/*
 * Forwards touches on a control button to the remote device through
 * activity.client.sendTouchEvent, and in edit mode also lets the same touches move, resize or
 * delete the button. ACTION_DOWN picks the edit action from where the finger lands and stores it
 * in the activity's tagMode and ctrVisible flags or in the deleting field. ACTION_MOVE and
 * ACTION_UP then act on those flags. Screen coordinates pass through activity.transformPoint
 * before sending. activity.pointerIndexMap is shifted on pointer down and up so the slot sent on a
 * release matches the one sent on the press.
 */
package com.tencent.wetestcontroller;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.wetest.common.log.WeTestLogger;
import com.tencent.wetest.common.ui.CTRButton;

// 管理按钮的移动(移动)
class CtrButtonTouchListener implements View.OnTouchListener {
    /**
     * Set when ACTION_DOWN lands in the delete corner. While it is set, MOVE skips the drag or
     * resize and UP skips the relayout, and UP clears it.
     */
    boolean deleting;
    /**
     * Raw screen position of the last DOWN or edit-mode MOVE. Each MOVE measures its offset from
     * here and then overwrites it, so offsets are per event, not since the press.
     */
    int downX;
    int downY;
    int bottom;
    int[] position;
    /**
     * left, top, right and bottom hold the clamped parent bounds computed by the last edit-mode
     * MOVE.
     */
    int left;
    int top;
    int right;

    CtrButtonTouchListener(ControllerActivity activity) {
        this.activity = activity;
        position = new int[] {0,0};
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        deleting = false;
    }

    public boolean onTouch(View s, MotionEvent e) {
        // Masking strips the pointer index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP for
        // any finger match their case labels.
        final int action = e.getAction() & MotionEvent.ACTION_MASK;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        int flag = 0;
        // Pressure is truncated to int and a zero is raised to 1, so a reading of 0.6 becomes 0
        // and then 1. Readings below 2 are therefore sent as 1.
        flag = (int) e.getPressure();
        final int pointerCount = e.getPointerCount();
        if (flag == 0)
            flag = 1;
        final int actionIndx = e.getAction();
        // x and y are raw screen coordinates cut to whole pixels, and they feed transformPoint for
        // DOWN and UP.
        final float x = (int) e.getRawX();
        final float y = (int) e.getRawY();
        int pointID;
        WeTestLogger.debug("img_btnd handle onTouchListener ( "+x+", " + y+")");
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX =(int) e.getRawX();
                downY =(int) e.getRawY();

                // In edit mode the touch point inside the button chooses the action: the
                // bottom-right third resizes, the top-right corner deletes, and anywhere else
                // moves. For a 300 by 300 button, resize needs x and y of at least 200, while
                // delete needs x of at least 243 and y of at most 48.
                if(activity.inEditMode){
                	WeTestLogger.debug("down rect : eventX="+e.getX()+
                			"width="+((CTRButton)s).getWidth()+" marX="+((CTRButton)s).getMarX());
                    if((e.getX() >= ((CTRButton)s).getWidth() - ((CTRButton)s).getWidth()/3 )
                    		&& ( e.getY() >= ((CTRButton)s).getHeight() - ((CTRButton)s).getHeight()/3)){
                    	WeTestLogger.debug("isNotMove : right="+(((CTRButton)s).getWidth()/2+15)+" left="+(((CTRButton)s).getWidth()/2-15));
                    	// tagMode false with ctrVisible true makes MOVE take the resize branch.
                    	activity.tagMode = false;
                    	activity.ctrVisible = true;
                    }else if( e.getX() >= ((CTRButton)s).getWidth() *0.81
                    		&& e.getX() <= ((CTRButton)s).getWidth() 
                    		&& e.getY() >= 0
                    		&& e.getY() <= ((CTRButton)s).getHeight() * 0.16){
                    	// Deletion removes the button whose listId matches, from both the layout
                    	// and activity.ctrButtons.
                    	deleting = true;
                    	// The loop breaks right after removing, so the iterator is never advanced
                    	// over the changed list.
                    	for (CTRButton btn : activity.ctrButtons) {
                            if (((CTRButton) s).getListId() == btn.getListId()) {
                            	activity.remoteLayout.removeView(btn.getParentView());
                            	activity.ctrButtons.remove(btn);
                            	break;
                            }
                        }
                    	// Renumbering keeps each listId equal to its list index, which the match
                    	// above relies on. Removing id 1 from ids 0, 1, 2 leaves ids 0, 1.
                    	for(int i = 0 ; i< activity.ctrButtons.size() ; ++i){
                    		activity.ctrButtons.get(i).setListId(i);
                    	}
                    }else{
                    	WeTestLogger.debug("isMove");
                    	// tagMode true makes MOVE drag the button and UP recenter it.
                    	activity.tagMode = true;
                       	activity.ctrVisible = false;
                    }
                }
                pointID = (actionIndx) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                // The press is forwarded to the device in every mode, including right after a
                // delete, with pointer slot 0 and event code 1.
                Point downPoint = activity.transformPoint(x,y);
                try {

                    activity.client.sendTouchEvent(1, 0, flag, downPoint.x, downPoint.y, 0);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return true;
            case MotionEvent.ACTION_UP:
                WeTestLogger.debug("handle ACTION_UP");


                // Outside edit mode, or for a press that deleted the button, UP only resets
                // deleting and forwards the release.
                if(!activity.inEditMode || deleting){
                	// not in edit mode, or the button was just deleted
                	deleting = false;
                }else{
                	// in edit mode
                    Rect frame = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int statusBarHeight = frame.top;
                    if( activity.inEditMode ){
                        if(activity.tagMode){
                            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) ((CTRButton) s).getParentView().getLayoutParams();

                            // The parent view is centered on the finger, with left and top clamped
                            // at 0. For example, a 200-wide view released at raw x 50 gives left
                            // -50, which is clamped to 0.
                            int widthHalf = ((CTRButton) s).getParentView().getWidth() / 2;
                            int heightHalf = ((CTRButton) s).getParentView().getHeight() / 2;
                            int left = (int)e.getRawX() - widthHalf;
                            if(left < 0) left = 0;
                            int top = (int)e.getRawY() - heightHalf;
                            if(top < 0 ) top = 0;

                            // The new margins apply only if the full recorded size fits between
                            // them and the screen edge. On a 1080-wide screen, a 200-wide button
                            // with left 900 leaves 180, so the position stays unchanged.
                            if ((screenWidth - left) > ((CTRButton) s).getrWidth()
                                    && (screenHeight - top) > ((CTRButton) s).getrHeight()) {
                                linearParams.setMargins(left, top, 0, 0);
                                linearParams.width = ((CTRButton) s).getrWidth();
                                linearParams.height = ((CTRButton) s).getrHeight();
                                ((CTRButton) s).getParentView().setLayoutParams(linearParams);
                            }

                            WeTestLogger.debug("action_up ctr rect "+ ((CTRButton) s).getrWidth() +
                                    " x " + ((CTRButton) s).getrHeight());
                        }

                    }
                }

                pointID = (actionIndx) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                // The release is sent with code 0, using the slot stored in pointerIndexMap for
                // this pointer.
                Point p = activity.transformPoint(x,y);

                WeTestLogger.debug("action pointer up, pointId = " + activity.pointerIndexMap[pointID] + ", (x,y) = "
                        + p.x + ", " + p.y + ", flag = 0");

                try {
                    activity.client.sendTouchEvent(0, activity.pointerIndexMap[pointID], flag, p.x, p.y, 0);
                } catch (Exception ex) {
                    WeTestLogger.debug("ACTION_UP Exception : "+ex.toString());
                    ex.printStackTrace();
                }


                // Entries above the released pointer shift down one slot, closing the gap. With a
                // single pointer the loop does not run.
                for (int i = pointID; i < e.getPointerCount() - 1; i++) {
                    activity.pointerIndexMap[i] = activity.pointerIndexMap[i+1];
                }

                return true;

            case MotionEvent.ACTION_MOVE:
                // The edit-mode drag or resize runs only if this press did not delete the button.
                if(activity.inEditMode && !deleting){
                	// in edit mode
                    WeTestLogger.debug("lastX : " + downX + "eventX : "+e.getX());
                    // 计算手指移动了多少
                    int offsetX = (int)e.getRawX() - this.downX;
                    int offsetY = (int)e.getRawY() - this.downY;

                    // The new bounds are the parent's current bounds shifted by the offset, then
                    // clamped to the screen while keeping the size. For a 200-wide view at left 10
                    // moved by -30, left -20 becomes 0 and right becomes 200.
                    this.left = ((CTRButton)s).getParentView().getLeft() + offsetX;
                    this.top = ((CTRButton)s).getParentView().getTop() + offsetY;
                    this.right = ((CTRButton)s).getParentView().getRight() + offsetX;
                    this.bottom = ((CTRButton)s).getParentView().getBottom() + offsetY;
                    // 设置不能出界
                    if (this.left < 0) {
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
                    // In move mode the view is laid out at the clamped bounds at once. Its layout
                    // params are then recentered on the finger as on UP, and the margins are saved
                    // with setMarX and setMarY for later resizing.
                    if( activity.inEditMode && activity.tagMode ){
                        WeTestLogger.debug("handle is move ("+this.left+" , "+this.top+" , "+this.right+" , "+this.bottom+")");
                        ((CTRButton)s).getParentView().layout(this.left, this.top, this.right, this.bottom);
                        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) ((CTRButton) s).getParentView().getLayoutParams();

                        int widthHalf = ((CTRButton) s).getParentView().getWidth() / 2;
                        int heightHalf = ((CTRButton) s).getParentView().getHeight() / 2;
                        int left = (int)e.getRawX() - widthHalf;
                        if(left < 0) left = 0;
                        int top = (int)e.getRawY() - heightHalf;
                        if(top < 0 ) top = 0;

                        if ((screenWidth - left) > ((CTRButton) s).getrWidth()
                                && (screenHeight - top) > ((CTRButton) s).getrHeight()) {
                            linearParams.setMargins(left, top, 0, 0);
                            linearParams.width = ((CTRButton) s).getrWidth();
                            linearParams.height = ((CTRButton) s).getrHeight();
                            ((CTRButton) s).setMarX(left);
                            ((CTRButton) s).setMarY(top);
                            ((CTRButton) s).getParentView().setLayoutParams(linearParams);
                        }
                    }else if(activity.inEditMode && activity.ctrVisible ){
                        WeTestLogger.debug("handle is Zoom");
                        // Resize keeps the saved top-left margins and makes the view square.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(((CTRButton) s).getMarX(), ((CTRButton) s).getMarY(), 0, 0);

                        int size;
                        // Each side follows the finger's position inside the button, clamped to at
                        // least 180 and at most half the screen width, and the smaller side wins.
                        // On a 1080-wide screen, x 700 and y 250 give 540 and 250, so the size is
                        // 250.
                        int realSizeX = (int) (e.getX());
                        int realSizeY = (int) (e.getY());
                        if(e.getX() < 180)
                            realSizeX = 180;
                        if(e.getX() > screenWidth/2)
                            realSizeX = screenWidth/2;
                        if(e.getY() < 180)
                            realSizeY = 180;
                        if(e.getY() > screenWidth/2)
                            realSizeY = screenWidth/2;

                        if(realSizeY < realSizeX)
                            size = realSizeY;
                        else
                            size = realSizeX;

                        // The size is also stored in the button as rWidth and rHeight, which move
                        // mode and UP check before applying margins.
                        params.width = params.height = size;
                        WeTestLogger.debug("action_move ctr rect "+realSizeX +
                                " x " + realSizeY + " eventX : " + e.getX() + " eventY : " + e.getY());

                        ((CTRButton) s).setrWidth(params.width);
                        ((CTRButton) s).setrHeight(params.height);
                        ((CTRButton) s).getParentView().setLayoutParams(params);
                    }

                    // Resetting the anchor makes the next MOVE offset relative to this event.
                    downX =(int) e.getRawX();
                    downY =(int) e.getRawY();
                }

                // Every pointer's position is then forwarded with code 3, in edit mode too, using
                // its MotionEvent pointer id rather than pointerIndexMap.
                for (int c = 0; c < pointerCount; c++) {
                    try {
                        int id = e.getPointerId(c);
                        // Adding getRawX minus getX turns pointer c's view-local position into
                        // screen coordinates, using the primary pointer's offset between the two.
                        p = activity.transformPoint(e.getX(c) + e.getRawX() - e.getX(),
                                e.getY(c) + e.getRawY() - e.getY());
                        int pressure = (int) e.getPressure(c);
                        if (pressure == 0) {
                            pressure = 1;
                        }

                        WeTestLogger.debug("action move, pointerId = " + id
                                + ", (x,y) = " + p.x + ", " + p.y + ", count = " + e.getPointerCount());
                        activity.client.sendTouchEvent(3, id, pressure,
                                p.x, p.y, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // An exception stops sending the remaining pointers of this event.
                        break;
                    }
                }

                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("controller","action pointer down");
                pointID = (actionIndx) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                // pointID is the action's pointer index. Its position is converted to the screen
                // with the primary pointer's view-to-screen offset, as in MOVE.
                float pX = e.getX(pointID) + e.getRawX() - e.getX();
                float pY = e.getY(pointID) + e.getRawY() - e.getY();
                p = activity.transformPoint(pX, pY);

                // Slots from pointID upward shift up one to make room, then the new pointer's slot
                // is set to its index. With 3 pointers and index 1, slot 2 takes slot 1's value
                // and slot 1 becomes 1.
                for (int i = e.getPointerCount() - 1; i > pointID ; i--) {
                    activity.pointerIndexMap[i] = activity.pointerIndexMap[i-1];
                }
                activity.pointerIndexMap[pointID] = pointID;

                Log.d("controller", "action pointer down, pointId = " + activity.pointerIndexMap[pointID]
                        + ", (x,y) = " + p.x + ", " + p.y);

                try {
                    activity.client.sendTouchEvent(1, activity.pointerIndexMap[pointID], flag, p.x, p.y, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                pointID = (actionIndx) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                p = activity.transformPoint(e.getX(pointID) + e.getRawX() - e.getX(),
                        e.getY(pointID) + e.getRawY() - e.getY());

                Log.d("controller", "action pointer up, pointId = " + activity.pointerIndexMap[pointID]
                        + ", (x,y) = " + p.x + ", " + p.y + ", flag = 0");

                try {
                    // A pointer release sends code 0 with the mapped slot, then closes the gap in
                    // pointerIndexMap as ACTION_UP does.
                    activity.client.sendTouchEvent(0, activity.pointerIndexMap[pointID], flag, p.x, p.y, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                for (int i = pointID; i < e.getPointerCount() - 1; i++) {
                    activity.pointerIndexMap[i] = activity.pointerIndexMap[i+1];
                }
                // Unlike the other cases this returns false, so the event is reported as not
                // consumed.
                return false;
        }
        // Actions with no case, such as ACTION_CANCEL, are consumed and nothing is sent.
        return true;
    }
    final ControllerActivity activity;

}
