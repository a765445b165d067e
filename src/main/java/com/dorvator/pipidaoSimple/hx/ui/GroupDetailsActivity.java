/*
 * Shows a chat group's details and links to the screens that act on it. onCreate takes the group
 * from the chat SDK by the "groupId" extra and fills in name, id and description from it. Each
 * onResume then shows the member count and asks the server for the name and introduction, which
 * replace the local texts when the answer comes. The add-member screens are started for a result,
 * and the member ids they return are also added to the chat SDK's group. Only the group's owner
 * sees the management row.
 */
package com.dorvator.pipidaoSimple.hx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.ManagementGroup;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.TuanChengYuanActivity;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.groupchat.AddManyToGroupActivity;
import com.dorvator.pipidaoSimple.groupchat.AddOneToGroupActivity;
import com.dorvator.pipidaoSimple.groupchat.GroupQRCodeActivity;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组详情: the group's name, id and introduction, and rows to its members, its management (owner
 * only), adding members (one or many) and its QR code.
 */
public class GroupDetailsActivity extends HXBaseActivity implements View.OnClickListener {
	private static final String TAG = "GroupDetailsActivity";
	/**
	 * Both add-member screens use this one request code, so onActivityResult handles them alike.
	 */
	private static final int REQUEST_ADD_MEMBERS = 1;
	private String groupId;
	private EMGroup group;
	private TextView tv_name, tv_number, tv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_details);
		groupId = getIntent().getStringExtra("groupId");
		// Later methods use this group object and groupId; nothing here loads the group again.
		group = EMClient.getInstance().groupManager().getGroup(groupId);

		tv_name = (TextView) findViewById(R.id.tv_group_id_name);
		tv_number = (TextView) findViewById(R.id.tv_group_id_number);
		tv_info = (TextView) findViewById(R.id.tv_group_info);
		((TextView) findViewById(R.id.tv_group_id_value)).setText(groupId);
		tv_name.setText(group.getGroupName());
		// Local values, shown until getGroupDetail answers.
		tv_info.setText(group.getDescription());

		findViewById(R.id.rl_tuanchengyuan).setOnClickListener(this);
		findViewById(R.id.rl_group_addmany).setOnClickListener(this);
		findViewById(R.id.tv_group_iv_addmany2).setOnClickListener(this);
		findViewById(R.id.rl_group_qrcode).setOnClickListener(this);
		View management = findViewById(R.id.rl_group_management);
		management.setOnClickListener(this);
		// 只有团主可以管理团
		if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
			management.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// e.g. 12 members shows "12人".
		tv_number.setText(group.getMembers().size() + "人");
		// 团名和介绍可能已在团管理中修改，从服务器重新获取
		getGroupDetail(HttpURL.getLoaction, groupId);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_tuanchengyuan:
			intent = new Intent(this, TuanChengYuanActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_group_management:
			intent = new Intent(this, ManagementGroup.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_group_addmany:
			intent = new Intent(this, AddManyToGroupActivity.class);
			intent.putExtra("groupId", groupId);
			// Both add screens report back through onActivityResult with REQUEST_ADD_MEMBERS.
			startActivityForResult(intent, REQUEST_ADD_MEMBERS);
			break;
		case R.id.tv_group_iv_addmany2:
			intent = new Intent(this, AddOneToGroupActivity.class);
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, REQUEST_ADD_MEMBERS);
			break;
		case R.id.rl_group_qrcode:
			intent = new Intent(this, GroupQRCodeActivity.class);
			// The QR screen gets the key name "ppdGroupId" under "id" and the value under that
			// key: the group id with a "ppdGroupId_" prefix, e.g. "ppdGroupId_123".
			intent.putExtra("id", "ppdGroupId");
			intent.putExtra("ppdGroupId", "ppdGroupId_" + groupId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK changes nothing.
		if (requestCode == REQUEST_ADD_MEMBERS && resultCode == RESULT_OK) {
			// 服务器已加入的成员，同时加入聊天群
			String[] newmembers = data.getStringArrayExtra("newmembers");
			try {
				// If adding fails, a toast is shown and the call is not retried.
				EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
			} catch (HyphenateException e) {
				e.printStackTrace();
				ToastUtil.showshort(this, getResources().getString(R.string.Add_group_members_fail));
			}
		}
	}

	/** 获取团名称和介绍 (type=details) */
	private void getGroupDetail(String url, String hxid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "details");
		params.addQueryStringParameter("hxid", hxid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// Same "realuts" rule as the member request: "9" on error, otherwise an array.
					if (!"9".equals(jsonObj.getString("realuts"))) {
						JSONArray array = jsonObj.getJSONArray("realuts");
						// Each element overwrites both texts, so the last one wins; an empty array
						// leaves the local values.
						for (int i = 0; i < array.length(); i++) {
							tv_name.setText(array.getJSONObject(i).getString("TEAMNAME"));
							tv_info.setText(array.getJSONObject(i).getString("REMARK"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the local name and description stay on screen.
				Log.e(TAG, "onFailure");
			}
		});
	}
}
