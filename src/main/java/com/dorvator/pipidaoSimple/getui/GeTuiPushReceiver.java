/*
 * Handles broadcasts from the GeTui push service. When the broadcast's action is 10002, it reads
 * the client id and posts it with the stored user id to the submit-client-id endpoint. Other
 * actions are only logged. The server's reply code is logged and changes no state.
 */
package com.dorvator.pipidaoSimple.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收个推消息的广播接收器，个推消息在onReceive()中返回。
 *
 */
public class GeTuiPushReceiver extends BroadcastReceiver {

	private static final String TAG = "GeTuiPushReceiver";

	//payload数据--消息
	public static StringBuilder payloadData = new StringBuilder();


	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 when "action" is absent, which falls to default.
		Log.e(TAG, "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
			// 10002 is the action whose extras carry the push client id under "clientid".
			case 10002:
				// 获取ClientID(CID)并上传到服务器
				String cid = bundle.getString("clientid");
				Log.e(TAG, "cid=" + cid);
				// The user id is read at broadcast time, so it is empty if no one is logged in
				// yet.
				submitClientid(HttpURL.submitClientid,
						MySharedPreferences.getUserId(), cid);
				break;

			default:
				break;
		}
	}
	// 上传其他三方客户端ID号
	private void submitClientid(String url, String userid, String token) {
		RequestParams rp = new RequestParams();
		// type selects the server operation; the client id travels as the token parameter.
		rp.addQueryStringParameter("type", "settoken");
		rp.addQueryStringParameter("userid", userid);
		rp.addQueryStringParameter("token", token);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(10000);
		// The request is asynchronous, so the receiver returns before the reply arrives.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException paramHttpException,
							String paramString) {
						Log.e(TAG, "onFailure");

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "上传token reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							// Reply codes logged: "9" exception, "0" token unchanged, "2" stored,
							// "-1" user not found. Any other value is ignored.
							String realuts = jsonObj.getString("realuts");
							if("9".equals(realuts)){
								Log.e(TAG, "上传token异常");
							}else if("0".equals(realuts)){
								Log.e(TAG, "token值未改变");
							}else if("2".equals(realuts)){
								Log.e(TAG, "上传token成功");
							}else if("-1".equals(realuts)){
								Log.e(TAG, "上传token用户不存在");
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or that lacks realuts, is only printed.
							e.printStackTrace();
						}
					}
				});
	}

}
