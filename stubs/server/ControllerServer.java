/*
 * Stand-in for the remote controller's servers: the control gateway that NettyClient reaches
 * (controller-gateway.example:8080) and the image server of video mode that ImageClient reaches
 * (10.1.163.35:8080). Both speak TDR codec2 Composite packets over TCP, each framed by its leading
 * total length. The stand-in binds 127.0.0.1 on a free port, records every packet it receives,
 * answers AUTH (2074) with its result (2075: reason 0 when the key is the one it was given, else
 * 1) and a screenshot request (2076) with 2077, and can push any packet (guide step 5016,
 * screenshot done 2077, reason 136 for an ended identity) to the connected clients.
 */
package server;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.CStringUtil;
import com.tencent.tdr.codec2.Composite;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControllerServer {
    private final String key;
    private final List<Composite> received = new CopyOnWriteArrayList<Composite>();
    private final List<Channel> clients = new CopyOnWriteArrayList<Channel>();
    private volatile int closed;
    private EventLoopGroup group;
    private int port;

    /** @param key the session key that AUTH must carry */
    public ControllerServer(String key) {
        this.key = key;
    }

    public ControllerServer start() throws InterruptedException {
        group = new NioEventLoopGroup(1);
        Channel listener = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(65536, 0, 4, -4, 0),
                                new PacketHandler());
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        port = ((InetSocketAddress) listener.localAddress()).getPort();
        return this;
    }

    /** Points the app's control channel (NettyClient) at this server. */
    public ControllerServer asGateway() {
        System.setProperty("wetest.controller.host", "127.0.0.1");
        System.setProperty("wetest.controller.port", String.valueOf(port));
        return this;
    }

    /** Points the app's image channel (ImageClient, video mode) at this server. */
    public ControllerServer asImageServer() {
        System.setProperty("wetest.image.host", "127.0.0.1");
        System.setProperty("wetest.image.port", String.valueOf(port));
        return this;
    }

    public void stop() {
        group.shutdownGracefully();
    }

    /** The packets received so far with this cmd, oldest first. */
    public List<Composite> received(int cmd) {
        List<Composite> list = new ArrayList<Composite>();
        for (Composite packet : received) {
            if (packet.header.cmd == cmd) {
                list.add(packet);
            }
        }
        return list;
    }

    /** Connections the clients have closed. */
    public int closedConnections() {
        return closed;
    }

    /** Sends a packet with this header (and the body filled in by the caller) to every client. */
    public void push(Composite packet) {
        for (Channel channel : clients) {
            write(channel, packet);
        }
    }

    public static Composite packet(int cmd, int deviceId, int reason) {
        Composite packet = new Composite();
        packet.header.cmd = (short) cmd;
        packet.header.deviceId = deviceId;
        packet.header.reason = reason;
        packet.body.createStruct(cmd);
        return packet;
    }

    /** The key an AUTH packet carries. */
    public static String authKey(Composite auth) {
        byte[] data = auth.body.boundedString128.data;
        return new String(Arrays.copyOf(data, CStringUtil.strlen(data)));
    }

    private static void write(Channel channel, Composite packet) {
        byte[] data = new byte[4096];
        ByteWriter writer = new ByteWriter(data, data.length);
        try {
            packet.write(writer, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        channel.writeAndFlush(Unpooled.copiedBuffer(data, 0, writer.getPosition()));
    }

    private class PacketHandler extends SimpleChannelInboundHandler<ByteBuf> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            clients.add(ctx.channel());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            clients.remove(ctx.channel());
            closed++;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws Exception {
            byte[] bytes = new byte[frame.readableBytes()];
            frame.readBytes(bytes);
            Composite packet = new Composite();
            packet.read(new ByteReader(bytes, bytes.length), 0);
            received.add(packet);
            int deviceId = packet.header.deviceId;
            if (packet.header.cmd == 2074) {
                write(ctx.channel(), packet(2075, deviceId, key.equals(authKey(packet)) ? 0 : 1));
            } else if (packet.header.cmd == 2076) {
                write(ctx.channel(), packet(2077, deviceId, 0));
            }
        }
    }
}
