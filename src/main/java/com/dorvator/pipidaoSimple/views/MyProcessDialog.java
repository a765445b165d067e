/*
 * A dialog without a title that shows the progress_dialog layout with the given message; a touch
 * outside it does not close it.
 */
package com.dorvator.pipidaoSimple.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.R;

/** 加载对话框: the progress_dialog layout with the given text. */
public class MyProcessDialog extends Dialog {

	public MyProcessDialog(Context context, String msg) {
		super(context);
		// Must come before setContentView for the window feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		((TextView) findViewById(R.id.txt_wait)).setText(msg);
		setCanceledOnTouchOutside(false);
	}
}
