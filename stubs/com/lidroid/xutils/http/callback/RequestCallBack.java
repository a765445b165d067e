// Stand-in for the xUtils 2 library's RequestCallBack (com.lidroid.xutils.http.callback): what
// HttpUtils.send reports to, on the main looper.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	/**
	 * xUtils also offers onLoading and onCancelled; only onStart is optional here.
	 */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
