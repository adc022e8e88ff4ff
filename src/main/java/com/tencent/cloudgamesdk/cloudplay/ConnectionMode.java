package com.tencent.cloudgamesdk.cloudplay;

/**
 * Transport of a session: TCP control and video, TCP control with KCP video, or one WebSocket.
 */
public enum ConnectionMode {
    TCP, UDP, WebSocket
}
