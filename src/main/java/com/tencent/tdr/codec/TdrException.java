/*
 * A checked exception that holds a TdrErrorCode and uses that code's table message as its text.
 */
package com.tencent.tdr.codec;

public class TdrException extends Exception {
	public TdrErrorCode error;

	public TdrException(TdrErrorCode code) {
		super(TdrErrorCode.getErrorMessage(code));
		this.error = code;
	}
}
