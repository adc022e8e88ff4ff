package com.tencent.cloudgamesdk.protocol.bean;

/**
 * One touch point: type 1 down, 0 up, 3 move; x and y in the remote 400-unit space. The field
 * names are the WebSocket JSON keys.
 */
public class TouchEvtRecord {
    public int type;
    public int id;
    public int x;
    public int y;
    public int last;

    public TouchEvtRecord() {
    }

    public TouchEvtRecord(int type, int id, int x, int y, int last) {
        this.type = type;
        this.id = id;
        this.x = x;
        this.y = y;
        this.last = last;
    }
}
