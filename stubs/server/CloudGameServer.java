// Stand-in for the cloud-game server, on loopback: TDR control over TCP (2003/2004, 1151/1152,
// records touches 1089 and keys 1023), the media channel (1138) over TCP or over the KCP
// stand-in's UDP transport, and the WebSocket endpoint of the web mode, through netty.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the cloud-game server, on 127.0.0.1 (ports chosen by the system):
 * - TCP: TDR packets (int32 total length, int32 device, int16 cmd, int32 flag, payload). 2003 is
 *   answered by 2004 (flag 0 when the control key matches, else flag 1 and a message); a 2003 with
 *   flag 0 (video connection) is followed by the media as 1138 packets; 1151 is answered by 1152
 *   (echoed send time, receive time, reply time). Touches (1089) and keys (1023) are recorded.
 * - UDP: the same packets over the transport of the kcpclient stand-in (stubs/native/kcpclient.c):
 *   datagrams 'C' connect / 'A' accepted / 'D' + data / 'F' close. As on a KCP stream, the
 *   packets that answer one message go out together in one 'D' datagram.
 * - WebSocket: startbroad JSON starts the media as binary messages (one NAL or ADTS frame each)
 *   unless the flow is held by another web client; caldelayreq is answered by caldelayres.
 * Everything received is kept in {@link #received}, one line per packet or text.
 */
public class CloudGameServer implements Closeable {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final String controlKey;
    private volatile List<byte[]> media = Collections.emptyList();
    private final Map<String, Object> flows = new ConcurrentHashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel ws;

    private interface Sink {
        void send(byte[] packet) throws IOException;
    }

    public CloudGameServer(String controlKey) throws Exception {
        this.controlKey = controlKey;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 10, loopback);
        udp = new DatagramSocket(0, loopback);
        ws = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler("/"), new WsHandler());
                    }
                }).bind(loopback, 0).sync().channel();
        daemon(this::acceptTcp);
        daemon(this::serveUdp);
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int wsPort() {
        return ((InetSocketAddress) ws.localAddress()).getPort();
    }

    /** NALs (with start code) and ADTS frames to stream to each video connection. */
    public void setMedia(List<byte[]> media) {
        this.media = new ArrayList<>(media);
    }

    /** Marks the flow as held by another web client. */
    public void allocate(String flow) {
        flows.put(flow, "other web");
    }

    /** The first received line starting with prefix, waiting up to ms; null if none came. */
    public String await(String prefix, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            for (String line : received) {
                if (line.startsWith(prefix)) return line;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        udp.close();
        for (Socket s : clients) s.close();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "cloud-game-server");
        t.setDaemon(true);
        t.start();
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                final Socket s = tcp.accept();
                clients.add(s);
                daemon(() -> serveTcp(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTcp(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            final OutputStream out = s.getOutputStream();
            while (true) {
                byte[] body = new byte[in.readInt() - 4];
                in.readFully(body);
                handle(ByteBuffer.wrap(body), p -> {
                    synchronized (out) {
                        out.write(p);
                        out.flush();
                    }
                });
            }
        } catch (IOException e) {
            clients.remove(s);
        }
    }

    private void serveUdp() {
        byte[] buf = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                final SocketAddress from = in.getSocketAddress();
                if (buf[0] == 'C') {
                    udp.send(new DatagramPacket(new byte[]{'A'}, 1, from));
                } else if (buf[0] == 'D') {
                    ByteArrayOutputStream d = new ByteArrayOutputStream();
                    d.write('D');
                    handle(ByteBuffer.wrap(buf, 5, in.getLength() - 5), d::write);
                    if (d.size() > 1) {
                        udp.send(new DatagramPacket(d.toByteArray(), d.size(), from));
                    }
                }
            } catch (IOException e) {
                if (udp.isClosed()) return;
            }
        }
    }

    /** b holds one packet after its length field. */
    private void handle(ByteBuffer b, Sink sink) throws IOException {
        int device = b.getInt();
        short cmd = b.getShort();
        int flag = b.getInt();
        switch (cmd) {
            case 2003: {
                int code = b.getInt();
                String key = cString(b);
                String identity = cString(b);
                received.add("2003 flag=" + flag + " code=" + code + " key=" + key + " identity=" + identity);
                boolean ok = controlKey.equals(key);
                sink.send(packet(device, 2004, ok ? 0 : 1, stringField(ok ? "ok" : "control key " + key + " refused")));
                if (ok && flag == 0) {
                    for (byte[] m : media) {
                        sink.send(packet(device, 1138, 0,
                                ByteBuffer.allocate(4 + m.length).putInt(m.length).put(m).array()));
                    }
                }
                break;
            }
            case 1151: {
                long sent = b.getLong();
                long got = System.currentTimeMillis();
                received.add("1151 device=" + device);
                sink.send(packet(device, 1152, 0, ByteBuffer.allocate(40).putLong(sent).putLong(got)
                        .putLong(System.currentTimeMillis()).array()));
                break;
            }
            case 1089:
                received.add("1089 type=" + b.get() + " id=" + b.getInt() + " x=" + b.getShort() + " y=" + b.getShort()
                        + " pressure=" + b.getInt() + " last=" + b.get());
                break;
            case 1023:
                received.add("1023 button=" + b.get() + " " + b.get());
                break;
            default:
                received.add(String.valueOf(cmd));
                break;
        }
    }

    private static String cString(ByteBuffer b) {
        byte[] s = new byte[b.getInt()];
        b.get(s);
        return new String(s, 0, s.length - 1, StandardCharsets.UTF_8);
    }

    private static byte[] stringField(String text) {
        byte[] s = text.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(5 + s.length).putInt(s.length + 1).put(s).put((byte) 0).array();
    }

    private static byte[] packet(int device, int cmd, int flag, byte[] payload) {
        return ByteBuffer.allocate(14 + payload.length).putInt(14 + payload.length).putInt(device)
                .putShort((short) cmd).putInt(flag).put(payload).array();
    }

    private class WsHandler extends SimpleChannelInboundHandler<TextWebSocketFrame> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) {
            String text = frame.text();
            received.add("ws " + text);
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            String cmd = json.has("cmd") ? json.get("cmd").getAsString() : "";
            Channel ch = ctx.channel();
            if (cmd.equals("startbroad")) {
                Object holder = flows.putIfAbsent(json.get("flow").getAsString(), ch);
                if (holder != null && holder != ch) {
                    ch.writeAndFlush(new TextWebSocketFrame("device already alloced to other web"));
                    return;
                }
                for (byte[] m : media) {
                    ch.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(m)));
                }
            } else if (cmd.equals("caldelayreq")) {
                JsonObject res = new JsonObject();
                res.addProperty("cmd", "caldelayres");
                res.addProperty("seq", json.get("seq").getAsLong());
                res.addProperty("sdktimestamp", json.get("sdktimestamp").getAsLong());
                res.addProperty("serverreqtimestamp", System.currentTimeMillis());
                res.addProperty("serverrestimestamp", System.currentTimeMillis());
                ch.writeAndFlush(new TextWebSocketFrame(res.toString()));
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            flows.values().remove(ctx.channel());
            super.channelInactive(ctx);
        }
    }
}
