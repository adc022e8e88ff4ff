/*
 * Owns the control connection to the gateway and turns touch, key, screenshot and auth requests
 * into Composite packets. Connecting runs ConnectTask on a new thread. Each send encodes its
 * packet into a 4096-byte array and hands it to a SendMessageTask for the write. Channel,
 * activity, device id, auth key and response handler are static, so every instance, ConnectTask
 * and both initializers share them. setActivity, setAuthKey and setDeviceId must come before
 * connect, because the auth sent after connecting and every failure path read those fields.
 */
package com.tencent.wetestcontroller.net;

import android.os.Message;
import android.util.Log;

import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.TdrException;
import com.tencent.tdr.codec2.BoundedString128;
import com.tencent.tdr.codec2.BytePair;
import com.tencent.tdr.codec2.Composite;
import com.tencent.tdr.codec2.MixedPrimitiveRecord;
import com.tencent.tdr.codec2.MixedRecord3;
import com.tencent.wetestcontroller.ControllerActivity;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * netty客户端，用来连接远端
 *
 */
public class NettyClient {
    /** 日志标签 */
    String tag = "NettyClient";
    /** 长连接穿透服务的主机 */
    String host = System.getProperty("wetest.controller.host", "controller-gateway.example");
    /** 端口号 */
    int port = Integer.getInteger("wetest.controller.port", 8080);
    /** 设备的标识 */
    static int deviceId;
    /** 密钥 */
    private static byte[] authKey = " ".getBytes();
    /** 连接的频道 */
    static volatile Channel channel = null;
    /**
     * 复合
     */
    private Composite packet = new Composite();
    /**
     * activity信息
     */
    static ControllerActivity activity = null;
    /** 反馈处理器 */
    static ResponseHandler responseHandler = new ResponseHandler();
    /** 连接器 */
    Bootstrap bootstrap = new Bootstrap();
    /** 事件循环组 */
    private EventLoopGroup group = new NioEventLoopGroup(10);
    /**
     * 连接线程
     */
    private Thread connectThread = null;
    /** 重建标识 */
    public boolean reconnecting = false;


