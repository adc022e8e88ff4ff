/*
 * Receives the completion of each reply written by PacketDecoder.sendReply and passes it to
 * onSendComplete, whose empty body leaves write results unexamined.
 */
package com.tencent.wetestcontroller.net;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/**
 * 发送信息包的监听器
 */
class PacketSendListener implements ChannelFutureListener {

    /** 信息包译码 */
    final PacketDecoder decoder;
    
    /**
     * 信息包发送的监听器
     * @param dec 信息包译码
     */
    PacketSendListener(final PacketDecoder dec) {
        this.decoder = dec;
    }
    
    public void operationComplete(final ChannelFuture future) {
        onSendComplete(future);
    }
    
    /**
     * 发送完成
     * @param future 发送结果
     */
    public void onSendComplete(final ChannelFuture future) {
    }

}
