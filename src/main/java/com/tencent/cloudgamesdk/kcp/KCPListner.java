package com.tencent.cloudgamesdk.kcp;

public interface KCPListner {
    void kcpDataCallback(int type, byte[] msg, int len);
    int checkComplete(byte[] msg, int len);
}
