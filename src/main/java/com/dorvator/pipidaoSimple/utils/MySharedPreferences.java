/*
 * Gives static access to one preferences file. init must run before any other call, because every
 * method uses sp and only init sets it. put writes one string and commits it at once, clear
 * empties the whole file, and each getter returns the stored string or a fixed default.
 */
package com.dorvator.pipidaoSimple.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvator.pipidaoSimple.common.Constants;

/**
 * 偏好设置: the logged-in user and the alert switches, all strings in the file Constants.SP_NAME.
 * No getter returns null. The alert defaults are those of a user who has not snoozed or closed
 * any alert: fence and gathering alerts on ("1") and immediate (flags "0").
 */
public class MySharedPreferences {
	/**
	 * Null until init runs.
	 */
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
	}

	public static void put(String key, String value) {
		// commit writes the change to disk before it returns.
		sp.edit().putString(key, value).commit();
	}

	/** 退出登录时清空 */
	public static void clear() {
		// Removes every key, user data and alert settings alike, so the alert getters fall back to
		// their defaults.
		sp.edit().clear().commit();
	}

	/** "" when logged out */
	public static String getUserId() {
		return sp.getString(Constants.SP_USERID, "");
	}

	public static String getPassWord() {
		return sp.getString(Constants.SP_PASSWORD, "");
	}

	public static String getPetName() {
		return sp.getString(Constants.SP_PETNAME, "");
	}

	public static String getUserface() {
		return sp.getString(Constants.SP_USERFACE, "");
	}

	public static String getSignatures() {
		return sp.getString(Constants.SP_SIGNATURES, "");
	}

	/** 入口: "2" 添加团, "1" 扫到团, "0" 扫到人 */
	public static String getChatmore() {
		return sp.getString(Constants.SP_CHATMORE, "");
	}

	/** 围栏提醒: "0" closed */
	public static String getNotifition() {
		return sp.getString(Constants.SP_NOTIFITION, "1");
	}

	/** 集合提醒: "0" closed */
	public static String getClumpNotifition() {
		return sp.getString(Constants.SP_CLUMP, "1");
	}

	/** 围栏提醒: "0" at once, "1"/"2" after getWLTime */
	public static String getFlags() {
		return sp.getString(Constants.FLAGS_FIVE_OR_TEN, "0");
	}

	public static String getWLTime() {
		// The snooze time stored together with getFlags; "" when none is set.
		return sp.getString(Constants.MINUTE_LATER, "");
	}

	/** 集合提醒: "0" at once, "1"/"2" after getJHTime */
	public static String getJHFlags() {
		return sp.getString(Constants.FLAGS_JH_FIVE_OR_TEN, "0");
	}

	public static String getJHTime() {
		return sp.getString(Constants.JH_MINUTE_LATER, "");
	}
}
