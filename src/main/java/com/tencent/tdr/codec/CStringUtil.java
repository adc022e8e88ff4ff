/*
 * Counts the bytes before the first zero byte, or the whole array when there is none; null gives
 * -1.
 */
package com.tencent.tdr.codec;

public class CStringUtil {
	public static int cStringLength(byte[] buffer) {
		if(buffer == null) {
			return -1;
		}else {
			int length = buffer.length;
			int len = 0;
			for(int i = 0; i < length; ++i) {
				if(0 == buffer[i]) {
					break;
				}else {
					++len;
				}
			}
			return len;
		}
	}
}
