/*
 * Flips the stored setting_mono_switch preference on each change and sets the switch to the new
 * value.
 */
package com.tencent.cube.activity;

import android.widget.CompoundButton;

class MonoSwitchListener
  implements CompoundButton.OnCheckedChangeListener
{
  final HighLevelSettingActivity activity;

  MonoSwitchListener(HighLevelSettingActivity paramHighLevelSettingActivity)
  {
    activity = paramHighLevelSettingActivity;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    // The new value is the inverse of the stored preference, not the checked state passed in; with
    // the default false, the first change stores true and checks the switch.
    boolean bool2 = activity.prefs.getBoolean("setting_mono_switch", false);
    if (!bool2) {
      activity.monoSwitch.setChecked(true);
    } else {
      activity.monoSwitch.setChecked(false);
    }
    // apply writes the preference asynchronously.
    activity.prefs.edit().putBoolean("setting_mono_switch", !bool2).apply();
  }
}
