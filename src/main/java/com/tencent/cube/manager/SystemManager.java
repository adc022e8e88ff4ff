package com.tencent.cube.manager;

import android.util.Pair;

import com.stericson.RootTools.RootTools;
import com.tencent.cube.util.ShellExecutor;

/** Root commands, run only where the device gives root access. */
public class SystemManager {
    /**
     * Runs cmd as root. first: it exited 0; second: its output lines joined with sep (no trailing
     * separator).
     */
    public static Pair<Boolean, String> execRootCommand(String cmd, String sep) {
        if (!RootTools.isAccessGiven()) {
            return new Pair<Boolean, String>(false, "");
        }
        ShellExecutor.CommandResult result = ShellExecutor.exec2(new String[] {cmd}, true, true);
        String output = result.output == null ? "" : result.output.trim();
        return new Pair<Boolean, String>(result.exitCode == 0, output.replace("\n", sep));
    }

    public static boolean checkRoot(String cmd) {
        return execRootCommand(cmd, "\n").first;
    }
}
