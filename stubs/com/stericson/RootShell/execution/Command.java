// Stand-in for RootShell's Command (served only outside Maven Central): a command for the root
// shell, with the callbacks a subclass overrides. The Shell stand-in refuses root, so none runs.
package com.stericson.RootShell.execution;

public class Command {
    final int id;
    final String[] command;

    public Command(int id, String... command) {
        this.id = id;
        this.command = command;
    }

    public void commandOutput(int id, String line) {
    }

    public void commandTerminated(int id, String reason) {
    }

    public void commandCompleted(int id, int exitCode) {
    }
}
