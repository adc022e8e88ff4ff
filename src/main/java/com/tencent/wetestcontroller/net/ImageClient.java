/*
 * Opens the image connection and blocks the calling thread until it closes. connect configures the
 * bootstrap with ImageClientInitializer, waits for the TCP connect, then waits on the channel's
 * close future. The event loop group is shut down in finally and the bootstrap's group cannot be
 * set twice, so an instance can connect only once. Host and port come from system properties, with
 * built-in defaults. shutdown, called from another thread, stops the group, which closes its
 * channels and ends the wait in connect.
 */
package com.tencent.wetestcontroller.net;

import com.tencent.wetest.common.log.WeTestLogger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * 图像的客户端
 *
 */
public class ImageClient {

    /**
     * 连接的结果
     */
    ChannelFuture future;
    /** 连接的主机 */
    String host = System.getProperty("wetest.image.host", "10.1.163.35");
    /** 连接的端口号 */
    int port = Integer.getInteger("wetest.image.port", 8080);
    /** 连接器 */
    private final Bootstrap bootstrap = new Bootstrap();
    /** 事件循环组 */
    private final EventLoopGroup group = new NioEventLoopGroup();
    /** 设备标识 */
    int deviceId;
    /** 返回回调 */
    ResponseCallback callback;

    /**
     * 图像客户端
     * @param deviceId 设备的标识
     * @param call 回调
     */
    public ImageClient(final int deviceId, final ResponseCallback call) {
        this.deviceId = deviceId;
        this.callback = call;
    }
    
    /**
     * 开始运行，阻塞直到连接关闭
     */
    public void connect() {
        WeTestLogger.log("ImageClient start to run host :" + host + " deviceid:" + deviceId);
        try {
            bootstrap.group(group);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.handler(new ImageClientInitializer(this));
            // Only InterruptedException is caught; a failed connect propagates to the caller after
            // finally shuts the group down.
            future = bootstrap.connect(host, port).sync();
            WeTestLogger.log("ImageClient connect success");
            future.channel().closeFuture().sync();
        } catch (InterruptedException ex) {
            WeTestLogger.log("ImageClient exception: " + ex.toString());
        } finally {
            group.shutdownGracefully();
        }
    }

    /**
     * 停止事件循环组
     */
    public void shutdown() {
        if (group != null) {
            group.shutdownGracefully();
        }
    }
}
