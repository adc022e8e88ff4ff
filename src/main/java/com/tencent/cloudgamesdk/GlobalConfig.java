/*
 * Holds process-wide SDK settings in static fields. Fixed constants cover version, logging, the
 * delay threshold and the delay reporter. Mutable TCP, UDP (kcp) and websocket endpoints are
 * overwritten by CloudGameSdk's URL setters. Every reader sees the same static values, so the last
 * URL set wins for all sessions.
 */
package com.tencent.cloudgamesdk;

public class GlobalConfig {
    public static  final  String VERSION="2.0.0.17";
    public static  final  boolean ENABLE_LOG=false;  // 是否开启日志
    public static  final  int  MAX_DELAY_THRESOLD=200;//可交互的时延
    public static  final  boolean ENABLE_EVENT_IN_THREAD=true;

    public static  final  String  REPORTER_UDP_ADDRESS="203.0.113.10";
    public static  final  int     REPORTER_UDP_PORT=20000;
    public static  final  int  MAX_REPORT_COUNT=10;

    // The system property cloudgame.server.host (and cloudgame.reporter.host for the reporter)
    // points these fixed addresses at another host, e.g. 127.0.0.1 for tests.
    public static String kcpAddress = System.getProperty("cloudgame.server.host", "10.12.236.230");
    /**
     * The kcp address and port hold the UDP endpoint, which setUdpUrl writes.
     */
    public static int kcpPort =  60005;
    public static String tcpAddress = System.getProperty("cloudgame.server.host", "10.12.236.230");
    public static int tcpPort = 60005;

    /**
     * Stays null until a websocket URL is set, and setWebSocketUrl(null) puts it back to null.
     */
    public static String webSocketUrl = null;


    public static  boolean isDebugMode=false;

    /**
     * Reads the property on each call, whereas the kcp and tcp addresses read it once when the
     * class loads and then change only through their setters.
     */
    public static String getReporterAddress() {
        return System.getProperty("cloudgame.reporter.host", REPORTER_UDP_ADDRESS);
    }

    public static String getKcpAddress() {
        return kcpAddress;
    }

    public static void setKcpAddress(String address) {
        kcpAddress = address;
    }


    public static int getKcpPort() {
        return kcpPort;
    }

    public static void setKcpPort(int port) {
        kcpPort = port;
    }


    public static String getTcpAddress() {
        return tcpAddress;
    }

    public static void setTcpAddress(String address) {
        tcpAddress = address;
    }

    public static int getTcpPort() {
        return tcpPort;
    }

    public static void setTcpPort(int port) {
        tcpPort = port;
    }



    // 格式为 host:port，没有端口时端口置 0
    public static void setTcpUrl(String tcpUrl) {
        // The first colon splits host from port. "gamehost:7000" gives address gamehost and port
        // 7000. "gamehost" and ":7000" (colon at index 0) take the else branch with port 0, the
        // latter keeping the whole string as address. A non-numeric port throws
        // NumberFormatException after the address is already stored.
        int loc = tcpUrl.indexOf(":");
        if (loc > 0) {
            String ip = tcpUrl.substring(0, loc);
            String port = tcpUrl.substring(loc + 1, tcpUrl.length());
            setTcpAddress(ip);
            setTcpPort(Integer.parseInt(port));
        } else {
            setTcpAddress(tcpUrl);
            setTcpPort(0);
        }
    }

    // 格式为 host:port，没有端口时端口置 0
    public static void setUdpUrl(String udpUrl) {
        // Same parsing as setTcpUrl, written to the kcp address and port.
        int loc = udpUrl.indexOf(":");
        if (loc > 0) {
            String ip = udpUrl.substring(0, loc);
            String port = udpUrl.substring(loc + 1, udpUrl.length());
            setKcpAddress(ip);
            setKcpPort(Integer.parseInt(port));
        } else {
            setKcpAddress(udpUrl);
            setKcpPort(0);
        }
    }

    public static void setWebSocketUrl(String websocketUrl) {
        if (websocketUrl!=null&&!  websocketUrl.startsWith("ws://")&&!websocketUrl.startsWith("wss://")){
            websocketUrl="ws://"+websocketUrl;
        }
        webSocketUrl = websocketUrl;
    }

    public static boolean isDebugMode() {
        return isDebugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    public static String getWebSocketUrl() {
        return webSocketUrl;
    }
}
