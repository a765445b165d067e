/*
 * Shows short or long toasts and formats the current time, or a time five or ten minutes ahead, as
 * text.
 */
package com.dorvator.pipidaoSimple.utils;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Toasts, and the times the alert snooze stores ("yyyy-MM-dd HH:mm:ss", the format AlarmService
 * parses).
 */
public class ToastUtil {

	public static void showshort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showlong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 1: five minutes from now, 2: ten minutes from now */
	public static String getFiveOrTen(int which) {
		// Any value other than 1 means ten minutes; e.g. 1 at 12:00:00 gives "… 12:05:00".
		long later = System.currentTimeMillis() + (which == 1 ? 5 : 10) * 60 * 1000L;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(later));
	}
}
