/*
 * Installs the pipeline of control channels built by the constructor's Bootstrap: a length-framing
 * decoder, then the shared ResponseHandler.
 */
package com.tencent.wetestcontroller.net;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * netty客户端的初始化
 */
class NettyClientInitializer extends ChannelInitializer {

    /**
     * netty客户对象
     */
    final NettyClient client;

    /**
     * 构建netty的客户对象
     *
     * @param c netty客户
     */
    NettyClientInitializer(final NettyClient c) {
        super();
        this.client = c;
    }

    @Override
    public void initChannel(final Channel channel) {
        addHandlers((SocketChannel) channel);
    }

    /**
     * 增加处理器
     *
     * @param channel 连接的频道
     */
    public void addHandlers(final SocketChannel channel) {
        ChannelPipeline p = channel.pipeline();
        p.addLast(new LengthFieldBasedFrameDecoder(65536, 0, 4, -4, 0));
        // The static field is read when each channel initialises, not when this initializer is
        // built. ResponseHandler is @Sharable, so one instance may sit in several pipelines.
        p.addLast(NettyClient.responseHandler);
    }

}
