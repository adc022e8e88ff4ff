/*
 * Checked exception that carries an ErrorCode, whose table message becomes the exception message.
 */
package com.tencent.b.stream;

public class TdrException extends Exception {

	public TdrException(ErrorCode ec) {
		super(ErrorCode.messageOf(ec));
		this.error = ec;
	}

	public ErrorCode error;

}
