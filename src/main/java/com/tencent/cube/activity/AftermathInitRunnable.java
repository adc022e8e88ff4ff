package com.tencent.cube.activity;

class AftermathInitRunnable
  implements Runnable
{
  final AftermathActivity activity;

  AftermathInitRunnable(AftermathActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    // Hands control straight to the activity's runPostProcess; this runnable keeps no state of its
    // own.
    this.activity.runPostProcess();
  }
}
