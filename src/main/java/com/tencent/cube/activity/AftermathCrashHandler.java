/*
 * Handler for AftermathActivity that answers any message by showing an info dialog: the Unity game
 * seems to have crashed after the test began, so the data file is empty.
 */
package com.tencent.cube.activity;

import android.os.Handler;
import android.os.Message;

import com.tencent.cube.util.DialogHelper;

class AftermathCrashHandler
  extends Handler
{
  final AftermathActivity activity;

  AftermathCrashHandler(AftermathActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    DialogHelper.showInfoDialog(this.activity, "崩溃提示", "\n检测到Unity游戏在测试开始后疑似崩溃，测试失败，生成的数据文件为空\n\n建议您开启 \"设置->高级设置->开启Mono更改开关\" 并使用 \"通用性能测试\" 来获取当前Unity游戏的性能数据", true);
  }
}
