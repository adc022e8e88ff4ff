package com.tencent.cloudgamesdk.protocol.bean;

/** WebSocket delay probe (caldelayreq); field names are the JSON keys. */
public class DelayQueryBean {
    public String flow;
    public String cmd;
    public long seq;
    public long sdktimestamp;
    public long lastdelay;
}
