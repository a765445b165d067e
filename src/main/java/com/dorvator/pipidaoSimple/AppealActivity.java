/*
 * Shows a group's gathering point, with its time, place and a map marker, and lets the group owner
 * or the ftzId user edit it or switch gathering on or off. onCreate shows the two edit buttons
 * only for those users. Each onResume reads the lat/lng extras, then requests the details. On
 * success the callback fills the text fields and switch label, replaces the coordinates and, on
 * the first success only, creates the map with a marker and a one-shot location fix. Each location
 * callback centres the camera on the gathering point. Reset hands the current values to
 * ClumpActivity and finishes. The switch flips its label and posts the new state.
 */
package com.dorvator.pipidaoSimple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集结点的信息展示界面
 */
public class AppealActivity extends Activity implements AMap.OnMapLoadedListener,
		AMap.OnMapClickListener, LocationSource, View.OnClickListener,
		AMapLocationListener {
	/**
	 * Stays null until the first successful detail response; that null check makes setUpMap run
	 * only once per activity instance.
	 */
	private AMap aMap;
	private UiSettings mUiSettings;// 定义一个UiSettings对象

	private MapView mapView;
	private TextView clumpTimeTv, clumpPlaceTv;
	/**
	 * zbx and zby start as the intent's lat/lng strings and are overwritten by the detail response
	 * before the map reads them.
	 */
	private String clumpTime, clumpPlace, beforeAlarm, clumpRange, zbx, zby,
			sousuo_location; // 集结时间,集结位置,提前预警,集结范围,中心点坐标,查询过来的位置
	private Button reset, clumpSwitch;

	String TAG = "AppealActivity";
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	private PiPiDaoApplication application;

	private String groupId;
	/**
	 * Stays empty when the intent has no ftzId extra, and is passed on to ClumpActivity as is.
	 */
	private String ftzId = "";

	/**
	 * Parsed from zbx/zby in setUpMap; they stay 0 if parsing fails and feed the marker, the
	 * camera and the lat/lng extras sent on reset.
	 */
	private double zbX = 0, zbY = 0;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal1);
		// Must run before the visibility check below, because it assigns reset and clumpSwitch.
		initView(savedInstanceState);
		groupId = getIntent().getStringExtra("groupId");
		Log.i("groupId","AppealActivity中  groupId= "+groupId);
		String ftz = getIntent().getStringExtra("ftzId");
		if (ftz != null){
			ftzId = ftz;
		}
		Log.i("ftzId","AppealActivity中  ftzId= "+ftzId);
		EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
		Log.e(TAG, "MySharedPreferences.getUserId()= " + MySharedPreferences.getUserId()
				+ " group.getOwner()= " + group.getOwner()+" ftzId= "+ftzId);
		// Either match shows both edit buttons; otherwise they are GONE and take no layout space.
		if (MySharedPreferences.getUserId().equals(group.getOwner())||MySharedPreferences.getUserId().equals(ftzId)) {
			reset.setVisibility(View.VISIBLE);
			clumpSwitch.setVisibility(View.VISIBLE);
		} else {
			reset.setVisibility(View.GONE);
			clumpSwitch.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so returning to the screen reloads the details from the intent's
		// coordinates.
		zbx = getIntent().getStringExtra("lat");
		zby = getIntent().getStringExtra("lng");
		ifClumpIsOpen(HttpURL.putClump, groupId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void initView(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.appeal_map);
		// MapView needs onCreate with the saved state before getMap is called in the response
		// callback.
		mapView.onCreate(savedInstanceState);

		clumpTimeTv = (TextView) findViewById(R.id.clumpTime);
		clumpPlaceTv = (TextView) findViewById(R.id.clumpPlace);
		reset = (Button) findViewById(R.id.reset);
		reset.setOnClickListener(this);
		clumpSwitch = (Button) findViewById(R.id.clumpSwitch);
		clumpSwitch.setOnClickListener(this);

	}

	/**
	 * 初始化AMap对象
	 */
	private void setUpMap() {
		try {
			// BigDecimal parses decimal text such as "30.5" to 30.5; on NumberFormatException the
			// previous values, initially 0, are kept.
			zbX = new BigDecimal(zbx).doubleValue();
			zbY = new BigDecimal(zby).doubleValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// LatLng takes latitude first, so zbX is treated as latitude and zbY as longitude.
		aMap.addMarker(new MarkerOptions()
				.position(new LatLng(zbX, zbY))
				.icon(BitmapDescriptorFactory.fromBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.scenerydetail_location))));

		// Registering this activity as the LocationSource makes the map call activate when
		// my-location is enabled.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE); // 设置为定位模式
		// 自定义定位蓝点图标
		MyLocationStyle myLocationStyle = new MyLocationStyle();

		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.mylocation));

		myLocationStyle.radiusFillColor(getResources().getColor(
				R.color.mylocation_bg));// 设置圆形的填充颜色
		myLocationStyle.strokeColor(getResources().getColor(
				R.color.mylocation_bg));// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		mUiSettings.setZoomControlsEnabled(false); // 隐藏缩放按钮

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);// 设置定位监听
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setOnceLocation(true);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation(); // 启动定位
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onMapClick(LatLng point) {
	}

	@Override
	public void onMapLoaded() {

	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix is passed to the map only when the error code is 0; otherwise it is logged. In
		// both cases the camera then moves to the gathering point at zoom 13.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统定位标志
			} else {
				Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo());
			}
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zbX,
					zbY), 13));
		}
	}


	/**
	 * 查询集结点详情
	 * @param hxid
	 *            // CONGREGATEDTIME,PLACENAME,ZBX,ZBY,ALARMTIME,CONFINES
	 */
	private void ifClumpIsOpen(String url, String hxid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "details");
		params.addQueryStringParameter("hxid", hxid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG+"184", "onFailure");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							String results = jsonObj.getString("realuts");
							// "9" shows an error toast. "3" labels the switch with its open text,
							// and any other value with its close text. The same key is then read
							// as an array, and a plain value such as "3" makes getJSONArray throw,
							// so the fields and map stay as they were.
							if ("9".equals(results)) {
								ToastUtil.showlong(AppealActivity.this, "操作异常");
							} else {
								if ("3".equals(results)) {
									clumpSwitch.setText("开启");
								} else {
									clumpSwitch.setText("关闭");
								}
								JSONArray array = jsonObj
										.getJSONArray("realuts");
								// Each element overwrites the same fields, so with several
								// elements the last one wins.
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = new JSONObject(array.get(i)
											.toString());
									clumpTime = obj.getString("CONGREGATEDTIME");
									clumpPlace = obj.getString("PLACENAME");
									zbx = obj.getString("ZBX");
									zby = obj.getString("ZBY");
									beforeAlarm = obj.getString("ALARMTIME");
									clumpRange = obj.getString("CONFINES");
									Log.e(TAG+"269", "zbx= " + zbx + " zby= " + zby);
									Log.e(TAG+"328", "clumpTime= " + clumpTime);

									clumpTimeTv.setText(clumpTime);
									clumpPlaceTv.setText(clumpPlace);
								}
								// On later resumes the text is refreshed but the marker is not
								// moved, because the map already exists.
								if (aMap == null) {
									aMap = mapView.getMap();
									mUiSettings = aMap.getUiSettings();
									setUpMap();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}


				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset:
			// Passes the latest values, with the coordinates as doubles, then finishes this screen
			// so ClumpActivity replaces it.
			Intent intent = new Intent(this, ClumpActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("ftzId",ftzId);
			intent.putExtra("clumpTime", clumpTime);
			Log.e(TAG+"328", "1 clumpTime= " + clumpTime);
			intent.putExtra("clumpPlace", clumpPlace);
			intent.putExtra("beforeAlarm", beforeAlarm);
			intent.putExtra("clumpRange", clumpRange);
			intent.putExtra("lat", zbX);
			intent.putExtra("lng", zbY);
			startActivity(intent);
			finish();
			break;
		case R.id.clumpSwitch:
			// The label is the only toggle state: the close label becomes the open one and sends
			// "0", the open label becomes the close one and sends "1". It changes before the
			// server answers and is not reverted on failure.
			if ("关闭".equals(clumpSwitch.getText().toString())) {
				clumpSwitch.setText("开启");
				clumpSwitchParse(HttpURL.addUserToGroup, groupId, "0");
			} else if ("开启".equals(clumpSwitch.getText().toString())) {
				clumpSwitch.setText("关闭");
				clumpSwitchParse(HttpURL.addUserToGroup, groupId, "1");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 切换集结开关
	 * @param url
	 * @param hxid
	 * @param state
	 */
	private void clumpSwitchParse(String url, String hxid, String state) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "isgather");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("state", state);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure shows the literal "onFailure..." text as a toast.
						Log.e(TAG+"362", "onFailure...");
						ToastUtil.showlong(AppealActivity.this,
								"onFailure...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							String result = jsonObj.getString("realuts");
							if ("9".equals(result)) {
								ToastUtil.showlong(AppealActivity.this, "操作异常！");
							} else if ("0".equals(result)) {
								ToastUtil.showlong(AppealActivity.this, "操作失败！");
							} else if ("2".equals(result)) {
								ToastUtil.showlong(AppealActivity.this, "操作成功！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}
}
