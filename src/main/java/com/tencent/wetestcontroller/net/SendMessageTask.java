/*
 * Writes one already encoded packet to a Netty channel from an AsyncTask background thread. The
 * caller sets the channel, the ByteWriter and the array that writer filled, then calls execute.
 * Only the first getPosition() bytes of the array are sent.
 */
package com.tencent.wetestcontroller.net;

import android.os.AsyncTask;
import android.util.Log;

import com.tencent.b.stream.ByteWriter;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;

/**
 * 向远端发送消息的异步任务
 *
 */
public class SendMessageTask extends AsyncTask<String, Void, String> {
    /** 连接的频道 */
    private Channel channel = null;
    /**
     * 缓冲区
     */
    private ByteBuf buffer = null;
    /** 打包的数据 */
    ByteWriter packet = null;
    /** 打包的字节 */
    byte[] data = new byte[4096];
    /** 异步网络发送的标签 */
    String tag = "AsyncSendMessage";
    
    @Override
    protected String doInBackground(String... params) {
        return writeMessage(params);
    }
    
    /**
     * 写入消息，频道不可写时一直等待
     * @param message 未使用的参数
     * @return 总是null
     */
    protected String writeMessage(String... message) {
        final long start = System.currentTimeMillis();
        // Polls without sleeping until the channel is writable; there is no time limit, and the 3
        // seconds only bound the logging. Tasks started with execute run one at a time, so a
        // waiting task holds back later sends.
        while (!channel.isWritable()) {
            if (System.currentTimeMillis() - start <3000) {
                Log.i(tag, "channal is not writable, will wait for 3s");
            }
        }
        buffer = channel.alloc().buffer(packet.getPosition());
        buffer.writeBytes(data, 0, packet.getPosition());
        channel.writeAndFlush(buffer);
        Log.i(tag, "message send successfully ");
        return null;
    }

    
    public SendMessageTask setChannel(final Channel channel) {
        this.channel = channel;
        return this;
    }
    
    public SendMessageTask setPacket(final ByteWriter p) {
        this.packet = p;
        return this;
    }
    
    public SendMessageTask setData(final byte[] data) {
        this.data = data;
        return this;
    }
}
