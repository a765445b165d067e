/*
 * Adds a single phone number to a group through the same "batchadd" request that the multi-number
 * screen uses. onCreate reads the "groupId" extra and wires the back and confirm buttons. Confirm
 * validates the trimmed text with isMobileNO and posts it. A progress dialog covers the request. A
 * reply whose "realuts" field is not "9" is split into user ids and returned as "newmembers" with
 * RESULT_OK, and then the screen closes.
 */
package com.dorvator.pipidaoSimple.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOneToGroupActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AddOneToGroupActivity";
	private EditText et_tel;
	private Button btn_sure;
	private Button btn_back;
	private MyProcessDialog myProcessDialog;
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addonetogroup);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		// The launching Intent must carry extras with "groupId", because getExtras() returns null
		// when none were put.
		groupId = getIntent().getExtras().getString("groupId");
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.addonetogroup_btn_back);
		btn_back.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.addonetogroup_btn_sure);
		btn_sure.setOnClickListener(this);
		et_tel = (EditText) findViewById(R.id.addonetogroup_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addonetogroup_btn_back:
			Log.e(TAG, "addonetogroup_btn_back");
			finish();
			break;

		case R.id.addonetogroup_btn_sure:
			Log.e(TAG, "addonetogroup_btn_sure");
			// Empty or whitespace-only input is ignored without any message.
			if (!et_tel.getText().toString().trim().equals("")) {
				// Non-empty text that fails the pattern shows a toast and sends nothing. A valid
				// number is sent as is, since a single-entry list needs no '|' separator.
				if (isMobileNO(et_tel.getText().toString().trim())) {
					Log.e(TAG, "合法");
					addManyToGroup(HttpURL.addManyToGroup, groupId, et_tel.getText().toString().trim());
				} else {
					Log.e(TAG, "不合法");
					ToastUtil.showlong(this, "请输入正确的手机号");
				}
			}
			break;
		}
	}

	/**
	 * Here "tellist" holds one number, and the group id goes out under "hxid". The request uses a
	 * 10000 ms timeout.
	 */
	private void addManyToGroup(String url, String hxid, String tellist) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "batchadd");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("tellist", tellist);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String realuts = jsonObject.getString("realuts");
					// Any value other than "9" counts as success. For example, "u7" splits into
					// the one-element array {"u7"}, which is passed back as the "newmembers"
					// string-array extra.
					if (!"9".equals(realuts)) {
						ToastUtil.showshort(AddOneToGroupActivity.this, "已发送邀请");
						// The pipe is escaped because split takes a regex.
						String[] userid = realuts.split("\\|");
						for (int i = 0; i < userid.length; i++) {
							Log.e(TAG, "userid=" + userid[i]);
						}
						setResult(RESULT_OK, new Intent().putExtra("newmembers", userid));
						et_tel.setText("");
						finish();
					} else {
						ToastUtil.showlong(AddOneToGroupActivity.this, "操作失败");
					}
				} catch (JSONException e) {
					// On a malformed reply the user gets a failure toast, and the dialog is still
					// dismissed below.
					e.printStackTrace();
					ToastUtil.showlong(AddOneToGroupActivity.this, "操作失败");
				}
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				// A network error or timeout closes the dialog and leaves the entered number in
				// place for another try.
				myProcessDialog.dismiss();
				ToastUtil.showlong(AddOneToGroupActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * The anchors and the fixed eight trailing digits mean only 11-character strings can match, so
	 * this check needs no separate length test.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((1[3,5,7,8][0-9])|(14[5,7])|(17[0,3,6,7,8]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
