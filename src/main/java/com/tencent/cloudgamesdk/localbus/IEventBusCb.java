/*
 * Receives one bus event, with type and payload unpacked from its EventObject.
 */
package com.tencent.cloudgamesdk.localbus;

public interface IEventBusCb {
    void onEvent(int type, Object payload);
}
