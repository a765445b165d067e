// Stand-in for the xUtils 2 library's HttpRequest (com.lidroid.xutils.http.client): the request
// methods HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only POST here; xUtils also has GET, PUT, DELETE and other methods.
	 */
	public enum HttpMethod {
		POST
	}
}
