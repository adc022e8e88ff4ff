package com.tencent.wetest.common.c;

/** The app's default test session; its start time stays -1 until a test starts. */
public class Session {
    private long startTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
