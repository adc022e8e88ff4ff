/*
 * Runnable that writes a debug log line and stops the VPN through CubeXTest; it never uses the
 * activity it holds.
 */
package com.tencent.cube.activity;

import com.tencent.cube.log.CubeLog;
import com.uw.cubex.CubeXTest;

class AftermathStopTask
  implements Runnable
{
  final AftermathActivity activity;

  AftermathStopTask(AftermathActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    CubeLog.debug("Cubex stop");
    CubeXTest.stopVpn();
  }
}
