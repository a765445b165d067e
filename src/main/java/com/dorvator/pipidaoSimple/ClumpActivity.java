/*
 * Lets a user create or edit a team's meeting point (time, place, radius and advance-notice
 * minutes) and submit it to the server. onCreate fills the fields from intent extras when all four
 * are present, starts a timer that enables the submit button only for valid input, and asks the
 * server whether a meeting point already exists, which sets jhflag. Submitting sends the point
 * asynchronously, then moves on to AppealActivity without waiting for the reply and binds
 * AlarmService. Coordinates come from the intent when editing, or from ChooseAddressActivity via
 * onActivityResult.
 */
package com.dorvator.pipidaoSimple;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.service.AlarmService;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集合点界面
 */
@SuppressLint("HandlerLeak")
public class ClumpActivity extends FragmentActivity implements View.OnClickListener {
	private String TAG = "ClumpActivity";
	private LinearLayout back;
	private TextView startFindTime;
	private TextView clumpTime;
	private TextView clumpRange;
	private TextView clumpPlace;
	private String clumpTimeStr;
	private String clumpPlaceStr;
	private String clumpRangeStr;
	private String beforeAlarmStr;
	private Calendar calendar;
	private Button submitForClump;
	private String groupId;
	private String ftzId = ""; // 副团长id
	private Handler handler;
	private Context context = ClumpActivity.this;
	private String datetime;
	private String time;
	private String s1, s2;
	private String tiqian_time;
	private String jihe_didian;
	private String jihe_fanwei;
	private boolean jhflag;
	/**
	 * Null until coordinates arrive from the edit extras or from a place picked in
	 * ChooseAddressActivity; submit branches on this.
	 */
	private Double lat, lng;
	private AlarmService alarmService;
	private MyServiceConnection conn;
	private Timer timer;// 检查输入的定时器, cancelled in onDestroy

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clump_activity);
		clumpTime = (TextView) findViewById(R.id.clumpTime);
		clumpTime.setOnClickListener(this);
		clumpRange = (TextView) findViewById(R.id.clumpRange);
		clumpRange.setOnClickListener(this);
		clumpPlace = (TextView) findViewById(R.id.clumpPlace);
		clumpPlace.setOnClickListener(this);
		startFindTime = (TextView) findViewById(R.id.startFindTime);
		// Makes the cursor visible once the field holds any text; the other callbacks do nothing.
		startFindTime.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(text.toString())) {
					startFindTime.setCursorVisible(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		submitForClump = (Button) findViewById(R.id.submitForClump);
		submitForClump.setOnClickListener(this);
		calendar = Calendar.getInstance();
		groupId = this.getIntent().getStringExtra("groupId");
		ftzId = this.getIntent().getStringExtra("ftzId");

		// 接收信息，判断新建还是编辑
		clumpTimeStr = this.getIntent().getStringExtra("clumpTime");
		clumpPlaceStr = this.getIntent().getStringExtra("clumpPlace");
		beforeAlarmStr = this.getIntent().getStringExtra("beforeAlarm");
		clumpRangeStr = this.getIntent().getStringExtra("clumpRange");
		clumpTime.setText("");
		clumpRange.setText("");
		clumpPlace.setText("");
		startFindTime.setText("");

		// Edit mode needs all four extras; if any one is missing, every field stays blank and
		// lat/lng stay null.
		if (clumpTimeStr != null && clumpPlaceStr != null
				&& beforeAlarmStr != null
				&& clumpRangeStr != null) {
			lat = (Double) this.getIntent().getSerializableExtra("lat");// 编辑时沿用原集合点的坐标
			lng = (Double) this.getIntent().getSerializableExtra("lng");
			clumpTime.setText(clumpTimeStr);
			clumpRange.setText(clumpRangeStr);
			clumpPlace.setText(clumpPlaceStr);
			startFindTime.setText(beforeAlarmStr);
		}
		// 钩选提交的按钮颜色
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					submitForClump.setEnabled(false);
					submitForClump.setTextColor(getResources().getColor(R.color.gray));
					break;
				case 1:
					submitForClump.setEnabled(true);
					submitForClump.setTextColor(getResources().getColor(R.color.white));

					break;

				default:
					break;
				}
			};
		};
		final Integer cacheTime = 2 * 1000;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs after 1 s and then every 2 s. Submit is enabled only when all four fields
				// have text and both range and notice time are digits only, e.g. range "500"
				// passes while "500m" or "" disables the button.
				if (("").equals(clumpTime.getText().toString())
						|| ("").equals(clumpRange.getText().toString())
						|| ("").equals(clumpPlace.getText().toString())
						|| ("").equals(startFindTime.getText().toString()) || !clumpRange
						.getText().toString().matches("[0-9]+") || !startFindTime
						.getText().toString().matches("[0-9]+")) {

					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);

				}
			}
		}, 1000, cacheTime);
		// 先查询一下集合点是否开启
		ifClumpIsOpen(HttpURL.putClump, groupId);

	}

	// 显示集合时间
	private void showDateTime(final TextView tv) {
		datetime = "";
		s1 = "";
		s2 = "";
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogLayout = inflater.inflate(R.layout.time_layout, null);
		final DatePicker datePicker = (DatePicker) dialogLayout
				.findViewById(R.id.datePicker);
		TimePicker timePicker = (TimePicker) dialogLayout
				.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// Starts at the hour and minute of the Calendar created in onCreate, not the moment the
		// dialog opens.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		int minute = timePicker.getCurrentMinute();
		// Filled in ahead of time so that confirming without touching the time picker still yields
		// a time. The hour is unpadded and the minute is padded, e.g. 9 and 5 give "  9:05" with
		// two leading spaces.
		s2 = "  " + timePicker.getCurrentHour() + ":"
				+ (minute < 10 ? "0" + minute : minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				s2 = "  " + hourOfDay + ":"
						+ (minute < 10 ? "0" + minute : minute);
			}
		});
		// Hides the year column by looking up the picker's private field by name; if neither name
		// exists, nothing is hidden, and reflection errors are only logged.
		try {
			Field[] f = datePicker.getClass().getDeclaredFields();
			for (Field field : f) {
				if (field.getName().equals("mYearPicker")
						|| field.getName().equals("mYearSpinner")) {
					field.setAccessible(true);
					Object yearPicker = field.get(datePicker);
					((View) yearPicker).setVisibility(View.GONE);
				}
			}
		} catch (SecurityException e) {
			Log.d("ERROR", e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.d("ERROR", e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("ERROR", e.getMessage());
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(dialogLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The month is zero-based, so 1 is added; month and day are not
						// zero-padded, and s1 + s2 gives the form "Y-M-D  H:mm".
						s1 = datePicker.getYear() + "-"
								+ (datePicker.getMonth() + 1) + "-"
								+ datePicker.getDayOfMonth();
						String dateString = s1 + s2;
						datetime = dateString;
						// When the field is still empty, the pick is accepted without comparing it
						// with the current time; the check only applies when a time is already
						// shown.
						if (clumpTime.getText().toString().equals("")) {
							tv.setText(datetime);
							Log.e(TAG, "datetime=" + datetime);
							dialog.dismiss();
						} else {

							DateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							Date d1;
							try {
								d1 = df.parse(ToastUtil.getCurrentTime());
								Date d2 = df.parse(datetime);
								// The chosen time must be strictly later than
								// ToastUtil.getCurrentTime() parsed with the same pattern;
								// otherwise a toast is shown and the field keeps its old text. A
								// parse failure is only printed.
								if (d2.after(d1)) {
									tv.setText(datetime);
									Log.e(TAG, "datetime=" + datetime);
									dialog.dismiss();
								} else {
									ToastUtil.showlong(ClumpActivity.this,
											"集合时间不能早于当前时间");
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	@SuppressLint("InflateParams")
	private void showClumpRange() {
		// The two fixed choices are written straight into the field; the third opens an EditText
		// whose raw text is used, and the timer's digit check decides whether it can be submitted.
		final String[] arr = { "100", "500", "自定义" };
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("自定义".equals(arr[which])) {
					dialog.dismiss();
					final EditText ed = new EditText(ClumpActivity.this);
					new AlertDialog.Builder(ClumpActivity.this)
							.setTitle("请输入集合范围")// 设置对话框标题

							.setView(ed)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {// 设置按钮

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											clumpRange.setText(ed.getText());
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									null).show();

				} else {
					dialog.dismiss();
					clumpRange.setText(arr[which]);
				}
			}
		}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 按键点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// jhflag is set by the ifClumpIsOpen reply. When a meeting point exists,
			// AppealActivity is opened with CLEAR_TOP and the current lat/lng; this activity
			// finishes in both cases.
			if (jhflag) {
				Intent intent = new Intent(this, AppealActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("groupId", groupId);
				intent.putExtra("ftzId", ftzId);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				startActivity(intent);
				
			} else {
				finish();
			}
			finish();
			break;
		case R.id.clumpTime:
			showDateTime(clumpTime);
			break;
		case R.id.clumpPlace:
			// The place is cleared first, so it stays empty unless ChooseAddressActivity returns
			// RESULT_OK for request code 1.
			clumpPlace.setText("");
			final Intent intent = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.submitForClump:// 提交成功时，需要跳转
			time = clumpTime.getText().toString(); // 集合时间
			tiqian_time = startFindTime.getText().toString(); // 提前集合时间
			jihe_didian = clumpPlace.getText().toString();// 集合地点
			jihe_fanwei = clumpRange.getText().toString(); // 集合范围
			// Fields are checked in this order, and only the first empty one gets a toast.
			if (TextUtils.isEmpty(time)) {
				Toast.makeText(ClumpActivity.this, "请选择集合时间",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(tiqian_time)) {
				Toast.makeText(ClumpActivity.this, "请选择提前集合时间",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(jihe_didian)) {
				Toast.makeText(ClumpActivity.this, "请选择集合地点",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(jihe_fanwei)) {
				Toast.makeText(ClumpActivity.this, "请选择集合范围",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Log.i("集合中心点跳转", "设置最终提交的lat_img==" + lat);
			Log.i("集合中心点跳转", "设置最终提交的long_img==" + lng);
			// With no coordinates, nothing is sent to the server; the user is taken straight to
			// AppealActivity with null lat/lng.
			if (null == lat || null == lng) {
				Intent inte = new Intent(this, AppealActivity.class);
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				inte.putExtra("groupId", groupId);
				inte.putExtra("ftzId", ftzId);
				inte.putExtra("lat", lat);
				inte.putExtra("lng", lng);
				startActivity(inte);
				finish();

				break;
			}
			checkForNumber();

			break;
		case R.id.clumpRange:
			showClumpRange();
			break;
		default:
			break;
		}
	}

	// 提交集合点请求
	private void makeClump(String url, String hxid, String place,
			String clumpDate, String clumpRange, String findTime, String Xzb,
			String Yxb, String userid) {
		// The team id sent is the groupId field; the hxid argument is not read.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "addassembled");// 集合点类型
		params.addQueryStringParameter("hxid", groupId);// 队伍编号
		params.addQueryStringParameter("place", place);// 地点
		params.addQueryStringParameter("assembdate", clumpDate);// 时间
		params.addQueryStringParameter("confines", clumpRange);// 范围
		params.addQueryStringParameter("time", findTime);// 提早通知时间
		// checkForNumber passes lat as Xzb and lng as Yxb, so zbx carries latitude and zby
		// longitude.
		params.addQueryStringParameter("zbx", Xzb);// 纬度
		params.addQueryStringParameter("zby", Yxb);// 经度
		params.addQueryStringParameter("userid", userid);// 用户编号

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000); // 连接超时
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG + 290, "onFailure");
				ToastUtil.showlong(ClumpActivity.this, "操作失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				String results;
				try {
					// The server's status is under "realuts": "9" means error, "0" failure and "2"
					// success; any other value shows nothing, and a missing key or non-JSON body
					// is only printed.
					results = new JSONObject(json).getString("realuts");
					if ("9".equals(results)) {
						ToastUtil.showlong(ClumpActivity.this, "操作异常");

					} else if ("0".equals(results)) {
						ToastUtil.showlong(ClumpActivity.this, "操作失败");

					} else if ("2".equals(results)) {
						ToastUtil.showlong(ClumpActivity.this, "操作成功");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	// 重写onActivityResult,处理退回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code 1 is handled; other results leave the place and
		// coordinates untouched.
		switch (resultCode) {
		case RESULT_OK:
			// 处理我们的业务
			switch (requestCode) {
			case 1:// 等于1表示选择集合点
				Bundle bundle = data.getExtras(); // 获取额外新

				String adstr = bundle.getString("adstr");
				final String deladdress = bundle.getString("deladdress");
				lat = bundle.getDouble("lat");
				lng = bundle.getDouble("lng");
				Log.i("传过来的集合中心点", "lat==" + lat);
				Log.i("传过来的集合中心点", "lng==" + lng);

				// A non-empty detail is added in parentheses, e.g. adstr "A" and deladdress "B"
				// give "A(B)"; an empty detail leaves adstr unchanged.
				if (!deladdress.equals("")) {
					adstr = adstr + "(" + deladdress + ")";
				} else {
					adstr = adstr + deladdress;
				}
				clumpPlace.setText(adstr);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	// 提交集合点并跳转到集合界面
	private void checkForNumber() {
		// lat and lng are non-null here because onClick returns early otherwise. The request runs
		// in the background, and the code below does not wait for its reply.
		makeClump(HttpURL.putClump, groupId, clumpPlace.getText().toString(), clumpTime
				.getText().toString(), clumpRange.getText().toString(),
				startFindTime.getText().toString(), lat.toString(), lng
						.toString(), MySharedPreferences.getUserId());
		if (!TextUtils.isEmpty(lat.toString())
				&& !TextUtils.isEmpty(lng.toString())) {
			Intent intent = new Intent(this, AppealActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("groupId", groupId);
			intent.putExtra("ftzId", ftzId);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			startActivity(intent);
			finish();
			// Stores "1" under "sp_clump" before the alarm service is bound.
			MySharedPreferences.put("sp_clump", "1");
			Log.e(TAG + "386","MySharedPreferences.getClumpNotifition()= "
							+ MySharedPreferences.getClumpNotifition());
			// The connection is kept in conn so that onDestroy can unbind it; if it stays null, no
			// unbind happens.
			conn = new MyServiceConnection();
			Intent intent2 = new Intent(this, AlarmService.class);
			bindService(intent2, conn, Context.BIND_AUTO_CREATE);
			finish();
		} else {
			// 做个提示
			Toast.makeText(context, "请在搜索位置列表中选择具体位置", Toast.LENGTH_SHORT)
					.show();
		}

	}

	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Keeps a direct reference to the bound AlarmService through its MsgBinder.
			alarmService = ((AlarmService.MsgBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the input-checking timer so it no longer posts to the handler after the activity
		// is gone.
		timer.cancel();
		if (conn != null) {
			unbindService(conn);
		}
	}

	// 查询集合点是否开启
	private void ifClumpIsOpen(String url, String hxid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "details");// 集合点类型
		params.addQueryStringParameter("hxid", hxid);// 队伍编号

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000); // 连接超时
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(json);
					// "9" shows an error toast and "3" marks an existing meeting point. Any other
					// value is read as an array that counts as existing when non-empty; if it is
					// not an array, a JSONException is printed and jhflag keeps its earlier value.
					String results = jsonObj.getString("realuts");
					if ("9".equals(results)) {
						ToastUtil.showlong(ClumpActivity.this, "操作异常");

					} else if ("3".equals(results)) {
						jhflag = true;
					}else{
						JSONArray array = jsonObj.getJSONArray("realuts");
						if(array.length() != 0 && array != null){
							// 有集合点
							jhflag = true;
						}else{
							jhflag = false;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