    /**
     * 构造方法，初始化相关的配置
     */
    public NettyClient() {

        // The group has 10 threads. Connections are kept alive, a connect may take up to 30
        // minutes (1800000 ms), and Nagle's algorithm is off so small touch packets leave at once.
        try {

            // 配置连接器
            bootstrap.group(group);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1800000);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            bootstrap.handler(new NettyClientInitializer(this));
            // 初始化组包
            packet.body.mixedPrimitiveRecord2 = new MixedPrimitiveRecord();
            // The body records and header are created once here because newPacket and the builders
            // only assign their fields.
            packet.body.bytePair2 = new BytePair();
            packet.header = new MixedRecord3();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接，初始化channel和responseHandler
     */
    public void connect() {
        // 如果channel为null或未激活，则在新线程中创建连接，否则直接发送授权
        if (channel == null || !channel.isActive()) {
            // channel 为null
            if (channel == null) {
                Log.i(tag, "the channel is null");
            }
            // 创建一个新的连接
            responseHandler.setActivity(activity);
            // The connect runs on its own thread because ConnectTask blocks on sync until the TCP
            // connect finishes or fails.
            connectThread = new Thread(new ConnectTask(this));
            // 启动线程
            connectThread.start();
        } else {
            // 发送验证信息
            try {
                sendAuth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 传递触摸的消息
     * @param action 动作
     * @param pointerId 触摸id
     * @param nDwRetailMsg 消息
     * @param x x轴
     * @param y y轴
     * @param lastPointFlag 是否最后一个点的标识
     */
    public void sendTouchEvent(final int action, final int pointerId, final int nDwRetailMsg,
            final int x, final int y, final int lastPointFlag) {
        Composite packet = newTouchPacket(action, pointerId, nDwRetailMsg, x, y, lastPointFlag);
        send(packet);
    }

    /**
     * 发送键
     * @param key 键值
     * @param action 动作
     */
    public void sendKey(final int key, final int action) {
        // The key goes in the low byte and the action in the high byte of command 2078.
        Composite packet = newKeyPacket(key, action);
        send(packet);
    }

    /**
     * 发送Home键
     */
    public void sendHome() {
        send(newKeyPacket(0, 1));
    }

    /**
     * 请求远端截图（命令2076，回复2077）
     */
    public void sendScreenshot() {
        send(newPacket(2076));
    }

    /**
     * 发送授权
     * @throws Exception 授权密钥为空
     */
    public void sendAuth() throws Exception {
        if (authKey == null) {
            throw new Exception("auth key is null");
        }
        Composite packet = newAuthPacket();
        // Unlike send, this writes to the static channel without checking that it is active or
        // that a reconnect is running; ConnectTask calls it right after assigning the channel.
        byte[] data = new byte[4096];
        ByteWriter packet1 = new ByteWriter(data, data.length);

        try {
            // If encoding fails, the trace is printed and the task still sends whatever the writer
            // had reached.
            packet.write(packet1, 0);
        } catch (TdrException ex) {
            ex.printStackTrace();
        }
        // 日志调试
        Log.d(tag, "send cmd is : " + packet.header.cmd);

        SendMessageTask task = new SendMessageTask();
        task.setChannel(channel);
        task.setPacket(packet1);
        task.setData(data);
        task.execute();

        Log.d(tag, "send message successfully");
        Log.d(tag, "send message successfully");
        Log.d(tag, "auth send successfully");
    }

    /**
     * 发送给远端
     * @param packet1 复合创建
     */
    public void send(final Composite packet1) {
        // 正在重连时不再发送
        if (reconnecting) {
            // While reconnecting is true, every packet is dropped rather than queued; this class
            // only ever sets the flag to true.
            return;
        }

        // 连接不存在或未激活时重新连接
        if (channel == null || !channel.isActive()) {
            // The packet that found the link down is discarded; after the connect thread starts,
            // the activity's handler gets a message with what 3.
            connect();
            reconnecting = true;
            Message msg = new Message();
            msg.what = 3;
            activity.getHandler().sendMessage(msg);
        } else {//连接已接好
            // Each send needs its own array because SendMessageTask reads it later on a background
            // thread, while the shared Composite may already be rebuilt by the next call.
            byte[] data = new byte[4096];
            ByteWriter packet = new ByteWriter(data, data.length);
            try {
                packet1.write(packet, 0);
            } catch (TdrException ex) {
                ex.printStackTrace();
            }
            // 日志调试
            Log.d(tag, "send cmd is : " + packet1.header.cmd);
            SendMessageTask task = new SendMessageTask();
            task.setChannel(channel);
            task.setPacket(packet);
            task.setData(data);
            task.execute();
            Log.d(tag, "send message successfully");
        }
    }

    /**
     * 触摸网络包
     *
     * @param action 动作
     * @param pointerId 触摸id
     * @param nDwRetailMsg 消息
     * @param x x轴
     * @param y y轴
     * @param lastPointFlag 是否最后一个点的标识
     * @return 创建的复合对象
     */
    private Composite newTouchPacket(final int action, final int pointerId,
            final int nDwRetailMsg, final int x, final int y, final int lastPointFlag) {
        // The result is the one shared packet, so it must be encoded before the next builder runs;
        // body fields set by earlier packets stay set.
        Composite packet = newPacket(2070);
        packet.body.mixedPrimitiveRecord2.tag = (byte) action;
        packet.body.mixedPrimitiveRecord2.level = pointerId;
        packet.body.mixedPrimitiveRecord2.offset = nDwRetailMsg;
        // Coordinates are cut to 16-bit shorts, so x = 40000 is sent as -25536; action and
        // lastPointFlag keep only their low byte.
        packet.body.mixedPrimitiveRecord2.width = (short) x;
        packet.body.mixedPrimitiveRecord2.height = (short) y;
        packet.body.mixedPrimitiveRecord2.kind = (byte) lastPointFlag;
        Log.d(tag, "createTouchCsPkgWithFlag, type = " + (byte) action + ", lastPointFlag = "
               + (byte) lastPointFlag);
        return packet;
    }

    /**
     * 新键的网络包
     *
     * @param key 键
     * @param action 动作
     * @return 复合
     */
    private Composite newKeyPacket(final int key, final int action) {
        Composite packet = newPacket(2078);
        packet.body.bytePair2.low = (byte) key;
        packet.body.bytePair2.high = (byte) action;
        return packet;
    }

    /**
     * 新授权包
     *
     * @return 一个新的授权的复合对象
     */
    private Composite newAuthPacket() {
        Composite packet = newPacket(2074);
        packet.body.boundedString128 = new BoundedString128();
        packet.body.boundedString128.data = authKey;
        return packet;
    }
    /**
     * 复用的复合对象，设置头部里面的内容
     *
     * @param cmd 命令
     * @return 复合对象
     */
    private Composite newPacket(final int cmd) {
        // Every builder starts here: it overwrites the shared Composite's header, resets reason to
        // 0 and truncates cmd to a short.
        packet.header.deviceId = deviceId;
        packet.header.cmd = (short) cmd;
        packet.header.reason = 0;
        return packet;
    }
    
    /**
     * This writes a static field, so the activity applies to every NettyClient and to
     * ConnectTask's error reports.
     */
    public void setActivity(final ControllerActivity a) {
        this.activity = a;
    }

    /**
     * Also static, so a key set through any instance is used by every later auth packet.
     */
    public void setAuthKey(final byte[] key) {
        this.authKey = key;
    }

    public void setDeviceId(final int i) {
        this.deviceId = i;
    }

    /**
     * Closes the shared channel if it is active and shuts down the group made in the constructor;
     * close failures are only printed.
     */
    public void close() {
        if (channel != null && channel.isActive()) {
            try {
        
                channel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (group != null) {
            group.shutdownGracefully();

        }
    }
}
