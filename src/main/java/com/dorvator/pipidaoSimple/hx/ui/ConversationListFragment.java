/*
 * Lists the chat SDK's conversations that hold at least one message, each with its group's name,
 * its last message and that message's time, and opens ChatActivity as a group chat when a row is
 * tapped. refresh rebuilds the list the adapter reads; it runs on every onResume and whenever the
 * host calls it. Before onCreateView has made the adapter, refresh does nothing.
 */
package com.dorvator.pipidaoSimple.hx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表: the current user's group conversations that hold messages, each with its group's
 * name and last message. A tap opens ChatActivity as GroupschatFragment does.
 */
public class ConversationListFragment extends Fragment {
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ArrayAdapter<EMConversation> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		// The R.id.text view shows in place of the list while the list is empty.
		listView.setEmptyView(view.findViewById(R.id.text));
		adapter = new ArrayAdapter<EMConversation>(getActivity(), R.layout.ease_conversation_item, conversations) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_conversation_item, parent, false);
				}
				EMConversation conversation = getItem(position);
				// Not null here, because refresh only adds conversations that have a last message.
				EMMessage last = conversation.getLastMessage();
				((TextView) convertView.findViewById(R.id.name)).setText(groupName(conversation.conversationId()));
				((TextView) convertView.findViewById(R.id.message)).setText(last.getBody().getMessage());
				((TextView) convertView.findViewById(R.id.time)).setText(DateFormat.format("MM-dd HH:mm", last.getMsgTime()));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String groupId = conversations.get(position).conversationId();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("userId", groupId);
				// The same extras ChatActivity reads; chatType 2 makes it a group chat with the
				// group button.
				intent.putExtra("name", groupName(groupId));
				startActivity(intent);
			}
		});
		return view;
	}

	private String groupName(String groupId) {
		// Looks up the group by conversation id in the chat SDK's group manager.
		return EMClient.getInstance().groupManager().getGroup(groupId).getGroupName();
	}

	/** Reloads the conversations from the chat manager. */
	public void refresh() {
		// A call before onCreateView is ignored; onResume refreshes once the view exists.
		if (adapter == null) {
			return;
		}
		conversations.clear();
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			// Conversations without messages are left out, since getView needs a last message to
			// show.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
}
