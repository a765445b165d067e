// Stand-in for the xUtils 2 library's HttpUtils (com.lidroid.xutils.HttpUtils): real HTTP through
// HttpURLConnection on a worker thread; onStart, then onSuccess or onFailure, run on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private int timeout = 15000;

	public HttpUtils() {
	}

	/** Connect and read timeout in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Returns nothing, unlike xUtils, whose send gives an HttpHandler to cancel with, so a request
	 * here cannot be cancelled and its callbacks always run.
	 */
	public void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		String query = params.getQueryString();
		if (query.length() > 0) {
			url += (url.endsWith("?") || url.endsWith("&") ? "" : url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		final String address = url;
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				String result = null;
				HttpException error = null;
				try {
					result = request(method, address, params.getBody());
				} catch (HttpException e) {
					error = e;
				} catch (IOException e) {
					error = new HttpException(e.toString(), e);
				}
				final String reply = result;
				final HttpException failure = error;
				main.post(new Runnable() {
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(reply));
						} else {
							callBack.onFailure(failure, failure.getMessage());
						}
					}
				});
			}
		}).start();
	}

	private String request(HttpRequest.HttpMethod method, String address, byte[] body) throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status + " " + conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
