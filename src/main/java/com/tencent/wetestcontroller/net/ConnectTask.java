/*
 * Runs NettyClient's blocking connect off the caller's thread, then sends the auth packet on the
 * new channel. When a channel already exists, it shuts down the current bootstrap's group. It then
 * builds a fresh Bootstrap, a 10-thread group and a new ResponseHandler bound to the current
 * activity. Any failure is posted to the activity's handler as a message with what 1 and a
 * network-exit text.
 */
package com.tencent.wetestcontroller.net;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/** 连接任务 */
class ConnectTask implements Runnable {

    /** netty客户对象 */
    final NettyClient client;
    
    /**
     * 构建连接任务
     * @param ec netty客户
     */
    ConnectTask(final NettyClient ec) {
        this.client = ec;
    }
    
    /**
     * 开始运行
     */
    public void run() {
        try {
            Log.i("NET", "create channel........");
            // 如果通道已经创建，重新创建连接器
            if (NettyClient.channel != null) {
                Log.i(client.tag, "init bootstrap  create another channel........");
                if (client.bootstrap != null && client.bootstrap.group() != null) {
                    client.bootstrap.group().shutdownGracefully();
                }
                client.bootstrap = new Bootstrap();
                // The static handler is replaced before connecting because ConnectInitializer
                // reads NettyClient.responseHandler when the new channel initialises.
                NettyClient.responseHandler = new ResponseHandler();
                NettyClient.responseHandler.setActivity(NettyClient.activity);
                client.bootstrap.group(new NioEventLoopGroup(10));
                client.bootstrap.channel(NioSocketChannel.class);
                client.bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                // 1800000 ms is a 30-minute connect timeout.
                client.bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1800000);
                client.bootstrap.handler(new ConnectInitializer(this));
                Log.i(client.tag, "init bootstrap successfully create another channel........");
            }
            // The static channel is assigned before sendAuth, which writes to that field.
            NettyClient.channel =
                    client.bootstrap.connect(client.host, client.port).sync().channel();

            // 发送验证的key
            Log.i("AUTH", "send auth key........");
            client.sendAuth();
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();

            Bundle bundle = new Bundle();
            bundle.putString("message", "网络异常退出");
            message.setData(bundle);
            message.what = 1;

            NettyClient.activity.getHandler().sendMessage(message);
        }
    }
}
