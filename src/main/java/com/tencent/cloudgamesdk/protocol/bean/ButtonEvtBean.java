package com.tencent.cloudgamesdk.protocol.bean;

/** WebSocket button event; field names are the JSON keys. */
public class ButtonEvtBean {
    public String flow;
    public int btype;
}
