/*
 * Holds a key string with a setter and getter, plus a protocol version fixed at "1.3.2" that has
 * no setter.
 */
package com.tencent.itlogin.entity;

public class Credential {
	
	



	  /**
     The protocol version
     */
	   private String protocolVersion = "1.3.2";
	    /**
     key 
     */
	   private String key;
		public final void setKey(String ckey) {
			 this.key = ckey;
	    }

		public String getKey() {
			return key;
		}


	    public  String getProtocolVersion() {
	        return this.protocolVersion;
	    };
}
