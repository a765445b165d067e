/*
 * Shows the text passed in the "jhstr" extra and lets the user snooze or switch off the reminder
 * by writing flags into MySharedPreferences before closing. The five- and ten-minute buttons set
 * "sp_clump" to "1" and store ToastUtil.getFiveOrTen(1 or 2) under Constants.JH_MINUTE_LATER, with
 * the matching choice flag. The close-alarm button sets "sp_clump" to "0". While open it stays
 * bound to AlarmService, keeping the bound instance only for logging, and the binding made in
 * onCreate is released in onDestroy.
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

public class CloseClumpActivity extends Activity implements View.OnClickListener {
	private String TAG = "CloseClumpActivity";
	private String jhstr;
	private TextView textView;
	private ImageView closeButton;
	/**
	 * Filled in asynchronously by MyServiceConnection, so it stays null until the bind completes.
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
		jhstr = intent.getStringExtra("jhstr");
		Log.e(TAG + "36", "jhstr= " + jhstr);
		textView = (TextView) findViewById(R.id.textView1);
		textView.setText(jhstr);
		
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
		// BIND_AUTO_CREATE creates AlarmService if it is not running; conn is kept so that
		// onDestroy can unbind the same connection object.
		bindService(closeIntent, conn, Service.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing the view only finishes; unlike the three buttons below, it leaves the stored
		// preferences as they were.
		case R.id.close_notification_iv_close:
			finish();
			break;
		case R.id.alarm_notification_iv_btn_five:
			MySharedPreferences.put("sp_clump", "1");
			MySharedPreferences.put(Constants.JH_MINUTE_LATER, ToastUtil.getFiveOrTen(1));
			MySharedPreferences.put(Constants.FLAGS_JH_FIVE_OR_TEN, "1");
			finish();
			break;
			
		case R.id.alarm_notification_iv_btn_ten:
			MySharedPreferences.put("sp_clump", "1");
			MySharedPreferences.put(Constants.JH_MINUTE_LATER, ToastUtil.getFiveOrTen(2));
			MySharedPreferences.put(Constants.FLAGS_JH_FIVE_OR_TEN, "2");
			finish();
			break;
		case R.id.alarm_notification_iv_btn_closealarm:
			MySharedPreferences.put("sp_clump", "0");
			// alarmService can still be null here if the connection callback has not run yet.
			Log.i("关闭service", String.valueOf(alarmService));
			finish();
			break;

		}
	}

	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to AlarmService.MsgBinder; a binder of any other type would throw
			// ClassCastException.
			alarmService = ((AlarmService.MsgBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with bindService in onCreate; unbinding a connection that is not bound throws
		// IllegalArgumentException.
		unbindService(conn);
	}
}
