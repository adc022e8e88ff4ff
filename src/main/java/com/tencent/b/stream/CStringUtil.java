/*
 * Returns the number of bytes before the first zero, the full length if there is no zero, or -1
 * for null.
 */
package com.tencent.b.stream;

public class CStringUtil {

	public static int strlen(byte[] c_arrary) {
		int len = 0;
		if (c_arrary == null) {
			len = -1;
		} else {
			for (byte item : c_arrary) {
				if (0 == item) {
					return len;
				}
				len++;
			}
		}
		return len;
	}
}
