// Stand-in for the Hyphenate chat SDK's EMCallBack (com.hyphenate.EMCallBack): the result of an
// asynchronous call, reported on a worker thread.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
