/*
 * Shows one chat conversation and sends typed text into it. onCreate reads the conversation id
 * from the intent, binds that conversation's stored messages to a list adapter with two row
 * layouts, and wires the send button. Every send and every onResume calls refreshMessages, which
 * copies the conversation's messages again into the list the adapter reads. For a group chat
 * (chatType 2) it also asks the server for the member list. The answer stores the 副团主's id in
 * ftzId, which the title-bar button passes on to GroupMoreActivity, and saves the members' nicks
 * so the rows show them instead of raw user names.
 */
package com.dorvator.pipidaoSimple.hx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.GroupMoreActivity;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面: extras chatType (2 = group), userId (the conversation id, for a group its hxid) and
 * name. Shows the conversation's text messages with each sender's nick and sends the typed text.
 * The title-bar button opens the group panel (GroupMoreActivity).
 */
public class ChatActivity extends HXBaseActivity {
	private static final String TAG = "ChatActivity";
	/**
	 * The "userId" extra; it opens the conversation and is also the receiver of every sent
	 * message.
	 */
	private String toChatUsername;
	/** AGUID of the group's 副团主, "" while there is none. */
	private String ftzId = "";
	private EMConversation conversation;
	/**
	 * The adapter reads this list; refreshMessages replaces its contents in place, so it must stay
	 * the same list object.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ArrayAdapter<EMMessage> adapter;
	private ListView listView;
	private EditText et_sendmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("name"));
		conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);

		listView = (ListView) findViewById(R.id.message_list);
		// The layout id given here is never inflated, because getView inflates its own row layout.
		adapter = new ArrayAdapter<EMMessage>(this, R.layout.ease_row_received_message, messages) {
			@Override
			public int getViewTypeCount() {
				// Two view types (0 received, 1 sent) let the ListView recycle a row only into a
				// position with the same layout; without them a sent message could be drawn in a
				// received row.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return isMine(getItem(position)) ? 1 : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				EMMessage message = getItem(position);
				// A recycled row already has the right layout because of getItemViewType, so only
				// its texts are set again.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(isMine(message)
							? R.layout.ease_row_sent_message : R.layout.ease_row_received_message, parent, false);
				}
				((TextView) convertView.findViewById(R.id.tv_userid)).setText(nick(message.getFrom()));
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getBody().getMessage());
				return convertView;
			}
		};
		listView.setAdapter(adapter);

		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_sendmessage.getText().toString();
				// Blank or whitespace-only input sends nothing; other text is sent untrimmed.
				if (content.trim().length() == 0) {
					return;
				}
				EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
				et_sendmessage.setText("");
				// Reads the conversation again so the sent message shows at once.
				refreshMessages();
			}
		});

		View more = findViewById(R.id.right_layout);
		// Any chatType other than 2 hides the group button, and so does a missing extra, which
		// reads as 1.
		if (getIntent().getIntExtra("chatType", 1) == 2) {
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatActivity.this, GroupMoreActivity.class);
					intent.putExtra("id", toChatUsername);
					intent.putExtra("ifChat", "1");
					// ftzId is read when the button is clicked, so it is still "" if the member
					// request has not answered yet.
					intent.putExtra("ftzId", ftzId);
					startActivity(intent);
				}
			});
			// The current user's id from preferences goes along as userid.
			getGroupAllUser(HttpURL.getGroupAllUser, toChatUsername, MySharedPreferences.getUserId());
		} else {
			more.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here also picks up messages that arrived while the screen was hidden.
		refreshMessages();
	}

	/**
	 * Compares the sender with the chat SDK's logged-in user; the result picks both the view type
	 * and the row layout.
	 */
	private boolean isMine(EMMessage message) {
		return message.getFrom().equals(EMClient.getInstance().getCurrentUser());
	}

	/** The sender's nick as DemoHelper keeps it (the current user's too), else the user name. */
	private String nick(String username) {
		EaseUser user = DemoHelper.getInstance().getUserInfo(username);
		return user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : username;
	}

	/**
	 * Needs conversation and adapter from onCreate, so it must not run before them.
	 */
	private void refreshMessages() {
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Selects the last position, which scrolls the list to the newest message.
		listView.setSelection(messages.size() - 1);
	}

	/**
	 * 获取此群的所有成员: keeps the 副团主's id in ftzId and saves the other members' nicks.
	 */
	private void getGroupAllUser(String url, String hxid, String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		// 10 seconds.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// "realuts" is "9" on error, else the member array.
					if (!"9".equals(jsonObj.getString("realuts"))) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = realutsArray.getJSONObject(i);
							String id = userJsonObject.getString("AGUID");
							// If the array has more than one 副团主, the later one overwrites the
							// earlier.
							if ("副团主".equals(userJsonObject.getString("IDENTITY"))) {
								ftzId = id;
							}
							// The current user is skipped, so the user's own info stays as
							// DemoHelper already holds it.
							if (!id.equals(MySharedPreferences.getUserId())) {
								EaseUser easeUser = new EaseUser(id);
								easeUser.setNick(userJsonObject.getString("PETNAME"));
								// The avatar address is the server base HttpURL.IP followed by the
								// returned USERFACE path.
								easeUser.setAvatar(HttpURL.IP + userJsonObject.getString("USERFACE"));
								DemoHelper.getInstance().saveOther(easeUser);
							}
						}
						// Redraws the visible rows so senders switch from user names to the nicks
						// just saved.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure ftzId stays "" and the nicks are not changed.
				Log.e(TAG, "onFailure");
			}
		});
	}
}
