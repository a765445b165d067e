/*
 * Shows a chat group's name, description and owner's display name, and lets the current user join
 * it. onCreate takes the group id and name from the "groupinfo" intent extra, then fetches the
 * full EMGroup from the Hyphenate server on a worker thread. When that fetch succeeds,
 * showGroupDetail asks the app's own server for the owner's pet name, and the reply fills the
 * views and enables the join button. addToGroup depends on the group field that fetch stored: it
 * applies to members-only groups, or joins public groups directly and then records the membership
 * on the app's server through addUserToGroup.
 */
package com.dorvator.pipidaoSimple.hx.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组详情界面，可直接点击加入进行申请进群，无需阅读群详情申请加群
 */
public class GroupSimpleDetailActivity extends HXBaseActivity {
	private static final String TAG = "GroupSimpleDetailActivity";
	private TextView tv_name;
	private TextView tv_admin;
	private TextView tv_introduction; //群介绍
	private Button btn_add_group;
	private String groupid;
	/**
	 * Stays null until a server fetch succeeds; showGroupDetail, addToGroup and the pet-name reply
	 * all read it.
	 */
	private EMGroup group; //从服务器获得
	private ProgressBar progressBar;
	private MyProcessDialog myProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_simle_details);

		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		tv_name = (TextView) findViewById(R.id.name);
		tv_admin = (TextView) findViewById(R.id.tv_admin);
		btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		progressBar = (ProgressBar) findViewById(R.id.loading1);

		String groupname = "";
		// On this path the group id and the first visible name both come from the extra, so the
		// name shows at once, before any server round trip.
		EMGroupInfo groupInfo = (EMGroupInfo) getIntent().getSerializableExtra("groupinfo");
		if (groupInfo != null) {
			groupname = groupInfo.getGroupName();
			groupid = groupInfo.getGroupId();
		} else {
			try {
				group = EMClient.getInstance().groupManager().getGroupFromServer(groupid);
			} catch(HyphenateException e){
				e.printStackTrace();
			}
			// If this branch gets no group, onCreate stops here: the name stays empty, the spinner
			// stays visible and no background fetch is started.
			if (group == null) {
				return;
			}
			groupname = group.getGroupName();
			groupid = group.getGroupId();
		}
		tv_name.setText(groupname);
		// group is only already set when the else branch above filled it; otherwise the blocking
		// server fetch runs on a new thread, and showGroupDetail is posted back with runOnUiThread
		// because it touches views.
		if (group != null)
			showGroupDetail();
		else
			new Thread(new Runnable() {
				public void run() {
					try {
						group = EMClient.getInstance().groupManager().getGroupFromServer(groupid);

						runOnUiThread(new Runnable() {
							public void run() {
								showGroupDetail();
							}
						});
					} catch (final HyphenateException e) {
						e.printStackTrace();

						// The prefix string is read on the worker thread and captured by the UI
						// runnable, which hides the spinner and shows the prefix followed by the
						// exception message.
						String st1 = getResources().getString(R.string.Failed_to_get_group_chat_information);
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.INVISIBLE);
								Toast.makeText(GroupSimpleDetailActivity.this, st1 + e.getMessage(), Toast.LENGTH_LONG).show();

							}
						});
					}
				}
			}).start();
	}

	/*
	 * 点击事件加群
	 */
	public void addToGroup(View view) {
		final String st1 = getResources().getString(R.string.Is_sending_a_request);
		// st2 is the reason text sent with a join application; st3 is shown once an application
		// has been sent, and st5 prefixes the error on failure.
		final String st2 = getResources().getString(R.string.Request_to_join);
		final String st3 = getResources().getString(R.string.send_the_request_is);
		final String st4 = getResources().getString(R.string.Join_the_group_chat);
		final String st5 = getResources().getString(R.string.Failed_to_join_the_group_chat);
		// 判断是否自己已经在群中
		if (!group.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
			// Reached only when the fetched group's member list lacks the current user's id;
			// otherwise the user just gets a toast and no request is made.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(st1);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// The join or apply call blocks, so it runs on a new thread while the non-cancelable
			// dialog covers the screen until a result is posted back.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// 如果是membersOnly的群，需要申请加入，不能直接join
						if (group.isMembersOnly()) {
							EMClient.getInstance().groupManager().applyJoinToGroup(groupid, st2);
						} else {
							// 公开群直接加入
							EMClient.getInstance().groupManager().joinGroup(groupid);
						}
						// On success a members-only group has only a pending application, so the
						// screen closes; a public group is also reported to the app server with
						// the stored user id and group id. The button is disabled in both cases so
						// a second request cannot be sent.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								if (group.isMembersOnly()) {
									Toast.makeText(GroupSimpleDetailActivity.this, st3, Toast.LENGTH_SHORT).show();
									finish();
								} else {
									// 请求服务器将用户群聊中加入
									addUserToGroup(HttpURL.addUserToGroup, MySharedPreferences.getUserId(), groupid);
								}
								btn_add_group.setEnabled(false);
							}
						});
					}catch (final HyphenateException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(GroupSimpleDetailActivity.this, st5 + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		} else {
			ToastUtil.showlong(this,"自己已经在此团中");
		}
	}

	/**
	 * 显示群信息
	 */
	private void showGroupDetail() {
		progressBar.setVisibility(View.INVISIBLE);
		// The owner id from the fetched group is the lookup key; the name, introduction and admin
		// views are filled only when that reply arrives.
		getUserPetName(HttpURL.getUserPetName,group.getOwner());

	}

	/**
	 * 退出按钮
	 * 
	 * @param view
	 */
	@Override
	public void back(View view) {
		finish();
	}

	private void getUserPetName(String url,String userid) {
		RequestParams params = new RequestParams();
		// The server action is selected by the "type" query value; "getpetname" returns the
		// nickname for the given user id.
		params.addQueryStringParameter("type","getpetname");
		params.addQueryStringParameter("userid",userid);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// realuts is a status code or a nested JSON object: "9" means failure and
					// closes the screen, "1" means the owner is unknown and the screen stays open;
					// anything else is parsed again, e.g. {"petname":"Tom"} puts Tom in the admin
					// view.
					String realuts = jsonObj.getString("realuts");

					if ("9".equals(realuts)) {
						ToastUtil.showlong(GroupSimpleDetailActivity.this,"操作失败");
						finish();
					} else if("1".equals(realuts)){
						ToastUtil.showlong(GroupSimpleDetailActivity.this,"该团主不存在");
					} else {
						JSONObject jsonObj1 = new JSONObject(realuts);

						tv_name.setText(group.getGroupName());
						tv_introduction.setText(group.getDescription());
						tv_admin.setText(jsonObj1.getString("petname"));
						btn_add_group.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showlong(GroupSimpleDetailActivity.this,"操作失败");
				}
				// Reached after every success-path outcome, including a JSON parse error, so the
				// dialog never stays up after a reply.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(GroupSimpleDetailActivity.this,getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * 加入自己群成员中
	 *
	 * @param url
	 */
	private void addUserToGroup(String url,String userid,String hxid) {
		RequestParams params = new RequestParams();
		// hxid carries the Hyphenate group id so the app server can add this user id to its own
		// record of that group.
		params.addQueryStringParameter("type","adduser");
		params.addQueryStringParameter("userid",userid);
		params.addQueryStringParameter("hxid",hxid);
		

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// "2" is the only outcome that closes the screen; "9" and "1" show a toast and
					// stay, and any other value only dismisses the dialog.
					String realuts = jsonObj.getString("realuts");

					if ("9".equals(realuts)) {
						ToastUtil.showlong(GroupSimpleDetailActivity.this,"操作失败");
					} else if("1".equals(realuts)){
						ToastUtil.showlong(GroupSimpleDetailActivity.this,"团中已存在该用户");
					} else if("2".equals(realuts)) {
						ToastUtil.showlong(GroupSimpleDetailActivity.this,"加团成功");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(GroupSimpleDetailActivity.this,getResources().getString(R.string.toast_fail));
			}
		});
	}


}
