/*
 * Keeps one lazily built user object for the logged-in chat id and lets callers set its nick and
 * avatar. asyncGetCurrentUserInfo copies the non-empty stored values from MySharedPreferences and
 * puts HttpURL.IP in front of the avatar path. reset drops the object so the next read builds one
 * for whoever is logged in then.
 */
package com.dorvator.pipidaoSimple.hx;

import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * The current user's chat nick and avatar, which the chat screen shows. The profile itself lives
 * on the app's own server and in MySharedPreferences.
 */
public class UserProfileManager {
	private EaseUser currentUser;

	/** The logged-in user, with whatever nick and avatar were set (none asked before login is kept). */
	public synchronized EaseUser getCurrentUserInfo() {
		// Rebuilt when missing or when it was made with no id, so an object made before login is
		// replaced once an id exists.
		if (currentUser == null || currentUser.getUsername() == null) {
			currentUser = new EaseUser(EMClient.getInstance().getCurrentUser());
		}
		return currentUser;
	}

	public synchronized void updateCurrentUserNickName(String nickname) {
		getCurrentUserInfo().setNick(nickname);
	}

	public synchronized void setCurrentUserAvatar(String avatarUrl) {
		getCurrentUserInfo().setAvatar(avatarUrl);
	}

	/**
	 * The chat service here keeps no pictures: the avatar was uploaded to the app's server and the
	 * chat side keeps its address (setCurrentUserAvatar). Returns that address, or null with no
	 * picture.
	 */
	public String uploadUserAvatar(byte[] data) {
		if (data == null) {
			return null;
		}
		// Any non-null data returns the stored address, which stays null until an avatar has been
		// set.
		return getCurrentUserInfo().getAvatar();
	}

	/** Takes the nick and avatar from the profile the app stored at login or after an edit. */
	public synchronized void asyncGetCurrentUserInfo() {
		if (!"".equals(MySharedPreferences.getPetName())) {
			getCurrentUserInfo().setNick(MySharedPreferences.getPetName());
		}
		if (!"".equals(MySharedPreferences.getUserface())) {
			getCurrentUserInfo().setAvatar(HttpURL.IP + MySharedPreferences.getUserface());
		}
	}

	/** Forgets the user (after logout). */
	synchronized void reset() {
		currentUser = null;
	}
}
