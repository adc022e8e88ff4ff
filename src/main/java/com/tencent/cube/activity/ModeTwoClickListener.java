/*
 * Selects mode 2 behind the same OS and root checks as mode 3, then shows a long toast when device
 * memory is below 1024 in the units DeviceInfo.getMemory() returns.
 */
package com.tencent.cube.activity;

import android.view.View;
import android.widget.Toast;

import com.tencent.cube.application.WTApplication;
import com.tencent.cube.util.DeviceInfo;
import com.tencent.cube.util.DialogHelper;
import com.tencent.wefpmonitor.R;

class ModeTwoClickListener implements View.OnClickListener {
    final CubeHomePageActivity activity;

    ModeTwoClickListener(CubeHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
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

        // Only an actual change of mode clears the old mode and hides the panels; the memory check
        // below runs either way.
        if (activity.currentMode != 2) {
            activity.clearMode();

            activity.currentMode = 2;
            activity.modeTwoView.setBackgroundResource(R.drawable.type_background);

            activity.contentLayout.setVisibility(View.GONE);
            activity.toolsLayout.setVisibility(View.GONE);
        }

        // A memorySize of -1 means not yet read, so the memory is queried once and cached on the
        // activity for later clicks.
        if(activity.memorySize == -1L) {
            activity.memorySize = DeviceInfo.getMemory();
        }

        // Checked on every click that passes the gates, even when mode 2 was already selected: a
        // cached 768 shows the toast each time, while 2048 never does.
        if(activity.memorySize < 1024L) {
            Toast.makeText(WTApplication.getAppContext(), R.string.cube_mono_jank_tip,
                    Toast.LENGTH_LONG).show();
        }
    }
}
