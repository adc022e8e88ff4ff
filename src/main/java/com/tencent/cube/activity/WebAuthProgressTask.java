/*
 * Runnable that steps the page client's shared progress bar every 300 ms until loading is cleared.
 */
package com.tencent.cube.activity;

class WebAuthProgressTask
  implements Runnable
{
  final WebAuthActivity.AuthPageClient state;

  WebAuthProgressTask(WebAuthActivity.AuthPageClient state)
  {
    this.state = state;
  }
  
  @Override
  public void run()
  {
    // keep the bar moving while loading, wrapping back to 70 once it reaches 100
    while (this.state.loading)
    {
      if (this.state.progress == 100) {
        this.state.progress = 70;
      }
      try
      {
        Thread.sleep(300L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      // The value is shown and then advanced, so the bar cycles through 70 to 99.
      this.state.progressBar.setProgress(this.state.progress++);
    }
  }
}
