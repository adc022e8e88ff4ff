/*
 * Builds the pipeline for control channels that ConnectTask creates on reconnect, the same one
 * NettyClientInitializer builds: a length-framing decoder followed by the shared ResponseHandler.
 */
package com.tencent.wetestcontroller.net;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * 连接初始化器
 */
class ConnectInitializer extends ChannelInitializer {

    /** 连接任务 */
    final ConnectTask task;

    /**
     * 构造方法
     *
     * @param t 连接任务
     */
    ConnectInitializer(final ConnectTask t) {
        super();
        this.task = t;
    }

    @Override
    public void initChannel(final Channel channel) {
        addHandlers((SocketChannel) channel);
    }

    /**
     * 添加处理器
     *
     * @param channel 连接的频道
     */
    public void addHandlers(final SocketChannel channel) {
        ChannelPipeline p = channel.pipeline();
        // The length field is the first 4 bytes and counts the whole frame including itself
        // (adjustment -4). Nothing is stripped, so a field of 20 yields a 20-byte frame that still
        // starts with its length.
        p.addLast(new LengthFieldBasedFrameDecoder(65536, 0, 4, -4, 0));
        p.addLast(NettyClient.responseHandler);
    }

}
