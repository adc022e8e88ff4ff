package com.tencent.wetestcontroller.net;

import com.tencent.tdr.codec2.Composite;

/**
 * 回应的回调
 */
public interface ResponseCallback {
    /**
     * 断开连接
     */
    void onDisconnect();
    /**
     * 收到数据包
     * @param pkt 组合对象
     */
    void onPacket(final Composite pkt);
}
