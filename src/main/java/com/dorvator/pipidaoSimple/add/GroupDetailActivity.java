/*
 * Shows a group's name, introduction, admin and avatar from the app's HTTP server, and lets the
 * user join the group on the chat server and then record the membership on the app server.
 * onCreate reads the group id from the "result" extra when chatmore is "1" and from "groupId"
 * otherwise, and showGroupDetail then requests the details. addToGroup checks the member list on
 * the chat server in one worker thread, then applies or joins in a second one; for open groups it
 * finally calls addUserToGroup. Both HTTP requests share one progress dialog, shown in onStart and
 * dismissed when the reply or failure arrives.
 */
package com.dorvator.pipidaoSimple.add;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.ui.HXBaseActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends HXBaseActivity {
	private static final String TAG = "GroupDetailActivity";
	private TextView tv_name, tv_introduction, tv_admin;
	private ProgressBar progressBar;
	private ImageView avatar;
	private ProgressDialog pd;
	/**
	 * The group id used by the detail request and by both join calls. If the expected extra is
	 * missing it stays null and no details are requested.
	 */
	private String result;
	private MyProcessDialog myProcessDialog;
	private Button btn_add_group;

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
		avatar = (ImageView) findViewById(R.id.teamAvatar);
		pd = new ProgressDialog(this);
		if (MySharedPreferences.getChatmore().equals("1")) {
			result = getIntent().getExtras().getString("result");
			if (result != null) {
				this.showGroupDetail();
			}
		} else {
			result = getIntent().getExtras().getString("groupId");
			if (result != null) {
				this.showGroupDetail();
			}
		}
	}

	public void addToGroup(View view) {

		new Thread(new Runnable() {
			public void run() {
				// This thread's Looper is quit before it loops, so the thread ends once the join has
				// been handed on; the already-member toast is shown on the UI thread.
				Looper.prepare();
				try {
					// The group is fetched fresh so that the membership check uses the server's
					// current member list. A failure here goes to the outer catch, which hides the
					// progress bar and shows the error.
					final EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(result);
					// 要申请的理由
					if (!group.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
						String st1 = getResources().getString(R.string.Is_sending_a_request);
						final String st2 = getResources().getString(R.string.Request_to_join);
						final String st3 = getResources().getString(R.string.send_the_request_is);
						final String st4 = getResources().getString(R.string.Join_the_group_chat);
						final String st5 = getResources().getString(R.string.Failed_to_join_the_group_chat);

						// The apply or join call runs in its own thread, and its result is posted
						// back to the UI thread.
						new Thread(new Runnable() {
							public void run() {

								try {
									// Members-only groups need an application with st2 as the
									// reason; open groups are joined directly.
									if (group.isMembersOnly()) {
										EMClient.getInstance().groupManager().applyJoinToGroup(result, st2);
									} else {
										EMClient.getInstance().groupManager().joinGroup(result);
									}

									runOnUiThread(new Runnable() {
										public void run() {
											// An application only waits for approval, so the
											// screen shows the request-sent text and closes. An
											// open group has already been joined, so the
											// membership is then recorded on the app server.
											if (group.isMembersOnly()) {
												Toast.makeText(GroupDetailActivity.this, st3, Toast.LENGTH_SHORT).show();
												finish();
											} else {
												addUserToGroup(HttpURL.addUserToGroup, MySharedPreferences.getUserId(), result);
											}
										}
									});
								} catch (final HyphenateException e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											// The server's error message is appended to the
											// failure text.
											Toast.makeText(GroupDetailActivity.this, st5 + e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}).start();
					} else {
						// 提示已经在群中了
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showshort(GroupDetailActivity.this, "自己已经在此团中");
							}
						});
					}
					Looper.myLooper().quit();
					Looper.loop();
				} catch (final HyphenateException e) {
					e.printStackTrace();
					final String st1 = getResources().getString(R.string.Failed_to_join_the_group_chat);
					runOnUiThread(new Runnable() {
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(GroupDetailActivity.this, st1 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	private void showGroupDetail() {
		progressBar.setVisibility(View.INVISIBLE);
		// The details go to the same URL as the add call; the "type" parameter picks the operation
		// on the server.
		getUserPetName(HttpURL.addUserToGroup, result);

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@Override
	public void back(View view) {
		finish();
	}

	private void getUserPetName(String url, String hxid) {
		RequestParams params = new RequestParams();
		// "details" asks for the group's data; addUserToGroup sends "adduser" to the same URL.
		params.addQueryStringParameter("type", "details");
		params.addQueryStringParameter("hxid", hxid);
		HttpUtils http = new HttpUtils();
		// Timeout in milliseconds, so 10 seconds.
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onStart() {
				myProcessDialog.show();
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);

				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// "realuts" is read first as a string. "9" means failure; any other value is
					// read again as an array of detail rows. For example {"realuts":"9"} shows the
					// failure toast, and {"realuts":[{"TEAMNAME":...}]} fills the views. A value
					// that is not an array throws JSONException, which is only printed.
					String realuts = jsonObj.getString("realuts");

					if (!"9".equals(realuts)) {

						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						// Each row writes the same views, so with several rows the last one is
						// shown, and the add button is enabled only when at least one row arrives.
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());

							tv_name.setText(userJsonObject.getString("TEAMNAME"));
							tv_introduction.setText(userJsonObject.getString("REMARK"));
							tv_admin.setText(userJsonObject.getString("PETNAME"));
							// TEAMPHOTO is joined to HttpURL.IP to form the image address.
							xUtilsImageLoader.getInstance().display(avatar, HttpURL.IP + userJsonObject.getString("TEAMPHOTO"));
							btn_add_group.setEnabled(true);

						}
					} else {
						ToastUtil.showlong(GroupDetailActivity.this, "操作失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reached after both the parsed and the JSONException paths, because the catch
				// does not return.
				myProcessDialog.dismiss();

			}

			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(GroupDetailActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	private void addUserToGroup(String url, String userid, String hxid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "adduser");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("hxid", hxid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			public void onStart() {
				myProcessDialog.show();
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);

				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// "9" means failure, "1" means the user is already in the group, and "2" means
					// the user was added, which closes the screen. Any other value shows nothing,
					// but the dialog still closes.
					if ("9".equals(realuts)) {
						ToastUtil.showlong(GroupDetailActivity.this, "操作失败");
					} else if ("1".equals(realuts)) {
						ToastUtil.showlong(GroupDetailActivity.this, "团中已存在该用户");
					} else if ("2".equals(realuts)) {
						ToastUtil.showlong(GroupDetailActivity.this, "已成功加入团");
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				myProcessDialog.dismiss();
			}

			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(GroupDetailActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	public void searchGroup(final String groupid) {
	}
}
