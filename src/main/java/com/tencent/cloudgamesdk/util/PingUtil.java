/*
 * Each public method runs a fresh set of three probes and reduces the results to one number.
 */
package com.tencent.cloudgamesdk.util;

import java.net.InetAddress;

/** Round-trip times to a host in ms (InetAddress.isReachable, 3 tries; -1 when unreachable). */
public class PingUtil {
    private static long[] ping(String host) {
        long[] rtt = new long[3];
        for (int i = 0; i < rtt.length; i++) {
            try {
                long start = System.currentTimeMillis();
                // Each probe waits at most 1000 ms; a failed lookup, an exception or an
                // unreachable host records -1.
                rtt[i] = InetAddress.getByName(host).isReachable(1000) ? System.currentTimeMillis() - start : -1;
            } catch (Exception e) {
                rtt[i] = -1;
            }
        }
        return rtt;
    }

    public static long getMaxRTT(String host) {
        long max = -1;
        for (long t : ping(host)) {
            // Starts from -1, so three failures give -1; for example 40, -1 and 60 give 60.
            max = Math.max(max, t);
        }
        return max;
    }

    public static long getAvgRTT(String host) {
        long sum = 0;
        int n = 0;
        for (long t : ping(host)) {
            if (t >= 0) {
                sum += t;
                n++;
            }
        }
        // Failed probes are skipped: 40, -1 and 60 average to 50, and three failures give -1.
        return n == 0 ? -1 : sum / n;
    }
}
