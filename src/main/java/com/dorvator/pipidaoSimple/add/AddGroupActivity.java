/*
 * Looks up a chat group on the server by its id and shows the group's name, so the user can open
 * its detail page. The id comes from the text field when the search button is pressed and the chat
 * client reports an earlier login, or from the "result" extra at startup when the stored chatmore
 * setting is "1". searchGroup fetches the group on a worker thread, keeps it in the static
 * searchedGroup and updates the views on the UI thread. enterToDetails then passes the found
 * group's id to GroupDetailActivity, so it needs a successful search first.
 */
package com.dorvator.pipidaoSimple.add;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

/**
 * 加群
 */
public class AddGroupActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_search;
	private EditText et_group;
	private RelativeLayout containerLayout;
	private TextView nameText;
	private Intent intent;
	private static final int SCAN_REQUESTCODE = 1;

	/**
	 * The last group fetched by searchGroup. It is static, so every instance of this activity
	 * shares it, and it is written from the worker thread.
	 */
	public static EMGroup searchedGroup;
	private static final String TAG = "AddGroupActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgroup);
		Log.i("addgroup", "onstart");
		initView();
		
		// In chatmore mode "1" the search runs at once from the "result" extra, so getExtras()
		// must not return null here.
		if(MySharedPreferences.getChatmore().equals("1")){
			String result = getIntent().getExtras().getString("result");
			if(result!=null){
				this.searchGroup(result);
			}
		}
		
	}
	private void initView() {
		btn_back = (Button) findViewById(R.id.addgroup_btn_back);
		btn_back.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.addgroup_btn_search);
		btn_search.setOnClickListener(this);
		et_group = (EditText) findViewById(R.id.addgroup_et_group);

		containerLayout = (RelativeLayout) findViewById(R.id.rl_searched_group);
		nameText = ((TextView) findViewById(R.id.name));
		
		// Cleared before any search, so enterToDetails never sees a group from an earlier search.
		searchedGroup = null;

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addgroup_btn_back:
			Log.e(TAG, "addgroup_btn_back");
			finish();
			break;
		case R.id.addgroup_btn_search:
			Log.e(TAG, "addgroup_btn_search");
			// Empty input is ignored and no message is shown.
			if (!TextUtils.isEmpty(et_group.getText())) {

				if (EMClient.getInstance().isLoggedInBefore()) {// 本地聊天登录过
					Log.e(TAG, "登录了");
					searchGroup(et_group.getText().toString());
				} else {
					Log.e(TAG, "没登录");
					ToastUtil.showlong(this,getResources().getString(R.string.toast_nologin));
				}
			}

			break;

		default:
			break;
		}
	}

	// 搜索群
	public void searchGroup(final String groupid) {
		// It cannot be cancelled, so the screen stays blocked until the worker thread dismisses it
		// on success or on error.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.searching));
		pd.setCancelable(false);
		pd.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A network call, so it runs off the UI thread; any HyphenateException goes to
					// the catch below.
					searchedGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupid);
					Log.e("searchedGroup", "searchedGroup= " + searchedGroup);
					// Views may only be changed on the UI thread, so the result is posted back
					// there.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							// show
							// the
							// group
							// detail
							containerLayout.setVisibility(View.VISIBLE);
							nameText.setText(searchedGroup.getGroupName());
							Log.e("searchedGroup", "searchedGroup.getGroupName()= " + searchedGroup.getGroupName());

						}
					});
				} catch (final HyphenateException e1) {
					e1.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							searchedGroup = null;
							containerLayout.setVisibility(View.GONE);
							// Error code 600 shows the group-not-existed message; any other code
							// shows search-failed followed by the connection-failure text.
							if (e1.getErrorCode() == 600) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_not_existed), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_search_failed) + " : " + getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Needs a successful search first, because searchedGroup is null before one and after a failed
	 * one.
	 */
	public void enterToDetails(View view) {
		Intent intent = new Intent(this, GroupDetailActivity.class);
		// The found group's id, under both names GroupDetailActivity reads: "result" when chatmore
		// is "1", "groupId" otherwise.
		intent.putExtra("groupId", searchedGroup.getGroupId());
		intent.putExtra("result", searchedGroup.getGroupId());
		startActivity(intent);
	}

}
