// Stand-in for the Hyphenate chat SDK's EMClient (com.hyphenate.chat.EMClient): sign-in state kept
// in memory for the whole process; the named user's login always succeeds (the app's own server
// checks passwords). EMCallBack results come on a worker thread, as from the real service.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {
	private static final EMClient instance = new EMClient();
	private final EMGroupManager groupManager = new EMGroupManager();
	private final EMChatManager chatManager = new EMChatManager();
	private final EMContactManager contactManager = new EMContactManager();
	/**
	 * Lost with the process; the SDK keeps a login across restarts.
	 */
	private volatile String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	/** Everything is in memory, so there is nothing to set up. */
	public void init(Context context) {
	}

	public void login(final String user, String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				if (user == null || user.length() == 0) {
					callback.onError(101, "invalid user name");
					return;
				}
				currentUser = user;
				callback.onSuccess();
			}
		}).start();
	}

	public void logout(boolean unbindToken, final EMCallBack callback) {
		// Cleared at once, before the callback; the SDK logs out through its server.
		currentUser = null;
		new Thread(new Runnable() {
			public void run() {
				callback.onSuccess();
			}
		}).start();
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The nick only shows in push notifications, which this stand-in sends none of. */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}
}
