/*
 * Lets a user set a group's alarm fence by choosing start and end times in a date-time dialog, a
 * distance from ChooseDistanceActivity and a centre point by tapping the map, then posts them to
 * the server. onCreate fills the fields from intent extras and asks the server for the group's
 * detail, whose reply sets wlflag. wlflag decides whether the back button resubmits or simply
 * closes. The shared lat, lng and distanceStr fields are written by extras, map taps and the
 * distance result, and are read by addGroupAlarm. A server reply of "2" opens AlarmActivity and
 * closes this screen.
 */
package com.dorvator.pipidaoSimple.groupchat;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.AlarmActivity;
import com.dorvator.pipidaoSimple.ChooseDistanceActivity;
import com.dorvator.pipidaoSimple.PiPiDaoApplication;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.service.AlarmService;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组-编辑报警页面
 * 
 */
public class GroupAlarmActivity extends BaseActivity implements View.OnClickListener,
		LocationSource, AMapLocationListener,AMap.CancelableCallback,AMap.OnMapLoadedListener,AMap.OnMapClickListener{

	/**
	 * Receives each successful location fix: setMylocation_x is given the latitude and
	 * setMylocation_y the longitude.
	 */
	private PiPiDaoApplication application;

	private final static String TAG = "GroupAlarmActivity";
	private Context context;

	private Button btn_back, btn_sure;

	private TextView tv_starttime, tv_endttime, tv_distance;

	private UiSettings mUiSettings;// 定义一个UiSettings对象

	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	private RadioGroup rg_public;
	private ImageButton myLocation;
	
	// 群组id
	private String groupId = "", lat = "", lng = "";

	/**
	 * Read once in initView, so the time picker always opens at the hour and minute the screen was
	 * created, not the current time.
	 */
	private Calendar calendar;
	/**
	 * Scratch strings for the date-time dialog: s1 holds the date part, s2 the time part with two
	 * leading spaces, and datetime their concatenation.
	 */
	private String datetime, s1, s2;

	/**
	 * Stays false until the group-detail reply arrives; if that request fails or never returns,
	 * back simply finishes.
	 */
	private boolean wlflag;

	private MyProcessDialog myProcessDialog;

	/**
	 * Filled from intent extras; distanceStr is also replaced by the distance screen's result and
	 * sent as the fence distance, so it stays null if neither supplied it.
	 */
	private String startTimeStr,endTimeStr,distanceStr,xStr,yStr;
	
	private AMap aMap;
	private MapView mapView;
	/**
	 * One marker reused for every tap, so at most one chosen centre is shown.
	 */
	private Marker currentMarker ;

	/**
	 * Created on the first confirm and kept; non-null means bindService was called, and onDestroy
	 * unbinds it.
	 */
	private MyServiceConnection conn;
	private AlarmService alarmService;
	/**
	 * ftzId and isPostion are only read from the extras and passed on unchanged to AlarmActivity.
	 */
	private String ftzId;
	private String isPostion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_groupalarm);
		myProcessDialog=new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		application = (PiPiDaoApplication) getApplicationContext();
		mapView = (MapView) findViewById(R.id.groupalarm_map);
		// Must run before initView, because initView calls getMap and setUpMap on this view.
		mapView.onCreate(savedInstanceState);
		initView();
		
		// The fields are shown only when all five extras are present; xStr and yStr then fill lng
		// and lat, so the existing centre is kept unless another point is tapped.
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so callers must always pass at
		// least the groupId bundle.
		groupId = bundle.getString("groupId");
		Log.i("groupId", "groupId= GroupAlarmActivity "+groupId);
		ftzId = bundle.getString("ftzId");
		isPostion = bundle.getString("isPostion");
		startTimeStr = bundle.getString("startTimeStr");
		endTimeStr = bundle.getString("endTimeStr");
		distanceStr= bundle.getString("distanceStr");
		xStr = bundle.getString("xStr");
		yStr = bundle.getString("yStr");
		if (startTimeStr!=null && endTimeStr!=null && distanceStr!=null && xStr!=null && yStr!=null) {
			tv_starttime.setText(startTimeStr);
			tv_endttime.setText(endTimeStr);
			tv_distance.setText(distanceStr); 
			lng = xStr;
			lat = yStr;
		}
		
		// 判断群组围栏状态
		getWeiLan(HttpURL.getGroupdetails, groupId, MySharedPreferences.getUserId());

	}

	/**
	 * 获取围栏状态
	 * 
	 */
	private void getWeiLan(String url, String groupId, String uid) {
		// Posts type groupdetail with the group and user ids; the reply's only effect is to set
		// wlflag.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupdetail");
		params.addQueryStringParameter("hxid", groupId);
		params.addQueryStringParameter("userid", uid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);// 设置超时时间
		Log.i("info", groupId + "    " + uid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							String realuts = jsonObject.getString("realuts");
							Log.i("info", realuts);
							// Example: realuts "9" sets wlflag false, while "1" or any other value
							// sets it true; a reply without that key throws JSONException and
							// leaves the flag unchanged.
							if ("9".equals(realuts)) {
								wlflag = false;
							} else {
								wlflag = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		calendar = Calendar.getInstance();
		// Guarded so that the map, its UiSettings and setUpMap are taken only the first time.
		if (aMap == null) {  
		    aMap = mapView.getMap(); 
		    mUiSettings = aMap.getUiSettings();// 实例化UiSettings类对象  
		    setUpMap(); 
		}  
				
		btn_back = (Button) findViewById(R.id.groupalarm_btn_back);
		btn_back.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.groupalarm_btn_sure);
		btn_sure.setOnClickListener(this);

		tv_starttime = (TextView) findViewById(R.id.groupalarm_tv_starttime);
		tv_starttime.setOnClickListener(this);
		tv_endttime = (TextView) findViewById(R.id.groupalarm_tv_endtime);
		tv_endttime.setOnClickListener(this);
		tv_distance = (TextView) findViewById(R.id.groupalarm_tv_distance);
		tv_distance.setOnClickListener(this);
		
		myLocation = (ImageButton) findViewById(R.id.map_myloaction);
		myLocation.setOnClickListener(this);
	}
	
	/**
	 * Called from initView and again from the my-location button; each call reapplies the location
	 * source, style and listeners to the same map.
	 */
	private void setUpMap(){
		// 设置定位监听  
		aMap.setLocationSource(this);
		// 不显示定位按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(false);  
		// 显示定位层并可触发。  
		aMap.setMyLocationEnabled(true); 
		// 设置定位的类型为定位模式，可以由定位、跟踪或地图根据面向方向旋转几种  
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);  
		//小圆点和圆圈
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.mylocation));
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.mylocation_bg));// 设置圆形的填充颜色
		myLocationStyle.strokeColor(getResources().getColor(R.color.mylocation_bg));
		// A zero stroke width draws no outline around the accuracy circle.
		myLocationStyle.strokeWidth(0);
		aMap.setMyLocationStyle(myLocationStyle);
		// 隐藏放大和缩小按钮
	    mUiSettings.setZoomControlsEnabled(false);
	    aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMapClickListener(this); // 设置点击监听 
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and discards the location client on every pause, so activate has to build a new
		// one before fixes arrive again.
		deactivate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Usually already null here, because onPause has called deactivate.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
		// Non-null only after a confirm has bound AlarmService.
		if (conn != null) {
			unbindService(conn);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupalarm_btn_back:// 返回
			// When wlflag is true, back submits the current field values (possibly empty) instead
			// of closing; the screen then closes only if the server replies "2".
			if (wlflag) {
				addGroupAlarm(HttpURL.addGroupAlarm, groupId, tv_starttime.getText().toString(),
						tv_endttime.getText().toString(), lng, lat, distanceStr);
			} else {
				finish();
			}

			break;
		case R.id.groupalarm_btn_sure:// 确定
			Log.e(TAG, "groupalarm_btn_sure");
			// Checks run in order: centre point, start time, end time, then time order; each
			// failure shows a toast and nothing is sent.
			if(!"".equals(lat) && !"".equals(lng)){
				if (!tv_starttime.getText().toString().equals("")) {
					if (!tv_endttime.getText().toString().equals("")) {
						boolean flag = getSelectTime(tv_starttime.getText().toString(), tv_endttime.getText().toString());
						if (flag) {
							// The request is asynchronous, so the service is bound straight away
							// without waiting for the server's answer.
							addGroupAlarm(HttpURL.addGroupAlarm, groupId, tv_starttime.getText().toString(),
									tv_endttime.getText().toString(), lng, lat, distanceStr);
							// 启动报警service
							// One connection serves every confirm, and onDestroy unbinds it.
							if (conn == null) {
								conn = new MyServiceConnection();
							}
							// 报警提示
							MySharedPreferences.put("sp_notifition", "1");
							Intent intent = new Intent(GroupAlarmActivity.this, AlarmService.class);
							// BIND_AUTO_CREATE creates AlarmService if it is not already running.
							bindService(intent, conn, BIND_AUTO_CREATE);
						} else {
							ToastUtil.showlong(GroupAlarmActivity.this, "结束时间不能早于开始时间");
						}
					} else {
						ToastUtil.showshort(GroupAlarmActivity.this, "请选择结束时间");
					}

				} else {
					ToastUtil.showshort(GroupAlarmActivity.this, "请选择开始时间");
				}
			} else {
				ToastUtil.showshort(GroupAlarmActivity.this, "请在地图上选择报警中心点");
			}

			break;
		case R.id.groupalarm_tv_starttime:// 开始时间
			Log.e(TAG, "groupalarm_tv_starttime");
			// Type 0 marks the start field and 1 the end field, which selects the checks in
			// showDateTime.
			showDateTime(tv_starttime, 0);
			break;
		case R.id.groupalarm_tv_endtime:// 结束时间
			Log.e(TAG, "groupalarm_tv_endtime");
			showDateTime(tv_endttime, 1);
			break;
		case R.id.groupalarm_tv_distance:// 报警范围
			showDistance();
			break;
		case R.id.map_myloaction:// 定位到当前位置
			// Re-running setUpMap re-enables the my-location layer, which is how this button
			// recentres on the device.
			setUpMap();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到选择范围界面
	 */
	private void showDistance() {
		Intent intent = new Intent(GroupAlarmActivity.this, ChooseDistanceActivity.class);
		// Request code 1 is the one matched in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * 获取距离
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A cancelled result leaves distanceStr and its label unchanged.
			if (resultCode == RESULT_OK) {
				distanceStr = data.getStringExtra("distance");
				tv_distance.setText(distanceStr);
			}
			break;
		}
	}

	/**
	 * 定位回调
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 means the fix succeeded; any other code is only logged, and the blue
		// dot is not moved.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				application.setMylocation_x(amapLocation.getLatitude());
				application.setMylocation_y(amapLocation.getLongitude());
		
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	// 激活定位
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built only when none exists, so a second activate only swaps the listener.
		if (mlocationClient == null) {
			// 初始化定位
			mlocationClient = new AMapLocationClient(getApplicationContext());
			// 初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			// 设置定位回调监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
			// 注意设置合适的定位时间的间隔
			mlocationClient.startLocation();
		}
	}

	// 停止定位
	@Override
	public void deactivate() {
		// Clearing the listener makes onLocationChanged ignore any fix that arrives after this.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
	
	/**
	 * 以动画方式移动地图视角
	 * @param update
	 * @param callback     an {@link AMap.CancelableCallback}for the animation, or {@code null}.
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback){
	  // Animates over 1000 ms; the callback may be null, and this class passes itself to receive
	  // onFinish or onCancel.
	  aMap.animateCamera(update, 1000, callback);
	}

	@Override
	public void onCancel() {
		// Called when a camera animation started with this activity as callback is interrupted.
		Log.e("main", "onCancel");
	}

	@Override
	public void onFinish() {
		Log.e("main", "onFinish");
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onMapClick(LatLng point) {
		// 点击地图添加标记
		Log.e(TAG, "onMapClick");
		// The first tap creates the marker and later taps move it; either way lat and lng are
		// replaced with the tapped point's full double value as a string.
		if (aMap != null) {
			if (point != null) {
				if (currentMarker==null) {
					currentMarker = aMap.addMarker(new MarkerOptions().position(point)
							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
									getResources(), R.drawable.scenerydetail_location))));
					lat = String.valueOf(point.latitude);// 纬度，表示y轴
					lng = String.valueOf(point.longitude);// 经度，表示x轴
				} else {
					currentMarker.setPosition(point);
					lat = String.valueOf(point.latitude);// 纬度，表示y轴
					lng = String.valueOf(point.longitude);// 经度，表示x轴
				}
			}
		}
	}

	/**
	 * 选择时间 （type参数判断哪个控件触发） type 0：开始时间 1：结束时间
	 */
	private void showDateTime(final TextView tv, final int type) {
		// Cleared on every open, so a value from an earlier dialog never leaks into this one.
		datetime = "";
		s1 = "";
		s2 = "";
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogLayout = inflater.inflate(R.layout.time_layout, null);

		final DatePicker datePicker = (DatePicker) dialogLayout
				.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) dialogLayout
				.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		int minute = timePicker.getCurrentMinute();
		// Gives s2 a value before any change, so confirming without touching the time still yields
		// a time part; for example, 9:05 becomes "  9:05" with the minute padded and the hour not.
		s2 = "  " + timePicker.getCurrentHour()
				+ ":"
				+ (minute < 10 ? ("0" + minute) : minute);

		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						s2 = "  " + hourOfDay + ":"
								+ (minute < 10 ? ("0" + minute) : minute);
					}
				});

		// 隐藏年份选择
		try {
			// getDeclaredFields sees only the runtime DatePicker class's own fields; if it has
			// neither named field, the year stays visible and nothing fails.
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

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("选择时间").setView(dialogLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// getMonth is zero-based, so 1 is added; month and day are written without
						// zero padding, for example month index 2 gives "3".
						s1 = datePicker.getYear() + "-"
								+ (datePicker.getMonth() + 1) + "-"
								+ datePicker.getDayOfMonth();
						datetime = s1 + s2;
						if (type == 0) {
							// A start time is accepted without checks while no end time is set;
							// otherwise it must be later than the current time, or the field is
							// left unchanged and a toast is shown.
							if (tv_endttime.getText().toString().equals("")) {
								tv.setText(datetime);
								Log.e(TAG, "datetime=" + datetime);
								dialog.dismiss();
							} else {
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								try {
									Date d1 = df.parse(datetime);
									Date d2 = df.parse(ToastUtil
											.getCurrentTime());
									if (d1.after(d2)) {
										tv.setText(datetime);
										Log.e(TAG, "datetime=" + datetime);
										dialog.dismiss();
									} else {
										ToastUtil.showlong(GroupAlarmActivity.this,
												"围栏开始时间不能早于当前时间");
									}
								} catch (ParseException e) {
									// An unparseable string leaves the field unchanged and only
									// prints the stack trace.
									e.printStackTrace();
								}
							}
						} else if (type == 1) {
							// An end time is accepted unchecked while no start time is set;
							// otherwise it must be after both the start and the current time.
							if (tv_starttime.getText().toString().equals("")) {
								tv.setText(datetime);
								Log.e(TAG, "datetime=" + datetime);
								dialog.dismiss();
							} else {
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								try {
									Date d1 = df.parse(tv_starttime.getText()
											.toString());// 开始时间
									Date d2 = df.parse(datetime);// 结束时间
									
									Date d3 = df.parse(ToastUtil.getCurrentTime());
									
									// Date.after is strict, so an end time equal to the start is
									// rejected with the same toast as an earlier one.
									if (d2.after(d1)) {
										if (d2.after(d3)) {
											tv.setText(datetime);
											Log.e(TAG, "datetime=" + datetime);
											dialog.dismiss();
										} else {
											ToastUtil.showlong(GroupAlarmActivity.this,"围栏结束时间应晚于当前时间");
										}
									} else {
										ToastUtil.showlong(GroupAlarmActivity.this,"围栏结束时间应晚于开始时间");
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 判断所选时间是否正确
	 */
	public boolean getSelectTime(String startTime, String endTime) {
		// Returns false both when the end is not strictly after the start and when either string
		// fails to parse; the caller reports both cases as an order error.
		boolean flag = false;// 默认结束时间不晚于开始时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date d1 = df.parse(startTime);// 开始时间
			Date d2 = df.parse(endTime);// 结束时间
			if (d2.after(d1)) {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 设置围栏
	 */
	private void addGroupAlarm(String url, String groupid, String starttime, String endtime, String lng, String lat,
			String distance) {
		// Longitude goes in centerx and latitude in centery, matching how onMapClick stores them.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "setalarm");
		params.addQueryStringParameter("hxid", groupid);
		params.addQueryStringParameter("alarmstart", starttime);
		params.addQueryStringParameter("alarmend", endtime);
		params.addQueryStringParameter("centerx", lng);
		params.addQueryStringParameter("centery", lat);
		params.addQueryStringParameter("distance", distance);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);// 设置超时时间
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {// 开始访问网络
						Log.e(TAG, "onStart");
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 返回网络数据
						Log.e(TAG, "reply: " + responseInfo.result);
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							String realuts = jsonObject.getString("realuts");
							// "9" shows a failure toast and "2" opens AlarmActivity; any other
							// value only dismisses the progress dialog and keeps this screen open.
							if ("9".equals(realuts)) {
								ToastUtil.showlong(GroupAlarmActivity.this, "操作失败");
							} else if ("2".equals(realuts)) {
								Intent intent = new Intent(GroupAlarmActivity.this,AlarmActivity.class);
								// With CLEAR_TOP, if AlarmActivity is already in the task, the
								// activities above it, including this one, are removed instead of
								// a new copy being stacked.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("groupId", groupId);
								intent.putExtra("ftzId", ftzId);
								intent.putExtra("isPostion", isPostion);
								startActivity(intent);
								finish();
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Reached after both a normal parse and a caught JSONException, so the
						// progress dialog always closes on a successful HTTP reply.
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						myProcessDialog.dismiss();
						ToastUtil.showlong(GroupAlarmActivity.this, getResources().getString(R.string.toast_fail));
					}
				});

	}

	/**
	 * 获取围栏
	 * 
	 */
	private void getGroupAlarm(String url, String groupid) {
		// Asks for the stored fence: "9" means failure and "1" means none; any other realuts value
		// is itself parsed as a JSON object holding CENTERY, CENTERX and DISTANCE.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "policetime");
		params.addQueryStringParameter("hxid", groupid);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);// 设置超时时间
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "reply: " + responseInfo.result);
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String realuts = jsonObject.getString("realuts");
							if ("9".equals(realuts)) {
								ToastUtil.showshort(GroupAlarmActivity.this,"操作失败");
							} else if ("1".equals(realuts)) {
								Log.e(TAG, "不存在");
							} else {
								JSONObject json = new JSONObject(realuts);
								
								// CENTERY is used as latitude and CENTERX as longitude, the same
								// mapping addGroupAlarm uses when sending.
								double Lat = json.getDouble("CENTERY");
								double Lng = json.getDouble("CENTERX");
								LatLng latLng = new LatLng(Lat,Lng);
								
								double distance = json.getDouble("DISTANCE");
								
								MarkerOptions markerOption = new MarkerOptions();
								markerOption.position(latLng);	
								markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.alarm)));
								
								CircleOptions circleOptions = new CircleOptions();
								circleOptions.center(latLng);
								// The server's DISTANCE is used directly as the circle radius,
								// which AMap takes in metres.
								circleOptions.radius(distance);//半径
						        circleOptions.fillColor(getResources().getColor(R.color.mylocation_distance));//填充颜色
						        circleOptions.strokeColor(getResources().getColor(R.color.mylocation_distance));//边框颜色
								
								// Adds a new marker and circle on each call without removing
								// earlier ones.
								aMap.addMarker(markerOption);
								aMap.addCircle(circleOptions);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						myProcessDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						myProcessDialog.dismiss();
						ToastUtil.showlong(GroupAlarmActivity.this, getResources().getString(R.string.toast_fail));
					}
				});

	}
	
	/**
	 * Holds the bound service reference in alarmService; onServiceDisconnected leaves that
	 * reference as it was.
	 */
	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Works only if AlarmService's onBind returns its MsgBinder; any other binder type
			// throws ClassCastException here.
			alarmService = ((AlarmService.MsgBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

}
