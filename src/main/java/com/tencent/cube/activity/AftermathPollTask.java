/*
 * Polls the activity's send progress once a second through its delayHandler and watches for a
 * stalled send. Once sendDone is set, it stops polling, finishes data processing, deletes the
 * audit log and shows the result page.
 */
package com.tencent.cube.activity;

class AftermathPollTask
  implements Runnable
{
  final AftermathActivity activity;

  AftermathPollTask(AftermathActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.refreshSentProgress();
    if (!this.activity.sendDone)
    {
      // count polls in which the sent size did not change
      if (this.activity.retryCount == this.activity.sentDataSize) {
        this.activity.elapsed += 1;
      } else {
        this.activity.retryCount = this.activity.sentDataSize;
        this.activity.elapsed = 0;
      }
      // Five stalled polls in a row, about five seconds, pause the flow and show the
      // continue-or-stop panel once.
      if ((this.activity.elapsed == 5) && (!this.activity.paused) && (!this.activity.sendDone))
      {
        this.activity.paused = true;
        System.out.println("show info dialog!!!");
        this.activity.infoText.setText("检测到发送缓存数据过程中出现异常，请选择继续或直接选择停止！若多次发送失败请选择停止！\n\n选择停止则剩余的缓存性能数据(网络不稳定时暂时缓存在本地的性能数据)将不会发送到后台服务器");
        this.activity.infoLayout.setVisibility(0);
        this.activity.elapsed = 0;
      }
      this.activity.delayHandler.postDelayed(this, 1000L);
      return;
    }
    // Removing callbacks first keeps a queued poll from running the finish steps a second time.
    this.activity.delayHandler.removeCallbacks(this);
    this.activity.finishDataProcessing(this.activity.resultDirPath, this.activity.testRecord, this.activity.resultZipPath);
    this.activity.deleteAuditLogFile();
    this.activity.showResultPage();
  }
}
