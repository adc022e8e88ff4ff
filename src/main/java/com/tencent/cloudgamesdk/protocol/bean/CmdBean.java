package com.tencent.cloudgamesdk.protocol.bean;

/** WebSocket command, e.g. startbroad; field names are the JSON keys. */
public class CmdBean {
    public String flow;
    public String controlkey;
    public String cmd;
    public String identity;
}
