package com.tencent.cloudgamesdk.protocol.bean;

import java.util.List;

/** WebSocket multi-touch; field names are the JSON keys. */
public class MultiTouchEvtBean {
    public String flow;
    public int multi;
    public List<TouchEvtRecord> list;
}
