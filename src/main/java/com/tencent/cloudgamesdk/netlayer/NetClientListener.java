/*
 * Callbacks a network client reports to: connection, text or byte data, failure with a reason, and
 * disconnection.
 */
package com.tencent.cloudgamesdk.netlayer;

public abstract interface NetClientListener {
  public abstract void onNetConnected();
  
  public abstract void onNetGetText(String text);
  
  public abstract void onNetGetBytes(byte[] bytes);
  
  public abstract void onNetFailure(String reason);
  
  public abstract void onNetDisconnected();
}
