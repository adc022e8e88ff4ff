/*
 * Groups the SDK's integer exception codes 1001 through 1005 under SDKConstant.Exception, matching
 * the int errorCode that exception listeners receive.
 */
package com.tencent.cloudgamesdk.common;

public class SDKConstant {
	public static final class Exception {
        public static final int SERVER_CONNECT_EXCEPTION = 1001;
        
        public static final int STREAM_TIMEOUT_EXCEPTION = 1002;
        public static final int DEVICE_SUPPORT_EXCEPTION = 1003;
        
        public static final int DEVICE_BUSY_EXCEPTION = 1004;
        
        public static final int LOADING_EXCEPTION = 1005;
    }
 
}
