/*
 * Keeps a static list of live activities so finishAll can close every screen at once; BaseActivity
 * adds and removes each one across its lifetime.
 */
package com.dorvator.pipidaoSimple.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 活动管理器: the open screens, so that finishAll can leave the app. */
public class ActivityCollector {
	public static List<Activity> activities = new ArrayList<Activity>();

	/** A screen added twice (by BaseActivity and by itself) is kept once. */
	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// Walks a copy so removals made while screens finish cannot disturb the loop; screens
		// already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
