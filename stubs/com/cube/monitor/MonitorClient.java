// Stand-in for the monitor agent's client on the device (the maker's own, not served): the agent
// counts as alive from initialize until endTest, so a generic test runs until it is ended.
package com.cube.monitor;

public class MonitorClient {
    private static boolean alive;

    public static int initialize(String dataDir) {
        alive = true;
        return 0;
    }

    public static void endTest() {
        alive = false;
    }

    public static boolean serviceIsAlive() {
        return alive;
    }
}
