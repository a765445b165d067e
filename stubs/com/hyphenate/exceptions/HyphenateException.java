// Stand-in for the Hyphenate chat SDK's HyphenateException (com.hyphenate.exceptions): a failed
// call with its error code (e.g. 600 for a group that does not exist).
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
	private final int errorCode;

	public HyphenateException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
