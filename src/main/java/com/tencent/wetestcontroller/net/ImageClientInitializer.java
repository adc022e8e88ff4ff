/*
 * Gives each image channel its own pipeline. A PacketDecoder frames and decodes incoming packets
 * for the client's callback and device id. A ClientHandshakeHandler then sends the device's
 * handshake when the channel becomes active.
 */
package com.tencent.wetestcontroller.net;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

/**
 * 图像客户端的初始化器
 */
class ImageClientInitializer extends ChannelInitializer {

    /** 图像客户端 */
    final ImageClient client;
    /**
     * 构建图像客户端
     *
     * @param client 图像客户端
     */
    ImageClientInitializer(final ImageClient client) {
        super();
        this.client = client;
    }
    @Override
    protected void initChannel(Channel channel) {
        addHandlers((SocketChannel) channel);
    }

    /**
     * 增加处理器
     *
     * @param channel 连接的频道
     */
    protected void addHandlers(final SocketChannel channel) {
        final ChannelPipeline p = channel.pipeline();
        // New instances are needed for every channel because both handlers keep per-connection
        // state.
        p.addLast(
                new PacketDecoder(client.callback).setDeviceId(client.deviceId),
                new ClientHandshakeHandler(client.deviceId));
    }

}
