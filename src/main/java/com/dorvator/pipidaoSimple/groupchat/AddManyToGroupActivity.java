/*
 * Lets the user enter several phone numbers, checks each one, and adds them all to a group in one
 * request to the server. onCreate reads the "groupId" extra and wires the buttons. Tapping send
 * normalises and validates the text, joins the numbers with '|', and calls addManyToGroup. The
 * request callbacks show a progress dialog and parse the "realuts" field of the JSON reply. On
 * success they return the new member ids to the caller as the "newmembers" extra and close the
 * screen.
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

public class AddManyToGroupActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AddManyToGroupActivity";
	private EditText et_tel;
	private Button btn_send;
	private Button btn_back;
	private String groupId;
	/**
	 * Holds the '|'-joined list that is sent. It is set to null as soon as any entry fails
	 * validation.
	 */
	private String tel;
	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmanytogroup);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		// The launching Intent must carry extras with "groupId". getExtras() returns null when no
		// extras were put, and this line would then throw.
		groupId = getIntent().getExtras().getString("groupId");
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.addmanytogroup_btn_back);
		btn_back.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.addmanytogroup_btn_send);
		btn_send.setOnClickListener(this);
		et_tel = (EditText) findViewById(R.id.addmanytogroup_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addmanytogroup_btn_back:
			Log.e(TAG, "addmanytogroup_btn_back");
			finish();
			break;
		case R.id.addmanytogroup_btn_send:
			Log.e(TAG, "addmanytogroup_btn_send");
			if (!et_tel.getText().toString().trim().equals("")) {
				// Full-width commas are turned into ASCII commas so that both separators split the
				// same way. Example: "13812345678，15912345678" becomes "13812345678,15912345678",
				// which splits into two entries and, if both pass, is sent as
				// "13812345678|15912345678".
				String tel1 = et_tel.getText().toString().trim().replace("，", ",");
				Log.i("info",tel1);
				String[] phone1 = tel1.split(",");
				for (int i = 0; i < phone1.length; i++) {
					// Each entry must be exactly 11 characters and match isMobileNO. The first
					// entry that fails shows a toast naming it and ends the click, so nothing is
					// posted for a partly valid list. An empty entry, as in "a,,b", fails the
					// length check.
					if ((phone1[i].length() == 11) & (isMobileNO(phone1[i]))) {
						// the server expects the numbers separated by '|'
						tel = tel1.replace(",", "|");
					} else {
						ToastUtil.showshort(this, "你输入的" + phone1[i] + "不是手机号");
						tel = null;
						return;
					}
				}
				String tellist = et_tel.getText().toString().trim().replace("，", ",");
				Log.e(TAG, "tellist=" + tellist);
				// The loop sets tel only when it runs at least once. Input such as "," splits to
				// an empty array, which leaves tel at its earlier value, null on first use.
				if (tel != null) {
					addManyToGroup(HttpURL.addManyToGroup, groupId, tel);
				}
			}
			break;
		}
	}

	/**
	 * Accepts strings made only of digits, and also the empty string, because the pattern uses
	 * '*'.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * The ^ and $ anchors force a whole-string match: one of the listed three-digit prefixes
	 * followed by exactly eight digits, 11 characters in all.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((1[3,5,7,8][0-9])|(14[5,7])|(17[0,3,6,7,8]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Sends type "batchadd", the group id under "hxid" and the number list under "tellist" as
	 * query parameters on a POST, with a 10000 ms timeout.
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
					// A "realuts" value of "9" is treated as failure. Any other value is read as
					// '|'-separated user ids; for example, "u1|u2" yields {"u1","u2"}, which goes
					// back with RESULT_OK.
					if (!"9".equals(realuts)) {
						// The pipe is escaped because split takes a regex, and a bare '|' would
						// split between every character.
						String[] userid = realuts.split("\\|");
						for (int i = 0; i < userid.length; i++) {
							Log.e(TAG, "userid=" + userid[i]);
						}
						setResult(RESULT_OK, new Intent().putExtra("newmembers", userid));
						finish();
					} else {
						ToastUtil.showlong(AddManyToGroupActivity.this, "操作失败");
					}
				} catch (JSONException e) {
					// On a malformed reply the screen stays open with a failure toast; the dialog
					// is still dismissed below.
					e.printStackTrace();
					ToastUtil.showlong(AddManyToGroupActivity.this, "操作失败");
				}
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				// On a network error or timeout, the dialog is closed and the screen stays open so
				// the user can send again.
				myProcessDialog.dismiss();
				ToastUtil.showlong(AddManyToGroupActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
}
