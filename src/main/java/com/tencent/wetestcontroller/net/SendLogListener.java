/*
 * Records the command and reason of ClientHandshakeHandler's packet once its handshake write
 * completes. The record is made whatever the outcome, because the future is never examined.
 */
package com.tencent.wetestcontroller.net;

import com.tencent.wetest.common.log.WeTestLogger;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/** 发送日志的监听器 */
class SendLogListener implements ChannelFutureListener {

    final ClientHandshakeHandler handler;
    
    SendLogListener(final ClientHandshakeHandler h) {
        handler = h;
    }
    public void operationComplete(final ChannelFuture future) {
        logSendResult(future);
    }
    
    /**
     * 记录发送结果
     *
     * @param future 发送结果
     */
    public void logSendResult(final ChannelFuture future) {
        WeTestLogger.record("data send successfully cmd: " + handler.packet.header.cmd
                + " iResult:" + handler.packet.header.reason);
    }
}
