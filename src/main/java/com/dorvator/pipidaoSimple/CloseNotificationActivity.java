/*
 * Displays the message from the "wlstr" extra and records the user's reply in MySharedPreferences
 * before closing. Five or ten minutes sets "sp_notifition" to "1", stores ToastUtil.getFiveOrTen(1
 * or 2) under Constants.MINUTE_LATER and writes "1" or "2" to Constants.FLAGS_FIVE_OR_TEN. The
 * close-alarm button sets "sp_notifition" to "0". It binds AlarmService in onCreate and unbinds it
 * in onDestroy, keeping the bound instance only to log it. It uses the same layout and view ids as
 * CloseClumpActivity but writes "sp_notifition" rather than "sp_clump".
 */
package com.dorvator.pipidaoSimple;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.service.AlarmService;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

public class CloseNotificationActivity extends Activity implements
		View.OnClickListener {

	private String wlstr;
	private TextView textView;
	private ImageView closeButton;
	/**
	 * Null until onServiceConnected runs, and that callback arrives only after onCreate has
	 * returned.
	 */
	private AlarmService alarmService;
	private MyServiceConnection conn;
	private ImageView closeView;
	private ImageView five;
	private ImageView ten;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_notification);

		Intent intent = this.getIntent();
		// A missing extra gives null, which setText shows as empty text.
		wlstr = intent.getStringExtra("wlstr");

		textView = (TextView) findViewById(R.id.textView1);
		textView.setText(wlstr);
		closeButton = (ImageView) findViewById(R.id.alarm_notification_iv_btn_closealarm);
		closeView = (ImageView) findViewById(R.id.close_notification_iv_close);
		five = (ImageView) findViewById(R.id.alarm_notification_iv_btn_five);
		ten = (ImageView) findViewById(R.id.alarm_notification_iv_btn_ten);
		five.setOnClickListener(this);
		ten.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		closeView.setOnClickListener(this);
		conn = new MyServiceConnection();
		Intent closeIntent = new Intent(this,
				com.dorvator.pipidaoSimple.service.AlarmService.class);
		// Creates AlarmService when needed; conn is the handle onDestroy must pass back to
		// unbindService.
		bindService(closeIntent, conn, Service.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_notification_iv_close:
			finish();
			break;
		case R.id.alarm_notification_iv_btn_five:
			MySharedPreferences.put("sp_notifition", "1");
			// The argument passed to getFiveOrTen matches the "1" written to FLAGS_FIVE_OR_TEN
			// below, so the two stored entries agree; the ten-minute case pairs 2 with "2".
			MySharedPreferences.put(Constants.MINUTE_LATER, ToastUtil.getFiveOrTen(1));
			Log.i("围栏存入的时间","5分钟"+ToastUtil.getFiveOrTen(1));
			MySharedPreferences.put(Constants.FLAGS_FIVE_OR_TEN, "1");
			finish();
			break;
			
		case R.id.alarm_notification_iv_btn_ten:
			MySharedPreferences.put("sp_notifition", "1");
			MySharedPreferences.put(Constants.MINUTE_LATER, ToastUtil.getFiveOrTen(2));
			Log.i("围栏存入的时间","10分钟"+ToastUtil.getFiveOrTen(2));
			MySharedPreferences.put(Constants.FLAGS_FIVE_OR_TEN, "2");
			finish();
			break;
		case R.id.alarm_notification_iv_btn_closealarm:
			MySharedPreferences.put("sp_notifition", "0");
			// May log null if the button is pressed before the service connection has been
			// delivered.
			Log.i("关闭service", String.valueOf(alarmService));
			finish();
			break;

		}
	}

	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			alarmService = ((AlarmService.MsgBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate; skipping it would leak the service connection
		// when the activity is destroyed.
		unbindService(conn);
	}

}
