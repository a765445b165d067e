/*
 * Gives the chat and group screens one shared back handler, which closes the current screen.
 */
package com.dorvator.pipidaoSimple.hx.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/** Base of the chat and group screens. */
public class HXBaseActivity extends FragmentActivity {

	/** 返回: the title bars' back buttons call it through android:onClick. */
	public void back(View view) {
		finish();
	}
}
