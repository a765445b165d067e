// Stand-in for the Hyphenate chat SDK's chat manager (com.hyphenate.chat.EMChatManager): an
// in-process stand-in that keeps every conversation in memory, shared by the whole process.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
	private static final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

	public EMChatManager() {
	}

	/** The conversations are already in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** The conversations of the groups the current user belongs to (those getGroup finds). */
	public Map<String, EMConversation> getAllConversations() {
		// Unlike the SDK's full list, ids that getGroup doesn't find are dropped.
		Map<String, EMConversation> mine = new LinkedHashMap<String, EMConversation>();
		synchronized (conversations) {
			for (EMConversation c : conversations.values()) {
				if (EMClient.getInstance().groupManager().getGroup(c.conversationId()) != null) {
					mine.put(c.conversationId(), c);
				}
			}
		}
		return mine;
	}

	/** The conversation with this id, created empty when there is none. */
	public EMConversation getConversation(String id) {
		synchronized (conversations) {
			EMConversation c = conversations.get(id);
			if (c == null) {
				c = new EMConversation(id);
				conversations.put(id, c);
			}
			return c;
		}
	}

	/**
	 * Stored locally only; the SDK sends it through its server.
	 */
	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).add(message);
	}
}
