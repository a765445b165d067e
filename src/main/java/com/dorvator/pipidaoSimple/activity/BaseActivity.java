/*
 * Registers each screen with ActivityCollector in onCreate and removes it in onDestroy, so the
 * collector holds the screens that are still alive.
 */
package com.dorvator.pipidaoSimple.activity;

import android.app.Activity;
import android.os.Bundle;

/** Base of most screens: each stays in ActivityCollector while it lives. */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
