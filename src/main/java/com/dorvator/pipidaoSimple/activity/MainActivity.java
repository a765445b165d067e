/*
 * Hosts three tab fragments in one container and switches between them by showing one and hiding
 * the rest, so each keeps its state while hidden. All three are added once in onCreate, and
 * showTab then only toggles visibility and repaints the tab labels. A receiver is registered in
 * onCreate and unregistered in onDestroy. It turns the "action" broadcast into
 * CloseNotificationActivity and any other filtered action into CloseClumpActivity, and each alert
 * screen gets the sender's string extra.
 */
package com.dorvator.pipidaoSimple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.CloseClumpActivity;
import com.dorvator.pipidaoSimple.CloseNotificationActivity;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.fragment.GroupschatFragment;
import com.dorvator.pipidaoSimple.fragment.MyFragment;
import com.dorvator.pipidaoSimple.hx.ui.ConversationListFragment;

/**
 * 主页面: 会话、团聊、我的 三个标签页. It also turns AlarmService's broadcasts (fence "action" with
 * "wlstr", gathering "action1" with "jhstr") into the two alert screens.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";
	private TextView[] tabs;
	private Fragment[] fragments;
	/**
	 * Starts at -1 so the first showTab(0) is not skipped by the same-index check.
	 */
	private int currentTabIndex = -1;
	private static final int[] ICONS = { R.drawable.message, R.drawable.group, R.drawable.me };
	private static final int[] ICONS_SELECTED = { R.drawable.message_selected, R.drawable.group_selected, R.drawable.me_selected };

	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "onReceive " + intent.getAction());
			Intent alert;
			if ("action".equals(intent.getAction())) {
				alert = new Intent(MainActivity.this, CloseNotificationActivity.class);
				alert.putExtra("wlstr", intent.getStringExtra("wlstr"));
			} else {
				alert = new Intent(MainActivity.this, CloseClumpActivity.class);
				alert.putExtra("jhstr", intent.getStringExtra("jhstr"));
			}
			startActivity(alert);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_iv_chat),
				(TextView) findViewById(R.id.main_iv_groupchat), (TextView) findViewById(R.id.main_iv_my) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		ConversationListFragment conversationListFragment = new ConversationListFragment();
		GroupschatFragment groupschatFragment = new GroupschatFragment();
		// Set before the transaction, so the reference is already in place when the group
		// fragment's lifecycle starts.
		groupschatFragment.conversationListFragment = conversationListFragment;
		fragments = new Fragment[] { conversationListFragment, groupschatFragment, new MyFragment() };
		// All three go into main_fl in one commit; showTab(0) then hides two of them in a later
		// transaction.
		getSupportFragmentManager().beginTransaction().add(R.id.main_fl, fragments[0])
				.add(R.id.main_fl, fragments[1]).add(R.id.main_fl, fragments[2]).commit();
		showTab(0);

		IntentFilter filter = new IntentFilter("action");
		filter.addAction("action1");
		// AlarmService sends both from this app, so the receiver need not be exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmReceiver, filter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_iv_chat:
			showTab(0);
			break;
		case R.id.main_iv_groupchat:
			showTab(1);
			break;
		case R.id.main_iv_my:
			showTab(2);
			break;
		default:
			break;
		}
	}

	/** Shows one of the three fragments in main_fl and marks its tab. */
	private void showTab(int index) {
		// A repeated tap on the current tab does nothing.
		if (index == currentTabIndex) {
			return;
		}
		android.support.v4.app.FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				trx.show(fragments[i]);
			} else {
				trx.hide(fragments[i]);
			}
			// The selected tab gets its own text colour and the selected icon above the label; the
			// others go back to the plain pair.
			tabs[i].setTextColor(i == index ? 0xff1e88e5 : 0xff757575);
			tabs[i].setCompoundDrawablesWithIntrinsicBounds(0, i == index ? ICONS_SELECTED[i] : ICONS[i], 0, 0);
		}
		trx.commit();
		currentTabIndex = index;
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration made in onCreate.
		unregisterReceiver(alarmReceiver);
		super.onDestroy();
	}
}
