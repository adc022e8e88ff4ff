// Stand-in for RootShell's Shell (served only outside Maven Central): root belongs to the device,
// and this host's device is not rooted (as in the RootTools stand-in), so the root shell is
// refused and no run executes su on the build machine.
package com.stericson.RootShell.execution;

import java.io.IOException;

public class Shell {
    public static Command runRootCommand(Command command) throws IOException {
        throw new IOException("Root access denied");
    }
}
