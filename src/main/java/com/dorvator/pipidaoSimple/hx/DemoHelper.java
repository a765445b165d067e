/*
 * Process-wide singleton behind the chat screens. init starts the chat client. getUserInfo answers
 * who an id is: the current user comes from the lazily built UserProfileManager, and everyone else
 * from a map that saveOther fills, with a bare-id user as the fallback. logout clears the name,
 * the saved users and the profile only after the chat service confirms, and it passes every
 * callback event through.
 */
package com.dorvator.pipidaoSimple.hx;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Hashtable;
import java.util.Map;

/**
 * 环信帮助类: sets the chat client up, keeps other users' nick and avatar for the chat screens,
 * and holds the current user's profile (UserProfileManager).
 */
public class DemoHelper {
	private static final String TAG = "DemoHelper";
	private static DemoHelper instance = null;
	private String username;
	private UserProfileManager userProManager;
	/** Other users by id, as the member lists saved them. */
	private Map<String, EaseUser> otherUsers = new Hashtable<String, EaseUser>();

	/**
	 * Synchronised so two threads calling first at the same time get the same instance.
	 */
	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		EMClient.getInstance().init(context);
		Log.e(TAG, "init");
	}

	public void setCurrentUserName(String username) {
		this.username = username;
	}

	/** Keeps the user's nick and avatar (a later save of the same id replaces it). */
	public void saveOther(EaseUser user) {
		otherUsers.put(user.getUsername(), user);
	}

	/**
	 * The current user's info comes from the profile manager; another user's from saveOther, or
	 * a user with only the id when none was saved.
	 */
	public EaseUser getUserInfo(String username) {
		if (username.equals(EMClient.getInstance().getCurrentUser())) {
			return getUserProfileManager().getCurrentUserInfo();
		}
		EaseUser user = otherUsers.get(username);
		// The fallback is not stored, so a later saveOther for that id still takes effect.
		return user != null ? user : new EaseUser(username);
	}

	public synchronized UserProfileManager getUserProfileManager() {
		if (userProManager == null) {
			userProManager = new UserProfileManager();
		}
		return userProManager;
	}

	/** 退出登录: logs out of the chat service, then forgets the users kept here. */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// On error nothing is cleared, and the user's state stays as before.
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

			@Override
			public void onSuccess() {
				username = null;
				otherUsers.clear();
				getUserProfileManager().reset();
				callback.onSuccess();
			}

			@Override
			public void onProgress(int progress, String status) {
				callback.onProgress(progress, status);
			}

			@Override
			public void onError(int code, String error) {
				Log.e(TAG, "logout: onError " + code);
				callback.onError(code, error);
			}
		});
	}
}
