// Stand-in for the Hyphenate chat SDK's conversation (com.hyphenate.chat.EMConversation): the
// messages of one chat, kept in memory by the stand-in EMChatManager.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String id;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String id) {
		this.id = id;
	}

	public String conversationId() {
		return id;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	synchronized void add(EMMessage message) {
		messages.add(message);
	}
}
