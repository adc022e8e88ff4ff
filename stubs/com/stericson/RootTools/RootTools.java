// Stand-in for RootTools (served only outside Maven Central): root belongs to the device, and this
// host's device is not rooted, so no run executes su on the build machine.
package com.stericson.RootTools;

public class RootTools {
    public static boolean isRootAvailable() {
        return false;
    }

    public static boolean isAccessGiven() {
        return false;
    }
}
