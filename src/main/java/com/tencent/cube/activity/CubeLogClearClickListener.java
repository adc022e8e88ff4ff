/*
 * Click handler that asks for confirmation before clearing the logs. It shows an option dialog
 * through DialogHelper, passing CubeLogClearConfirmListener with the first button label and null
 * with the second.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;

class CubeLogClearClickListener implements View.OnClickListener {
    final CubeLogActivity activity;

    CubeLogClearClickListener(CubeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DialogHelper.showOptionDialog(activity,
                "\u786e\u8ba4",
                "\u786e\u5b9a\u5220\u9664\u8bb0\u5f55?",true,true,
                "\u786e\u5b9a",new CubeLogClearConfirmListener(this),
                "\u53d6\u6d88",null,
                false,false);
    }
}
