/*
 * Submits a single command string with a caller-chosen id to RootShell's root shell, but only once
 * WTApplication reports it is ready; otherwise the call does nothing.
 */
package com.tencent.cube.util;

import com.stericson.RootShell.execution.Shell;
import com.tencent.cube.application.WTApplication;
import com.tencent.wetest.common.log.WeTestLogger;

/**
 * 提供Shell命令工具类.
 */
public class RootCommands
{
    private static String defaultValue = "-1";

    /**
     * 运行一条shell命令
     * 
     * @param cmd 命令id
     * @param value 要执行的命令
     */
    public static void runCommand(int cmd, String value)
    {
        if (((WTApplication) WTApplication.getAppContext()).isReady())
        {
            try
            {
                Throwable ta = new Throwable();
                StackTraceElement[] elements = ta.getStackTrace();
                for (StackTraceElement element : elements)
                {
                }
                Shell.runRootCommand(new RootCommand(cmd, value));
            }
            catch (Exception e)
            {
                // Any exception from building or submitting the command is logged and swallowed,
                // so callers get no signal of failure.
                WeTestLogger.error("run command fail." + e.toString());
                e.printStackTrace();
            }
        }
    }

}
