/*
 * Two callbacks that take a byte buffer with its valid length: one receives typed data, one
 * returns an int.
 */
package com.tencent.cloudgamesdk.kcp;

public interface KCPListener {
    void kcpDataCallback(int type, byte[] msg, int len);
    int checkComplete(byte[] msg, int len);
}
