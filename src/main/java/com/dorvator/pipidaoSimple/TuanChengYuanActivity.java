/*
 * Shows the members of one chat group and lets the user open a member's profile. The group id
 * comes from the launching intent. It is used to look up the group in the EMClient group manager
 * and is sent to the server as "hxid". The server's reply is parsed into `list`, which is the same
 * object the GroupuserAdpater displays. Each member other than the current user also has their
 * nickname and avatar saved through DemoHelper. The fetch runs from both onCreate and onStart, so
 * the first launch sends two requests.
 */
package com.dorvator.pipidaoSimple;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.adapter.GroupuserAdpater;
import com.dorvator.pipidaoSimple.around.OtherDataActivity;
import com.dorvator.pipidaoSimple.bean.GroupUserBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.hx.ui.HXBaseActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuanChengYuanActivity extends HXBaseActivity implements View.OnClickListener {

	protected static final String TAG = "MakeBossActivity";
	private ListView chat_left_drawer1;
	private LinearLayout back;
	/**
	 * Handed to GroupuserAdpater by reference, so clearing or adding here changes the rows it
	 * shows once it is notified.
	 */
	private List<GroupUserBean> list = new ArrayList<GroupUserBean>();
	private GroupuserAdpater groupuserAdpater;
	private int pid;
	private EMGroup group;
	private String groupId;
	private LinearLayout tuanchengyuan_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuan_chengyuan);

		chat_left_drawer1 = (ListView) findViewById(R.id.tuanchengyuan_list);
		tuanchengyuan_back = (LinearLayout) findViewById(R.id.tuanchengyuan_back);
		tuanchengyuan_back.setOnClickListener(this);

		// This one id serves both as the key for the local group lookup below and as the "hxid"
		// request parameter.
		groupId = getIntent().getStringExtra("groupId");
		group = EMClient.getInstance().groupManager().getGroup(groupId);

		// onStart runs right after onCreate and fetches again, so two requests are in flight on
		// first launch and the later reply decides the rows.
		getGroupAllUser(HttpURL.getGroupAllUser, groupId, MySharedPreferences.getUserId());

		chat_left_drawer1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TuanChengYuanActivity.this, OtherDataActivity.class);
				// The row position indexes `list` directly, because the list view is given no
				// header rows here.
				intent.putExtra("userid", list.get(position).getUserid());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refetches whenever the screen becomes visible again, for example after returning from
		// OtherDataActivity, so edits made elsewhere show up.
		getGroupAllUser(HttpURL.getGroupAllUser, groupId, MySharedPreferences.getUserId());
	}
	/**
	 * 获取此群的所有成员
	 */
	private void getGroupAllUser(String url, String hxid, String useid) {
		RequestParams params = new RequestParams();
		// All three values go in the query string even though the request is a POST.
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", useid);
		HttpUtils http = new HttpUtils();
		// The timeout is in milliseconds, so 10000 means 10 seconds.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					
					// This is the list object the adapter holds. Clearing it first makes a refetch
					// replace the rows rather than append to them. If the reply is "9" or parsing
					// throws, only the members added before that remain, and the adapter is told
					// so below.
					if (list!=null) {
						list.clear();
					}
					
					JSONObject jsonObj = new JSONObject(json);
					// "realuts" is first read as a string. A JSON array value comes back as its
					// JSON text, which never equals "9", so only the literal "9" is treated as "no
					// members".
					String realuts = jsonObj.getString("realuts");
					if (!"9".equals(realuts)) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							// Each element is turned into text and parsed again into its own
							// object.
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							GroupUserBean groupUserBean = new GroupUserBean();
							// getString throws JSONException when a key is absent, which ends the
							// loop and keeps only the members parsed so far.
							String id = userJsonObject.getString("AGUID");
							String face = userJsonObject.getString("USERFACE");
							String petname = userJsonObject.getString("PETNAME");
							String identity = userJsonObject.getString("IDENTITY");
							groupUserBean.setUserid(id);
							groupUserBean.setFace(face);
							groupUserBean.setPetname(petname);
							groupUserBean.setIdentity(identity);
							list.add(groupUserBean);
							//保存其他成员的昵称和头像
							if (!id.equals(MySharedPreferences.getUserId())) {
								EaseUser easeUser = new EaseUser(id);
								easeUser.setNick(petname);
								// Server face paths are relative and are prefixed with HttpURL.IP;
								// "/a.jpg" becomes HttpURL.IP + "/a.jpg".
								easeUser.setAvatar(HttpURL.IP + face);
								DemoHelper.getInstance().saveOther(easeUser);
							}
						}
						// A fresh adapter is built and set on each successful reply that holds
						// members, always wrapping the same `list`.
						groupuserAdpater = new GroupuserAdpater(TuanChengYuanActivity.this, list, group);
						chat_left_drawer1.setAdapter(groupuserAdpater);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// If an adapter from an earlier reply exists, this refreshes it. After a "9" reply
				// that shows the emptied list; before any adapter exists, nothing is bound.
				if (groupuserAdpater != null) {
					groupuserAdpater.notifyDataSetChanged();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure is only logged, and rows from an earlier reply stay on screen.
				Log.e(TAG, "onFailure");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuanchengyuan_back:
		finish();
			break;

		default:
			break;
		}
	}

}
