/*
 * Seven process-wide long values, all starting at zero; volatile makes each write visible to every
 * thread, but increments are not atomic.
 */
package com.tencent.wetestcontroller.net;

public class Counters {
    public volatile static long sampleB = 0;
    public volatile static long sampleC = 0;
    public volatile static long sampleD = 0;
    public volatile static long sampleE = 0;
    public volatile static long sampleF = 0;
    public volatile static long sampleG = 0;
    public volatile static long remoteValue = 0;

}
