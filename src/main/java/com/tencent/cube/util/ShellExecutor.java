package com.tencent.cube.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Runs commands in a shell process and collects their output.
 */
public class ShellExecutor
{
    /**
     * Encapsulates the result of a command.
     */
    public static class CommandResult
    {
        public int    exitCode;
        public String output;
        public String errorOutput;

        public CommandResult(int exitCode, String output, String errorOutput)
        {
            this.exitCode = exitCode;
            this.output = output;
            this.errorOutput = errorOutput;
        }
    }

    /**
     * Runs the specified command and gets the result.
     * 
     * @param command The command to execute
     * @param asRoot Whether to run the command through su instead of sh
     * @return CommandResult - The result of the command that was executed.
     */
    public static CommandResult exec3(String command, boolean asRoot)
    {
        return exec2(new String[] {
            command
        }, asRoot, true);
    }

    /**
     * Runs the specified commands and gets the result.
     * 
     * @param cmdlist The commands to execute
     * @param asRoot Whether to run the commands through su instead of sh
     * @return CommandResult - The results of the commands that were executed.
     */
    public static CommandResult exec4(List<String> cmdlist, boolean asRoot)
    {
        return exec2(cmdlist == null ? null : cmdlist
                        .toArray(new String[0]), asRoot, true);
    }

    /**
     * Runs the specified commands and gets the result.
     * 
     * @param commands The commands to execute
     * @param asRoot Whether to run the commands through su instead of sh
     * @param getRet Whether to collect standard and error output
     * @return CommandResult - The results of the commands that were executed.
     */
    public static CommandResult exec2(String[] commands, boolean asRoot,
                                       boolean getRet)
    {
        if (commands == null || commands.length == 0)
        {
            // Null or empty input starts no process; the result is exit code -1 with both outputs
            // null.
            return new CommandResult(-1, null, null);
        }

        Process proc = null;
        int exitCode = -1;
        DataOutputStream os = null;
        BufferedReader stdOutput = null;
        BufferedReader errOutput = null;
        StringBuilder sb = null;
        StringBuilder sbError = null;
        try
        {
            // All commands go to the stdin of one shell, so they run in order and share its
            // working directory and environment.
            proc = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            os = new DataOutputStream(proc.getOutputStream());

            for (String tmpCmd : commands)
            {
                // Null entries are skipped; the remaining commands still run.
                if (tmpCmd == null)
                {
                    continue;
                }
                // Encoded with the platform default charset.
                os.write(tmpCmd.getBytes());
                os.writeBytes("\n");
                os.flush();
            }

            // Without this exit the shell would wait for more input, so readLine would never reach
            // end of stream and waitFor would not return.
            os.writeBytes("exit\n");
            os.flush();
            
            // When getRet is false, output and errorOutput stay null and the streams are never
            // read.
            if (getRet)
            {

                String s = null;
                sb = new StringBuilder();
                sbError = new StringBuilder();
    
                stdOutput = new BufferedReader(new InputStreamReader(proc
                                .getInputStream()));
                errOutput = new BufferedReader(new InputStreamReader(proc
                                .getErrorStream()));
    
                while ((s = stdOutput.readLine()) != null)
                {
                    // Each standard output line keeps a trailing newline.
                    sb.append(s + "\n");
                }
    
                while ((s = errOutput.readLine()) != null)
                {
                    // Error lines are joined with no separator.
                    sbError.append(s);
                }
            }

            // Stays -1 if starting the shell, writing or reading throws.
            exitCode = proc.waitFor();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (os != null)
                {
                    os.close();
                }
                if (stdOutput != null)
                {
                    stdOutput.close();
                }
                if (errOutput != null)
                {
                    errOutput.close();
                }
            }
            catch(IOException ioException)
            {
                ioException.printStackTrace();
            }
            
            if (proc != null)
            {
                // Runs on every path, so the shell is also killed when an exception leaves it
                // running.
                proc.destroy();
            }
        }

        return new CommandResult(exitCode, sb == null ? null : sb.toString(),
                        sbError == null ? null : sbError.toString());
    }
}
