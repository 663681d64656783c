/*
 * Carries an int error code, and builds the exception message from that code.
 */
package com.alipay.blueshield.legacy;

/**
 * A trusted-terminal failure with its error code.
 */
public class TrustedException extends Exception {

	private final int errorCode;

	public TrustedException(int errorCode) {
		super("trusted terminal error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		// Returns the same text as getMessage; for example, code 7 gives "trusted terminal error
		// 7".
		return getMessage();
	}
}
