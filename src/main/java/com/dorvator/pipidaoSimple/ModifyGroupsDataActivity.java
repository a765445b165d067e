/*
 * Lets the user edit a chat group's name and introduction and posts both to the server. It reuses
 * the group-creation layout, retitled and with a new hint. On submit, the two field values are
 * sent as query parameters together with type "edit" and the group id taken from the starting
 * intent. The reply's "realuts" code decides the toast: "9" and "0" report errors, and "2" reports
 * success and closes the screen.
 */
package com.dorvator.pipidaoSimple;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.ui.HXBaseActivity;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改团信息
 */
public class ModifyGroupsDataActivity extends HXBaseActivity implements View.OnClickListener {
	
	private TextView titleName;
	private EditText creategroup_et_name;
	private EditText creategroup_et_introduction;
	private Button creatgroup_btn_back;
	private Button creatgroup_btn_submit;
	private String groupId;
	private EMGroup group;
	
	private static final String TAG = "ModifyGroupsDataActivity";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creatgroup);
		initView();
		// The group id arrives from ManagementGroup under the "groupId" extra and is sent as hxid
		// on submit.
		groupId = getIntent().getStringExtra("groupId");
		//获取群对象
		group = EMClient.getInstance().groupManager().getGroup(groupId);
	}
	
	private void initView() {
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("编辑团信息");
		creategroup_et_name = (EditText) findViewById(R.id.creategroup_et_name);
		creategroup_et_name.setHint("请输入新的团名称");
		creategroup_et_introduction = (EditText) findViewById(R.id.creategroup_et_introduction);
		creatgroup_btn_back = (Button) findViewById(R.id.creatgroup_btn_back);
		creatgroup_btn_back.setOnClickListener(this);
		creatgroup_btn_submit = (Button) findViewById(R.id.creatgroup_btn_submit);
		creatgroup_btn_submit.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//点击返回按钮
		case R.id.creatgroup_btn_back:
			finish();
			break;
		//点击提交按钮  向后台提交团信息
		case R.id.creatgroup_btn_submit:
			// The fields are read at click time and sent as they are, so an empty name or
			// introduction is posted as an empty string.
			submitGroupInfo(HttpURL.editGroupface,groupId,creategroup_et_name.getText().toString(), creategroup_et_introduction.getText().toString());
			break;
		}
	}
	
	
	//向后台提交团信息
	private void submitGroupInfo(String url,String hxid, String etName, String etIntroduction) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "edit");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("remark", etIntroduction);
		params.addQueryStringParameter("name", etName);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST,url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e(TAG, "onFailure");
				// Network failures show the generic failure text from resources, unlike the fixed
				// strings used for server codes.
				ToastUtil.showlong(ModifyGroupsDataActivity.this, ModifyGroupsDataActivity.this.getResources().getString(R.string.toast_fail));
			}
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// Any code other than "9", "0" or "2" shows nothing and keeps the screen open;
					// a malformed reply is only printed.
					if("9".equals(realuts)){
						ToastUtil.showlong(ModifyGroupsDataActivity.this, "操作异常");
					}else if("0".equals(realuts)){
						ToastUtil.showlong(ModifyGroupsDataActivity.this, "操作失败");
					}else if("2".equals(realuts)){
						ToastUtil.showlong(ModifyGroupsDataActivity.this, "修改成功");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
