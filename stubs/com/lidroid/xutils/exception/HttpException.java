// Stand-in for the xUtils 2 library's HttpException (com.lidroid.xutils.exception): an error
// status or an I/O error of a request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	/**
	 * Keeps no exception code, unlike xUtils, so a status shows only in the message.
	 */
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
