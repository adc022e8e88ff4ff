/*
 * Captures the system logcat buffer into a file. configure must run first: it stores the line
 * limit and the path, deletes any earlier file and clears logcat. dumpLogcat then writes the most
 * recent lines to that path. Both methods run commands through Runtime.exec and report failures
 * only by printing stack traces.
 */
package com.tencent.tqm.bugreport.logging;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 采集系统LOG到文件的统一处理类
 */
public class LogcatHelper
{

  public static Integer maxLines = 10;
  public static String logPath = null;

  /**
   * 设置系统日志文件路径，删除旧文件并清空logcat
   */
  public static void configure(int maxLines, String logPath)
  {
    LogcatHelper.maxLines = maxLines;
    LogcatHelper.logPath = logPath;

    // 检查

    if(LogcatHelper.logPath != null)
    {
      // Only a path ending in tqm_system.log is accepted; any other path is set to null, and
      // dumpLogcat then does nothing.
      if(LogcatHelper.logPath.endsWith("tqm_system.log"))
      {

        try {
          ArrayList<String> commandLine = new ArrayList<String>();
          commandLine.add("rm");
          commandLine.add(LogcatHelper.logPath);

          Process process =
              Runtime.getRuntime().exec(
                  commandLine.toArray(new String[commandLine.size()]));
          // Blocks the calling thread until rm exits.
          process.waitFor();

        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }


        try
        {
          ArrayList<String> commandLine = new ArrayList<String>();
          commandLine.add("logcat");
          commandLine.add("-c");
          // This process is not waited on, so configure can return before logcat -c finishes.
          Runtime.getRuntime().exec
              (commandLine.toArray(new String[commandLine.size()]));
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      else
      {

        LogcatHelper.logPath = null;
      }
    }
  }

  /**
   * 将logcat内容转储到文件
   */
  public static void dumpLogcat()
  {
    if(LogcatHelper.logPath == null) return;
    try
    {
      ArrayList<String> commandLine = new ArrayList<String>();
      commandLine.add("logcat");
      commandLine.add("-d");
      commandLine.add("-v"); commandLine.add("threadtime");
      commandLine.add("-s");
      commandLine.add("-f");
      commandLine.add(LogcatHelper.logPath);
      commandLine.add("-t");
      commandLine.add(String.valueOf(LogcatHelper.maxLines));
      commandLine.add("*:I");

      Process process =
          Runtime.getRuntime().exec(commandLine.toArray(new String[(commandLine.size())]));

      process.waitFor();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
