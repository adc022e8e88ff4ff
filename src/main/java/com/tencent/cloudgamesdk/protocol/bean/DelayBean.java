package com.tencent.cloudgamesdk.protocol.bean;

/**
 * One delay sample in ms, or a running sum of samples for an average.
 */
public class DelayBean {
    public long wholeDelay;
    public long serverDelay;
    /** The delay the user feels: the whole round trip. */
    public long feelDelay;
    private int count;

    public DelayBean() {
    }

    public DelayBean(long wholeDelay, long serverDelay) {
        this.wholeDelay = wholeDelay;
        this.serverDelay = serverDelay;
        this.feelDelay = wholeDelay;
    }

    /** Adds a sample to the sum. */
    public void setAvg(DelayBean bean) {
        wholeDelay += bean.wholeDelay;
        serverDelay += bean.serverDelay;
        feelDelay += bean.feelDelay;
        count++;
    }

    public int getCount() {
        return count;
    }

    public DelayBean getAvg() {
        DelayBean avg = new DelayBean(wholeDelay / count, serverDelay / count);
        avg.feelDelay = feelDelay / count;
        return avg;
    }

    public void clear() {
        wholeDelay = serverDelay = feelDelay = 0;
        count = 0;
    }
}
