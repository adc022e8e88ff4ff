/*
 * Selects mode 3, but only when the activity's unsupportedOs flag is false and rooted is true;
 * otherwise it shows an explanatory dialog and leaves the current mode as it was.
 */
package com.tencent.cube.activity;

import android.view.View;

import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;

class ModeThreeClickListener implements View.OnClickListener {
    final CubeHomePageActivity activity;

    ModeThreeClickListener(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The OS check comes first, so a device that is both unsupported and unrooted sees only
        // the OS dialog.
        if (activity.unsupportedOs) {
            DialogHelper.showInfoDialog(activity,
                    "敬请期待",
                    "\nAndroid7.0手机目前无法进行此类分析\n",
                    true);
            return;
        } else {
            if (!activity.rooted) {
                DialogHelper.showInfoDialog(activity,
                        "温馨提示",
                        "\n非Root手机无法进行此类分析\n",
                        true);
                return;
            }
        }

        // Re-clicking mode 3 changes nothing; switching to it hides the content and tools panels
        // that mode 1 shows.
        if (activity.currentMode != 3) {
            activity.clearMode();

            activity.currentMode = 3;
            activity.modeThreeView.setBackgroundResource(R.drawable.type_background);

            activity.contentLayout.setVisibility(View.GONE);
            activity.toolsLayout.setVisibility(View.GONE);
        }
    }
}
