// Stand-in for the xUtils 2 library's ResponseInfo (com.lidroid.xutils.http.ResponseInfo): the
// body of a successful reply.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/**
	 * Only the body is kept; xUtils' ResponseInfo also has the status code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
