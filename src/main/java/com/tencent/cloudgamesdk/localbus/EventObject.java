/*
 * Event record for the local bus: an int type code and an untyped payload, both fixed at
 * construction and read through getters. The constants group codes into general and server or
 * network state (0 to 7), WebSocket (16 to 21), video (32 to 51) and HTTP response (64); they are
 * not declared in numeric order.
 */
package com.tencent.cloudgamesdk.localbus;

public class EventObject {
    public static final int EVT_GENERAL_MESSAGE = 0;
    public static final int EVT_USER_LOGIN = 1;
    public static final int EVT_USER_LOGOUT = 2;
    public static final int EVT_COMMON_SERVER_ERROR = 3;
    public static final int EVT_COMMON_HTTP_ERROR = 4;

    public static final int EVT_COMMON_NET_ERROR = 5;
    public static final int EVT_COMMON_NET_RECOVER = 6;
    public static final int EVT_COMMON_DATA_ISDIRTY = 7;

    public static final int EVT_WS_CONNECTED = 16;
    public static final int EVT_WS_DISCONNECTED = 17;
    public static final int EVT_WS_FAILURE = 18;
    public static final int EVT_WS_DATA_TEXT = 19;
    public static final int EVT_WS_DATA_BYTES = 20;
    public static final int EVT_NETWORK_POOR = 21;

    public static final int EVT_HTTP_RESPONSE = 64;

    public static final int EVT_VIDEO_SHOW_INFO_FIXED = 32;
    public static final int EVT_VIDEO_SHOW_INFO_REALTIME = 33;
    public static final int EVT_VIDEO_PLAY_START = 35;
    public static final int EVT_VIDEO_PLAY_STOP = 36;
    public static final int EVT_VIDEO_PLAY_ERROR = 37;
    public static final int EVT_VIDEO_UPDATE_FPS = 38;
    public static final int EVT_VIDEO_UPDATE_NET = 41;
    public static final int EVT_VIDEO_LAG = 50;
    public static final int EVT_VIDEO_UPDATE_ENC_FPS = 49;
    public static final int EVT_VIDEO_SDK_DELAYTIME = 48;
    public static final int EVT_VIDEO_UPDATE_SIZE = 51;


    private int type;
    /**
     * May be null; nothing here checks it.
     */
    private Object payload;

    public EventObject(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    /**
     * Receivers must cast according to the type; KCPClient posts EVT_VIDEO_UPDATE_NET with an int
     * traffic value.
     */
    public Object getPayload() {
        return payload;
    }
}
