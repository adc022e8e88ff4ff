/*
 * Sends one fixed packet as soon as an image connection becomes active. The constructor encodes a
 * header with command 5022, reason 3 and the device id into m_data once. channelActive then copies
 * the encoded bytes into a channel buffer and writes them. SendLogListener records the command and
 * reason when the write completes. PacketDecoder.sendReply sends a packet with the same header
 * after every decoded frame.
 */
package com.tencent.wetestcontroller.net;

import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.TdrException;
import com.tencent.tdr.codec2.Composite;
import com.tencent.tdr.codec2.MixedRecord3;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 客户端连接的握手处理器
 *
 */
public class ClientHandshakeHandler extends ChannelInboundHandlerAdapter {

    /** 发送的buffer */
    private ByteBuf m_b;
    /** 定时任务执行器 */
    private final ScheduledExecutorService m_scheduler = Executors
            .newSingleThreadScheduledExecutor();
    /** 配置的上下文 */
    private ChannelHandlerContext m_ctx = null;

    /** 信息包 */
    private byte[] m_data = new byte[512];
    /** 数据包写入器 */
    private ByteWriter m_packet = new ByteWriter(m_data, m_data.length);

    /** 组合 */
    Composite packet = new Composite();

    /**
     * Encoding happens only here, so later changes to packet do not alter what channelActive
     * sends; an encoding failure is only printed.
     */
    public ClientHandshakeHandler(int deviceid) {
        packet.header = new MixedRecord3();
        packet.header.deviceId = deviceid;
        packet.header.cmd = 5022;
        packet.header.reason = 3;
        try {
            packet.write(m_packet, 0);
        } catch (TdrException e) {
            e.printStackTrace();
        }
    }
    

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // 设置上下文
        m_ctx = ctx;
        m_packet.getPosition();
        // 往缓冲区写入数据包
        m_b = m_ctx.alloc().buffer(m_packet.getPosition());
        m_b.writeBytes(m_data, 0, m_packet.getPosition());
        // 写并刷新
        ChannelFuture cf = m_ctx.writeAndFlush(m_b);
        cf.addListener(new SendLogListener(this));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }

}
