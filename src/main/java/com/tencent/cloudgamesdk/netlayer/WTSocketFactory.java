/*
 * Supplies sockets to the OkHttp client that WebSocketClient builds, shared as one lazily created
 * instance.
 */
package com.tencent.cloudgamesdk.netlayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

/**
 * Socket factory whose unconnected sockets have tcp no delay and tcp keep alive turned on
 */

public class WTSocketFactory extends SocketFactory {
    private static SocketFactory defaultFactory;

    /**
     * Synchronized so concurrent first calls create only one factory; the constructor is
     * package-private, so code outside the package must use this accessor.
     */
    public synchronized static SocketFactory getDefault() {
        if (defaultFactory == null) {
            defaultFactory = new WTSocketFactory();
        }
        return defaultFactory;
    }

    WTSocketFactory() {
        super();
    }

    @Override
    public Socket createSocket() throws SocketException {
        Socket socket = new Socket();
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        return socket;
    }

    /**
     * This overload and the ones below return sockets that are already connected with default
     * options; only the no-argument createSocket sets keep-alive and no-delay.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return new Socket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return new Socket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return new Socket(host, port, localAddress, localPort);
    }
}
