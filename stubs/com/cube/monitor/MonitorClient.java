// Stand-in for the monitor agent's client on the device (the maker's own, not served). The agent is
// a separate background program: it counts as alive from initialize until it is closed
// (closeAgent, as a user or the system would end it on a device); endTest ends only the test
// it measures, so tests run one after another while it stays up.
package com.cube.monitor;

public class MonitorClient {
    private static boolean alive;
    private static int testsEnded;

    public static int initialize(String dataDir) {
        alive = true;
        return 0;
    }

    public static void endTest() {
        testsEnded++;
    }

    public static boolean serviceIsAlive() {
        return alive;
    }

    /** The agent program ends on the device. */
    public static void closeAgent() {
        alive = false;
    }

    /** How many tests were ended since the process started. */
    public static int testsEnded() {
        return testsEnded;
    }
}
