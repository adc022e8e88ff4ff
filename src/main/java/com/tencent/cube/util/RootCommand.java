/*
 * Command for RootShell that carries an id and one or more command strings; its completion, output
 * and termination callbacks are empty, so nothing is done with results.
 */
package com.tencent.cube.util;

import com.stericson.RootShell.execution.Command;

/**
 * 具体命令类.
 */
final class RootCommand extends Command
{

    StringBuilder outputBuffer = new StringBuilder();

    RootCommand(int id, String... command)
    {
        super(id, command);
    }

    @Override
    public void commandCompleted(int id, int exitCode)
    {
    }

    @Override
    public void commandOutput(int id, String line)
    {
    }

    @Override
    public void commandTerminated(int id, String reason)
    {
    }
}
