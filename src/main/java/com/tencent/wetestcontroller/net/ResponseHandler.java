/*
 * Handles frames on the control channel and is shared as NettyClient.responseHandler. Each frame
 * is decoded into a Composite. Reason 136 in the header means an invalid identity whatever the
 * command; otherwise the command selects an auth result, a screenshot completion or test
 * information. Every outcome is posted to the activity's handler as an android Message: what 0 for
 * a screenshot, 1 for failures, 2 for test info, 4 for a successful auth. setActivity must run
 * before frames arrive, since all four paths use the activity.
 */
package com.tencent.wetestcontroller.net;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tencent.b.stream.ByteReader;
import com.tencent.tdr.codec2.Composite;
import com.tencent.tdr.codec2.MixedRecord3;
import com.tencent.tdr.codec2.TwoIntRecord;
import com.tencent.wetest.common.log.WeTestLogger;
import com.tencent.wetestcontroller.ControllerActivity;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** 用于处理结果返回的handler */
@ChannelHandler.Sharable
public class ResponseHandler extends ChannelInboundHandlerAdapter {
    /** 日志标签 */
    String tag = "ResponseHandler";
    /** 异步调度器 */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /** controller的activity */
    private ControllerActivity activity;
    /** 最后活动时间 */
    long lastActivity = 0;
    /** 开始时间 */
    static volatile long startTime = System.currentTimeMillis();
    
    @Override
    public void channelRead(final ChannelHandlerContext ctx, final Object msg) throws Exception {
        // The frame comes from LengthFieldBasedFrameDecoder with its length prefix kept, so the
        // first int is the whole frame size.
        ByteBuf buffer = (ByteBuf) msg;
        try {
        // 是否可读
        if (buffer.readableBytes() >= 4) {
            // 读取出长度
            int length = buffer.readInt();
            // Rewinding keeps the prefix inside the bytes handed to Composite.read.
            buffer.resetReaderIndex();
            // 日志调试打印
            Log.d(tag, "length: " + length + " readable: " + buffer.readableBytes());
            // 是否可读
            if (buffer.readableBytes() >= length && length != 0) {
                // 日志调试打印
                Log.i(tag, "data arrive at " + System.currentTimeMillis());
                // 读取
                byte[] bufferByte = new byte[length];
                // A zero length, or a frame shorter than its declared size, is dropped without
                // decoding.
                buffer.readBytes(bufferByte);
                buffer.discardReadBytes();
                // 新字节的读取
                ByteReader data = new ByteReader(bufferByte, length);
                Composite packet = new Composite();
                packet.read(data, 0);
                MixedRecord3 header = packet.header;
                // 原因在于身份失效
                if (header.reason == 136) {
                    // Reason 136 overrides the command, and the frame is not dispatched further.
                    onInvalidIdentity();
                } else { // 默认，消息正常处理
                    Log.d(tag, "head.Cmd = " + header.cmd);
                    switch (header.cmd) {
                        case 2075: // 授权结果
                            // Here the header's reason carries the server's verdict, and 0 means
                            // accepted.
                            onAuthResult(header.reason);
                            break;
                        case 2077: // 截图完成
                            // 2077 answers command 2076, which NettyClient.sendScreenshot sends.
                            onScreenshotDone();
                            break;
                        case 5016: // 测试信息
                            // The body's two ints carry the test id and a further id; the device
                            // id comes from the header.
                            TwoIntRecord info = packet.body.twoIntRecord;
                            int deviceId = header.deviceId;
                            int testid = info.fieldA;
                            int id = info.fieldB;
                            WeTestLogger.record("TestID:" + testid + " DeviceId:" + deviceId);
                            onTestInfo(deviceId, testid, id);
                            break;
                        default:
                    }
                }
            }
        }
        } finally {
            // This handler is last in the pipeline and passes nothing on, so it must release the
            // buffer, even when decoding throws.
            buffer.release();
        }
    }
    
    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) {
        cause.printStackTrace();
        // Nothing is posted to the activity here; the loss is noticed when NettyClient.send next
        // finds the channel inactive and starts a reconnect.
        ctx.close();
        Log.w("Response", "********************************");
    }
    
    /**
     * 无效的身份
     */
    private void onInvalidIdentity() {
        Message message = new Message();
        // android.os.Bundle对象用来传递数据
        Bundle bundle = new Bundle();
        bundle.putString("message", "身份失效");
        message.setData(bundle);
        message.what = 1;
        activity.getHandler().sendMessage(message);
    }
    /**
     * 在身份验证结果以后
     * @param result 结果
     */
    private void onAuthResult(final int result) {
        Message message = new Message();

        // Example: reason 0 posts what 4 with the success text; reason 5 posts what 1 with the
        // failure text followed by 5.
        if (result == 0) {
            // 身份认证成功
            Bundle bundle = new Bundle();
            bundle.putString("message", "身份认证成功");
            message.setData(bundle);
            message.what = 4;
        } else {
            // 服务器拒绝，显示其原因
            Bundle bundle = new Bundle();
            bundle.putString("message", "身份认证失败：" + result);
            message.setData(bundle);
            message.what = 1;
        }
        // 发送消息包
        activity.getHandler().sendMessage(message);
    }

    /**
     *  截图完成后
     */
    private void onScreenshotDone() {
        Message message = new Message();

        // android.os.Bundle对象用来传递数据
        Bundle bundle = new Bundle();
        bundle.putString("message", "截图成功");
        message.setData(bundle);
        message.what = 0;
        activity.getHandler().sendMessage(message);
    }
    /**
     * 控制器活动
     * @param a 活动
     */
    public void setActivity(final ControllerActivity a) {
        this.activity = a;
    }
    /**
     * 得到测试信息
     * @param deviceId 设备的标识
     * @param testid 测试的标识
     * @param id 标识
     */
    private void onTestInfo(final int deviceId, final int testid, final int id) {
        // Unlike the other outcomes, this message carries three ints, under DeviceId, TestId and
        // Id, instead of a text.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("DeviceId", deviceId);
        bundle.putInt("TestId", testid);
        bundle.putInt("Id", id);
        message.setData(bundle);
        message.what = 2;
        activity.getHandler().sendMessage(message);
    }

}
