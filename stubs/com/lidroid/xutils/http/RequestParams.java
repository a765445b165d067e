// Stand-in for the xUtils 2 library's RequestParams (com.lidroid.xutils.http.RequestParams): query
// parameters go into the URL's query, body parameters into a form-encoded body (UTF-8).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();
	private final StringBuilder body = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		add(query, name, value);
	}

	public void addBodyParameter(String name, String value) {
		add(body, name, value);
	}

	/** The encoded query, without '?'; read by HttpUtils. */
	public String getQueryString() {
		return query.toString();
	}

	/** The form-encoded body; read by HttpUtils. */
	public byte[] getBody() {
		return body.toString().getBytes();
	}

	private static void add(StringBuilder to, String name, String value) {
		try {
			if (to.length() > 0) {
				to.append('&');
			}
			to.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
