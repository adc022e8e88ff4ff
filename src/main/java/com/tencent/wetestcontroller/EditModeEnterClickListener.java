/*
 * Turns on edit mode when clicked: sets activity.inEditMode, hides the touch panel with GONE, and
 * gives every control button the edit image.
 */
package com.tencent.wetestcontroller;

import android.view.View;

import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.ui.CTRButton;

// 进入编辑模式
class EditModeEnterClickListener implements View.OnClickListener {
    EditModeEnterClickListener(ControllerActivity activity) {
        this.activity = activity;
        
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void onClick(View v) {
        // CtrButtonTouchListener reads this flag on each press to choose drag, resize or delete.
        activity.inEditMode = true;
        activity.touchPanel.setVisibility(View.GONE);
        for (CTRButton btn : activity.ctrButtons) {
            btn.setImageResource(R.mipmap.btn_ctr_edit);
        }

    }
    
    final ControllerActivity activity;

}
