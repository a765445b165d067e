// Stand-in for the Hyphenate chat SDK's EMContactManager (com.hyphenate.chat.EMContactManager):
// contact requests of the signed-in user.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {
	/** Sends a contact request; only a signed-in user can send one. */
	public void addContact(String username, String reason) throws HyphenateException {
		// Only sign-in is checked and no request is sent, unlike the SDK, which sends the request
		// to the server.
		if (EMClient.getInstance().getCurrentUser() == null) {
			throw new HyphenateException(201, "not logged in");
		}
	}
}
