package com.tencent.cloudgamesdk.protocol.bean;

/** WebSocket single touch; field names are the JSON keys. */
public class TouchEvtBean {
    public String flow;
    public int ptype;
    public int x;
    public int y;
}
