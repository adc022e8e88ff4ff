/*
 * Splits the image connection's byte stream into length-prefixed frames and decodes each into a
 * Composite. Each packet goes to the ResponseCallback, and the decoder answers with a command-5022
 * reply. Incomplete frames stay in Netty's cumulation buffer until more bytes arrive. Any pipeline
 * exception closes the channel and calls onDisconnect.
 */
package com.tencent.wetestcontroller.net;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.TdrException;
import com.tencent.tdr.codec2.Composite;
import com.tencent.tdr.codec2.MixedRecord3;
import com.tencent.wetest.common.log.WeTestLogger;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * 信息包的译码
 */
public class PacketDecoder extends ByteToMessageDecoder {

    /** 反馈的回调 */
    ResponseCallback callback;
    /** 最后窗口长度 */
    long lastWindowStart = 0;
    /** 激发数量 */
    int burstCount = 0;
    /** 设备的标识 */
    int deviceId = 0;
    /** 组合 */
    Composite packet = new Composite();
    /** 字节缓冲区 */
    private byte[] m_b = null;
    /** 上一个帧的大小 */
    int lastFrameSize = 0;
    /** 上一次接收的时间 */
    long lastReceiveTime = 0;

    /**
     * 构建包的译码
     *
     * @param call 回调
     */
    public PacketDecoder(final ResponseCallback call) {
        this.callback = call;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) throws Exception {
        // 是否可以读取
        if (buf.readableBytes() >= 4) {
            // 协议数据包前4个字节是长度
            int length = buf.readInt();
            // Rewinding keeps the 4 bytes in the frame, because the length counts the whole frame
            // including the prefix, and Composite.read decodes from the prefix on.
            buf.resetReaderIndex();

            // 数据足够时才读取
            if (buf.readableBytes() >= length) {
                // This point is reached only once the whole frame is buffered; otherwise nothing
                // is consumed and decode runs again when more bytes come.
                byte[] bufferByte = new byte[length];
                // 重设长度
                if (lastWindowStart == 0) {
                    lastWindowStart = System.currentTimeMillis();
                }
                // 读取字节
                buf.readBytes(bufferByte);
                buf.discardReadBytes();
                // 接收的开始时间与当前时间相比与小于1秒
                if (System.currentTimeMillis() - lastWindowStart < 1000) {
                    // ++读取的字节
                    ++burstCount;
                } else {
                    // 重新读取
                    burstCount = 0;
                    // Frames arriving within one second of lastWindowStart raise burstCount. The
                    // first later frame restarts the window with a count of 0, and that frame is
                    // not counted. Example: frames at 0, 300 and 900 ms give 1, 2 and 3; one at
                    // 1200 ms gives 0.
                    lastWindowStart = System.currentTimeMillis();
                }
                // sendReply later replaces this object's header, so a callback that keeps the
                // packet sees the reply header after onPacket returns.
                packet = new Composite();
                ByteReader data = new ByteReader(bufferByte, length);
                packet.read(data, 0);
                callback.onPacket(packet);
                // 接收时间，取当前毫秒数
                lastReceiveTime = System.currentTimeMillis();
                sendReply(ctx);
            }
        }
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) {
        WeTestLogger.log("handle exceptionCaught : " + cause.toString());
        cause.printStackTrace();
        ctx.close();
        callback.onDisconnect();
    }

    /**
     * 发送回复
     * @param ctx 上下文
     */
    public void sendReply(ChannelHandlerContext ctx) {
        // Replies with the same header as ClientHandshakeHandler: command 5022, reason 3 and this
        // decoder's device id; only the written length of the 512-byte array goes out.
        byte[] data = new byte[512];
        ByteWriter packet1 = new ByteWriter(data, data.length);
        packet.header = new MixedRecord3();
        packet.header.cmd = 5022;
        packet.header.reason = 3;
        packet.header.deviceId = deviceId;
        try {
            packet.write(packet1, 0);
        } catch (TdrException e) {
            e.printStackTrace();
        }
        packet1.getPosition();
        ByteBuf b = ctx.alloc().buffer(packet1.getPosition());
        b.writeBytes(data, 0, packet1.getPosition());
        ChannelFuture cf = ctx.writeAndFlush(b);
        cf.addListener(new PacketSendListener(this));
    }
    
    public PacketDecoder setDeviceId(int did) {
        this.deviceId = did;
        return this;
    }
}
