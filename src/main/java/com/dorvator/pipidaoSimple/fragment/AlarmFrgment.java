/*
 * Shows a group's fence and members on an AMap map, and lets the group owner switch the fence on
 * or off. When the screen is created or resumed, and after each successful location fix, it posts
 * to the server for member details and fence data. The replies replace the member markers, the
 * fence marker and circle, the time and radius texts, and the switch state. Tapping a member
 * marker fills a panel from the last member list; from there the user can open a profile screen,
 * or a bottom dialog that hands the member's coordinates to an installed map app as a geo URI.
 * Location is one-shot: the client is built when the map activates the location layer and
 * destroyed in onPause, and each fix is stored in the application object, which setUpMap reads to
 * place the camera.
 */
package com.dorvator.pipidaoSimple.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.PiPiDaoApplication;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.around.OtherDataActivity;
import com.dorvator.pipidaoSimple.bean.GroupDetailBean;
import com.dorvator.pipidaoSimple.bean.GroupUserBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.groupchat.GroupAlarmActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own location source, map listener, info window adapter and click handler, so
 * every map, marker and button event comes back to methods in this class.
 */
public class AlarmFrgment extends Fragment implements LocationSource,
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
		AMap.OnMapClickListener, AMapLocationListener,View.OnClickListener{

	protected static final String TAG = "Alarmfragment";
	private MapView mapView;// 地图控件
	private AMap aMap;// 地图对象
	private UiSettings mUiSettings;
	/**
	 * Read from the arguments, sent as hxid in all three server requests, and used to look the
	 * group up in the chat client.
	 */
	private String groupId;
	private EMGroup group;// 群对象
	/**
	 * A user whose id equals this value gets the fence switch and settings button, as the group
	 * owner does; it is also forwarded unchanged to GroupAlarmActivity.
	 */
	private String ftzId;
	/**
	 * When this is "0", member markers are drawn only for the owner or the ftzId user; with any
	 * other value every viewer sees them. It is forwarded unchanged to GroupAlarmActivity.
	 */
	private String isPostion;
	private TextView xitong_btn;
	private View infoContent;
	private ImageButton shuaxin, map_loa;
	private ImageButton close;
	private ImageView jingbao;
	private TextView time, distance,shixiao;// 时间、距离
	private CheckBox state;// 状态
	/**
	 * Kept as a field so getGroupdetails can detach it while the reply sets the switch, and
	 * reattach the same instance afterwards.
	 */
	private CompoundButton.OnCheckedChangeListener stateListener;
	private ImageButton replace;// 设置(弹出新界面GroupAlarmActivity)
	private boolean is_firstloading = true;
	/**
	 * The last marker tapped or opened through show(); onMapClick hides its window, and it stays
	 * null until one of those happens.
	 */
	private Marker currentMarker;// 选中的标记
	/**
	 * Assigned only in showInfo, so it is null until the first marker tap or show() call.
	 */
	private RelativeLayout peoplelayLayout;
	private View view;
	private List<GroupUserBean> list = new ArrayList<GroupUserBean>();

	private boolean isleader;
	private List<GroupDetailBean> groupDetaillist = new ArrayList<GroupDetailBean>();

	private PopupWindow mpopupWindow;
	/**
	 * Replaced with a fresh list for each group object in a getGroupdetails reply; showInfo
	 * searches it by AGUID to fill the member panel.
	 */
	private List<GroupDetailBean.GroupUserListBean> userlist = new ArrayList<GroupDetailBean.GroupUserListBean>();

	/**
	 * Set in activate and cleared in deactivate; onLocationChanged forwards fixes only while it is
	 * set.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	private AMapLocationClient mlocationClient;

	private AMapLocationClientOption mLocationOption;

	/**
	 * Options of the member markers drawn from the last reply; show() looks a member up here by
	 * snippet.
	 */
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();

	/**
	 * Markers actually on the map from the last reply, plus any added by show(); all of them are
	 * removed when the next reply is drawn.
	 */
	private ArrayList<Marker> memberMarkers = new ArrayList<Marker>();

	/**
	 * Assigned together with fenceCircle in getGroupAlarm, so the two are either both null or both
	 * set.
	 */
	private Marker fenceMarker;

	private Circle fenceCircle;

	private PiPiDaoApplication application;

	private Dialog dialog;

	private TextView gaode_btn;

	private TextView baidu_btn;

	private TextView cancel_btn;

	private View inflate;

	private RadioButton gaode;

	private RadioButton guge;

	/**
	 * Coordinates of the member whose panel was filled last: jingdu gets ZBY and weidu gets ZBX,
	 * and the geo URI puts jingdu first.
	 */
	private double jingdu;

	private double weidu;

	private Button daohang_test;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the framework attaches the returned view to the container.
		view = inflater.inflate(R.layout.fragment_alarm, null);
		// 获取数据
		groupId = getArguments().getString("groupId");
		// The group is used later in getGroupdetails to read its owner when isPostion is "0".
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		ftzId = getArguments().getString("ftzId");
		isPostion = getArguments().getString("isPostion");
		
		// The application object keeps the last location fix, and setUpMap centres the camera on
		// it.
		application = (PiPiDaoApplication) getActivity().getApplicationContext();
		// 获取Map控件
		mapView = (MapView) view.findViewById(R.id.alarm_map);
		// The bundle restores the map state saved in onSaveInstanceState. This call has to come
		// before initView, which calls getMap.
		mapView.onCreate(savedInstanceState);// 必须要写
		// 请求服务器，获取围栏和成员信息
		getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferences.getUserId());
		// 请求服务器,获取基本信息
		getGroupAlarm(HttpURL.getGroupAlarm, groupId);
		// 初始化地图数据
		initView();
		Log.i("info", groupId + "     ======");
		return view;
	}

	/**
	 * Binds the views and sets up the map. The request replies are handled later, after this has
	 * bound time, distance, state and replace, which the reply handlers write into.
	 */
	private void initView() {
		// 设置地图模式
		aMap = mapView.getMap();
		mUiSettings = aMap.getUiSettings();
		setUpMap();
		shuaxin = (ImageButton) view.findViewById(R.id.alarm_shuaxin);
		shuaxin.setOnClickListener(this);
		map_loa = (ImageButton) view.findViewById(R.id.map_loa);
		map_loa.setOnClickListener(this);
		time = (TextView) view.findViewById(R.id.alarm_tv_time);
		distance = (TextView) view.findViewById(R.id.alarm_tv_distance);
		shixiao = (TextView)view.findViewById(R.id.shixiao);
		state = (CheckBox) view.findViewById(R.id.alarm_state);
		replace = (ImageButton) view.findViewById(R.id.alarm_set);
		// 各种监听
		stateListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isopen) {
				// Turning the switch on sends "1" at once, with no prompt.
				if (isopen) {
					stateGroupAlarm(HttpURL.setstate, groupId, "1");
				} else {
					// Turning it off asks first; the "0" request goes out only when the user
					// confirms.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("围栏关闭，将不会再检测成员位置");
					builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									stateGroupAlarm(HttpURL.setstate,groupId, "0");
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
									// Cancel puts the switch back so it matches the fence, which
									// stays on, then sends "1".
									state.setChecked(true);
									stateGroupAlarm(HttpURL.setstate,groupId, "1");
								}
							});

					builder.create().show();
				}
			}
		};
		state.setOnCheckedChangeListener(stateListener);
		
		replace.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One handler serves the refresh and locate buttons, the settings button and the three
		// buttons of the navigation dialog, told apart by view id.
		switch (v.getId()) {
		case R.id.gaode:
			// isAvilible lists every installed package to check for this one. Example: ZBY "30.5"
			// and ZBX "114.3" give jingdu 30.5 and weidu 114.3, so the URI is
			// "geo:30.5,114.3?q=目的地". The intent names no package, so the system picks which app
			// handles it.
			if (AlarmFrgment.this.isAvilible(getActivity(), "com.autonavi.minimap") == true) {
				Uri mUri = Uri.parse("geo:"+jingdu+","+weidu+"?q=目的地");
				Intent gaode = new Intent(Intent.ACTION_VIEW, mUri);
				startActivity(gaode);
			}else {
				Toast.makeText(getActivity(), "手机中未安装高德地图,请安装完后重试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.baidu:
									// Same as the case above, with the other package name and
									// message.
									if (AlarmFrgment.this.isAvilible(getActivity(), "com.baidu.BaiduMap") == true) {
										Uri mUri = Uri.parse("geo:"+jingdu+","+weidu+"?q=目的地");
										Intent baidu = new Intent(Intent.ACTION_VIEW, mUri);
										startActivity(baidu);
									}else {
										Toast.makeText(getActivity(), "手机中未安装百度地图,请安装完后重试", Toast.LENGTH_SHORT).show();
									}
									break;
		case R.id.cancel:
			// The dialog is the one built in showDaoHang, which is the only place these three
			// buttons get this listener.
			dialog.dismiss();
			break;
		// Refresh reapplies the map setup and starts a new one-shot fix; a successful fix then
		// triggers another getGroupdetails.
		case R.id.alarm_shuaxin:
			// 绘制地图
			setUpMap();
			// 定位
			mlocationClient.startLocation();
			break;
		// Recentres the camera on the stored location without asking for a new fix.
		case R.id.map_loa:
			// 绘制地图
			setUpMap();
			break;
		case R.id.alarm_set:
			// 启动更改围栏界面
			Intent intent = new Intent(getActivity(), GroupAlarmActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("startTimeStr", startTimeStr);
			intent.putExtra("endTimeStr", endTimeStr);
			intent.putExtra("distanceStr", distanceStr);
			intent.putExtra("xStr", xStr);
			intent.putExtra("yStr", yStr);
			intent.putExtra("ftzId", ftzId);
			intent.putExtra("isPostion", isPostion);
			startActivity(intent);
			getActivity().finish();
			break;
		}
	}
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 如果要设置定位的默认状态，可以在此处进行设置
    	
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        // With this fragment set as the location source, enabling the layer makes the map call
        // activate.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    	// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.mylocation));
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.mylocation_bg));
		// 设置圆形的边框颜色
		myLocationStyle.strokeColor(getResources().getColor(R.color.mylocation_bg));
		// 设置圆形的边框粗细,设置为0.0可以是定位的圆圈不显示掉
		myLocationStyle.strokeWidth(0.0f);
		
		aMap.setMyLocationStyle(myLocationStyle);
    		
    	// The camera goes to the last fix stored in the application object, at zoom 17; x is read
    	// as latitude and y as longitude, matching how onLocationChanged stores them.
    	aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(application.getMylocation_x(),
    			application.getMylocation_y()), 17));
    	
        //hide缩放按钮
        mUiSettings.setZoomControlsEnabled(false);
        // 绑定 Marker 被点击事件
    	aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
    	aMap.setOnMapClickListener(this);
    }
	/**
	 * This also runs right after onCreateView, so on first show both requests go out twice. Each
	 * response replaces the markers and overlays of the one before.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The map view has to follow the fragment lifecycle for each of onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onResume();
		// 请求服务器，获取围栏和成员信息
		getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferences.getUserId());
		// 请求服务器,获取基本信息
		getGroupAlarm(HttpURL.getGroupAlarm, groupId);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "AroundpeopleFragment onPause");
		mapView.onPause();// 这个必须写

		// deactivate destroys the location client and sets it to null, so the next activate builds
		// a new one.
		deactivate();// 停止定位
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		// 这个方法很重要,地图对象保存当前的地图状态
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "AroundpeopleFragment onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "AroundpeopleFragment onDestroyView");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "AroundpeopleFragment onDestroy");
		// The location client has usually been set to null by onPause already; the null check
		// covers that case.
		mapView.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
	}

	@Override
    public View getInfoContents(Marker marker) {
		// getInfoContents and getInfoWindow inflate the same layout and fill it through render, so
		// the window looks the same whichever one the map uses.
		infoContent = getActivity().getLayoutInflater().inflate(
				R.layout.custom_info, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		infoContent = getActivity().getLayoutInflater().inflate(
				R.layout.custom_info, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public void onMapLoaded() {
	}

	// 监听 info 被点击事件
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping an open window closes it together with the member panel.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			peoplelayLayout.setVisibility(View.GONE);
		}

	}

	// 监听 marker 被点击事件
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true tells the map that the tap is handled here, so the map does not apply its
		// own default handling.
		currentMarker = marker;
		marker.showInfoWindow();
		showInfo(marker);
		return true;
	}

	public void render(Marker marker, View view) {
		// The title is the member's PETNAME; the fence marker has none, so its window shows empty
		// text.
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.custom_name));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);

			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
	}

	// 显示地图信息
	private void showInfo(final Marker marker) {

		// The panel views are looked up on every tap, and new listeners are set each time so that
		// they capture the marker just tapped.
		peoplelayLayout = (RelativeLayout) view
				.findViewById(R.id.alarm_relativelayout_peopleinfo);
		RoundImageView imageView = (RoundImageView) view
				.findViewById(R.id.alarm_relativelayout__badge);
		TextView name = (TextView) view
				.findViewById(R.id.alarm_relativelayout__name);
		ImageView sex = (ImageView) view
				.findViewById(R.id.alarm_relativelayout__sex);
		TextView distance = (TextView) view
				.findViewById(R.id.alarm_relativelayout_distance);
		Button look = (Button) view.findViewById(R.id.alarm_button_look);
		daohang_test = (Button) view.findViewById(R.id.daohang);
		daohang_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDaoHang(arg0);
			}

		});
		look.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						OtherDataActivity.class);
				// The snippet holds the member's AGUID, which the profile screen receives as
				// userid.
				intent.putExtra("userid", marker.getSnippet());
				startActivity(intent);

			}
		});

		// userlist holds the members from the last getGroupdetails response and is empty until one
		// arrives. Markers are matched by snippet, which getGroupdetails sets to the member's
		// AGUID. If nothing matches, the panel stays as it was and jingdu and weidu keep the
		// previous member's values.
		for (int i = 0; i < userlist.size(); i++) {
			if (userlist.get(i).getAGUID().equals(marker.getSnippet())) {
				peoplelayLayout.setVisibility(View.VISIBLE);
				distance.setText(userlist.get(i).getDETAILED());
				// The image address is the server address with the member's USERFACE path
				// appended.
				Glide.with(getActivity())
						.load(HttpURL.IP + userlist.get(i).getUSERFACE())
						.into(imageView);
				name.setText(userlist.get(i).getPETNAME());
				weidu = Double.parseDouble(userlist.get(i).getZBX());
				jingdu = Double.parseDouble(userlist.get(i).getZBY());
			}
		}

	}
    public void show(String id,Double lat,Double lon){
    	Log.i("info", id);
    	// This adds a new marker from the stored option instead of reusing the one drawn from the
    	// response; the next response takes it off with the others. It then opens that marker's
    	// panel and zooms to 20 on the caller's coordinates.
    	for(int i = 0;i < markerOptions.size();i++){
    		// If no stored option has this id, nothing happens. This is the case, for example,
    		// after a failed location fix has cleared the list.
    		if(markerOptions.get(i).getSnippet().equals(id)){
    			
    			currentMarker = aMap.addMarker(markerOptions.get(i));
    			memberMarkers.add(currentMarker);
    			
    			onMarkerClick(currentMarker);
    			// The camera uses the caller's coordinates, not the marker's own position.
    			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon),20));
    		}
    	}
	}
	
	/**
	 * 显示导航dialog
	 * @param arg0
	 */
	private void showDaoHang(View arg0) {
		// A new dialog and layout are built on each tap, and the fields keep only the latest ones,
		// which the cancel case dismisses.
		dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle); 
			//填充对话框的布局
			inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_buju, null);
			//初始化控件
			gaode_btn = (TextView)inflate.findViewById(R.id.gaode);
			baidu_btn = (TextView)inflate.findViewById(R.id.baidu);
			cancel_btn = (TextView)inflate.findViewById(R.id.cancel);
			//设置监听
			gaode_btn.setOnClickListener(this);
			baidu_btn.setOnClickListener(this);
			cancel_btn.setOnClickListener(this);
			//将布局设置给Dialog
			dialog.setContentView(inflate); 
			//获取当前Activity所在的窗体 
			Window dialogWindow = dialog.getWindow();
			//设置Dialog从窗体底部弹出
			dialogWindow.setGravity(Gravity.BOTTOM); 
			//获得窗体的属性
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// With bottom gravity, y moves the dialog 20 pixels up from the bottom edge.
			lp.y = 20; 
			//将属性设置给窗体
			dialogWindow.setAttributes(lp);
			//显示对话框
			dialog.show(); 
	}

	/**
	 * 判断已安装的应用中是否存在参数包名的应用
	 * @param context
	 * @param packageName
	 * @return
	 */
	private boolean isAvilible(Context context, String packageName){
		// Gathers the name of every installed package and checks whether the given name is among
		// them; when the package list is null the result is false.
		final PackageManager packageManager = context.getPackageManager();//获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
		//从pinfo中将包名字逐一取出，压入pName list中
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
	
	
	@Override
	public void onMapClick(LatLng arg0) {
		// currentMarker and peoplelayLayout are set in the same tap, so when currentMarker is
		// non-null the panel has been bound.
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();
			peoplelayLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is stored on every call, but a client is built only when none exists; the
		// refresh button restarts the existing client instead.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity()
					.getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mLocationOption.setOnceLocation(true);
			// With once-location set, each start delivers a single fix, and the refresh button
			// starts another.
			mlocationClient.setLocationOption(mLocationOption);
			// 启动定位
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes that arrive after deactivate are dropped, because mListener is null by then.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null&& amapLocation.getErrorCode() == 0) {
				
				// Passing the fix to the map lets it draw the custom location dot.
				mListener.onLocationChanged(amapLocation);
				
				// Latitude is stored as x and longitude as y, the order in which setUpMap reads
				// them back.
				application.setMylocation_x(amapLocation.getLatitude());
				application.setMylocation_y(amapLocation.getLongitude());
				// 请求服务器，获取围栏和成员信息
				getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferences.getUserId());
			} else {
				// 清空围栏点
				markerOptions.clear();
				// The markers already drawn stay on the map, but show() finds no member until the
				// next reply refills the list.
				Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo());
			}
		}
	}

	/**
	 * Taken from the last group object of the last getGroupdetails reply and forwarded to
	 * GroupAlarmActivity; they are null until a reply arrives.
	 */
	private String startTimeStr;
	private String endTimeStr;
	private String distanceStr;
	private String xStr;
	private String yStr;

	/**
	 * 获取组员状态和围栏数据
	 * 
	 * @param url
	 * @param hxid
	 * @param userid
	 */
	private void getGroupdetails(String url, String hxid, String userid) {
		// Posts type groupdetail with the group id and the stored user id.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupdetail");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		// Waits at most 10000 ms, that is 10 seconds.
		http.configTimeout(10000);
		Log.i("info", hxid + "    " + userid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// getResources needs an attached fragment, so the toast is skipped once the
				// fragment has left its activity.
				if (isAdded()) {
					ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_fail));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A reply that comes after the screen is left has nothing left to draw on.
				if (!isAdded()) {
					return;
				}
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// realuts is read as text first so the "9" case can be checked. Any other
					// value has to be a JSON array; otherwise getJSONArray throws, the exception
					// is caught below, and the previous markers stay on the map.
					String realuts = jsonObj.getString("realuts");
					Log.e("info", "团报警是否开起" + realuts);
					if (!"9".equals(realuts)) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts"); // 实际返回的内容
						// The members drawn from an earlier reply are taken off first, so each one
						// is drawn once, where this reply puts them.
						for (Marker memberMarker : memberMarkers) {
							memberMarker.remove();
						}
						memberMarkers.clear();
						markerOptions.clear();
						// Each array element is one group object. The texts and the string fields
						// are overwritten for each element, so when there are several, the last
						// one wins.
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(
									realutsArray.get(i).toString());
							GroupDetailBean groupDetailBean = new GroupDetailBean();
							groupDetailBean.setOPENSTATE(userJsonObject
									.getString("OPENSTATE"));// 围栏状态
							groupDetailBean.setALARMSTARTTIME(userJsonObject
											.getString("ALARMSTARTTIME"));// 围栏开启开始时间
							groupDetailBean.setALARMENDTIME(userJsonObject
									.getString("ALARMENDTIME"));// 围栏开启结束时间
							groupDetailBean.setCENTERX(userJsonObject// 围栏中心点经度
									.getString("CENTERX"));
							groupDetailBean.setCENTERY(userJsonObject// 围栏中心点纬度
									.getString("CENTERY"));
							groupDetailBean
									.setDISTANCE(userJsonObject// 围栏半径（单位米）
											.getString("DISTANCE"));
							groupDetailBean.setHXGUID(userJsonObject// 环信群id
									.getString("HXGUID"));
							JSONArray jsonArray2 = userJsonObject
									.getJSONArray("GroupUserList"); // 群成员列表
							startTimeStr = userJsonObject
									.getString("ALARMSTARTTIME");// 开始时间
							endTimeStr = userJsonObject
									.getString("ALARMENDTIME");// 结束时间
							distanceStr = userJsonObject.getString("DISTANCE");// 距离
							xStr = userJsonObject.getString("CENTERX");// 围栏中心店经度
							yStr = userJsonObject.getString("CENTERY");// 围栏中心店纬度
							// For example, ALARMSTARTTIME "08:00" and ALARMENDTIME "18:00" show as
							// "08:00至18:00", and DISTANCE "500" shows as "500米".
							time.setText(startTimeStr + "至" + endTimeStr);
							distance.setText(distanceStr + "米");
							// Replaced for each group object, so showInfo sees only the members of
							// the last object.
							userlist = new ArrayList<GroupDetailBean.GroupUserListBean>();
							// Only the group owner or the ftzId user reaches this block; for
							// anyone else, the switch and settings button keep the visibility the
							// layout gives them.
							if (MySharedPreferences.getUserId()
									.equals(EMClient
											.getInstance()
											.groupManager()
											.getGroup(
													groupId)
											.getOwner())
									|| MySharedPreferences.getUserId()
											.equals(ftzId)) {
								Log.e("Alarmfragment", "userJsonObject.getString(OPENSTATE)= " + userJsonObject.getString("OPENSTATE"));
								// The switch listener is off while the response sets the switch,
								// so only the user's own change sends a state request or opens
								// the confirm dialog.
								state.setOnCheckedChangeListener(null);
								// OPENSTATE "1" checks and shows the switch, and "0" unchecks and
								// shows it. "2" shows the shixiao text and leaves the switch as it
								// is; any other value changes nothing here.
								if (userJsonObject.getString("OPENSTATE").equals(
										"1")) {
									state.setChecked(true);// 选中
									state.setVisibility(View.VISIBLE);
								} else if(userJsonObject.getString("OPENSTATE").equals(
										"0")){
									state.setChecked(false);// 不选中
									state.setVisibility(View.VISIBLE);
								}else if(userJsonObject.getString("OPENSTATE").equals(
										"2")){
																	
									shixiao.setVisibility(View.VISIBLE);
								}
								state.setOnCheckedChangeListener(stateListener);
								
								replace.setVisibility(View.VISIBLE);
							}
							for (int j = 0; j < jsonArray2.length(); j++) {
								GroupDetailBean.GroupUserListBean groupUserListBean = new GroupDetailBean.GroupUserListBean();
								JSONObject attendObject = new JSONObject(
										jsonArray2.get(j).toString());
								groupUserListBean.setAGUID(attendObject
										.getString("AGUID"));
								groupUserListBean.setPETNAME(attendObject
										.getString("PETNAME"));
								groupUserListBean.setUSERFACE(attendObject
										.getString("USERFACE"));
								groupUserListBean.setSEX(attendObject
										.getString("SEX"));
								groupUserListBean.setISFRIEND(attendObject
										.getString("ISFRIEND"));
								groupUserListBean.setISOPEN(attendObject
										.getString("ISOPEN"));
								groupUserListBean.setIDENTITY(attendObject
										.getString("IDENTITY"));

								groupUserListBean.setZBX(attendObject
										.getString("ZBX"));
								groupUserListBean.setZBY(attendObject
										.getString("ZBY"));
								groupUserListBean.setALARMSTATE(attendObject
										.getString("ALARMSTATE"));
								groupUserListBean.setDETAILED(attendObject
										.getString("DETAILED"));
								groupUserListBean.setDIS(attendObject
										.getString("DIS"));
								userlist.add(groupUserListBean);
								// With isPostion "0", markers are drawn only when the stored user
								// is the ftzId user or the current chat user owns the group. In
								// both branches a member needs ISOPEN "1".
								if ("0".equals(isPostion)) {
									if ((MySharedPreferences.getUserId().equals(ftzId) || EMClient.getInstance().getCurrentUser().equals(group.getOwner()))&& attendObject.getString("ISOPEN").equals("1")) {

										MarkerOptions markerOption = new MarkerOptions();
										Log.i("alarmfragment", attendObject
												.getString("ZBX")+"    "+attendObject.getString("ZBY") + "==============================================================");
										// 避免经度没有值的情况
										if (!attendObject.getString("ZBX").equals("null")&&!attendObject.getString("ZBY").equals("null")) {
											// If ZBX or ZBY is the text "null", no position is
											// set, but the marker is still added. ZBY is taken as
											// latitude and ZBX as longitude.
											markerOption.position(new LatLng(Double.parseDouble(attendObject.getString("ZBY")),Double.parseDouble(attendObject.getString("ZBX"))));
										}

										markerOption.title(attendObject.getString("PETNAME"));
										// The AGUID snippet links the marker to userlist in
										// showInfo, to show(), and to the profile screen.
										markerOption.snippet(attendObject.getString("AGUID"));

										markerOption.draggable(false);

										// getString throws rather than returning null, so every
										// member marker gets the mapicon image.
										if (attendObject.getString("SEX") != null) {

											markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.mapicon)));
										}
										markerOption.setFlat(true);

										// markerOptions keeps every option drawn so that show()
										// can find a member by AGUID. Each response starts it
										// again, and a failed location fix clears it.
										markerOptions.add(markerOption);
										memberMarkers.add(aMap.addMarker(markerOption));
									}
								} else {
									if (attendObject.getString("ISOPEN").equals( "1")) {
										MarkerOptions markerOption = new MarkerOptions();
										Log.i("alarmfragment", attendObject
												.getString("ZBX")+"    "+attendObject.getString("ZBY") + "==============================================================");
										// 避免经度没有值的情况
										if (!attendObject.getString("ZBX")
												.equals("null")&&!attendObject.getString("ZBY").equals("null")) {
											markerOption.position(new LatLng(Double.parseDouble(attendObject.getString("ZBY")),Double.parseDouble(attendObject.getString("ZBX"))));
										}

										markerOption.title(attendObject.getString("PETNAME"));
										markerOption.snippet(attendObject.getString("AGUID"));

										markerOption.draggable(false);

										if (attendObject.getString("SEX") != null) 
											
										markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.mapicon)));

										markerOption.setFlat(true);

										markerOptions.add(markerOption);
										memberMarkers.add(aMap.addMarker(markerOption));
									}
								}
								
							}
							groupDetailBean.setGroupUserList(userlist);
							groupDetaillist.add(groupDetailBean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 获取安全围栏信息
	 * 
	 * @param url
	 * @param hxid
	 */
	private void getGroupAlarm(String url, String hxid) {
		// Posts type policetime with the group id.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "policetime");
		params.addQueryStringParameter("hxid", hxid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A reply that comes after the screen is left has nothing left to draw on.
				if (!isAdded()) {
					return;
				}
				Log.e(TAG, "reply:123 " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// When realuts is "9" or "1", the fence already drawn is left as it is; any
					// other value is parsed as the text of a JSON object.
					if (!"9".equals(realuts) && !"1".equals(realuts)) {
						// 有圈子
						JSONObject realutsJsonObj = new JSONObject(realuts);
						// CENTERY is the latitude and CENTERX the longitude; DISTANCE is the
						// circle radius in metres, so 300 draws a circle 300 m across from its
						// centre.
						double Lat = realutsJsonObj.getDouble("CENTERY");

						double Lng = realutsJsonObj.getDouble("CENTERX");
						LatLng latLng = new LatLng(Lat, Lng);
						double distance = realutsJsonObj.getDouble("DISTANCE");
						
						MarkerOptions markerOption = new MarkerOptions();
						
						 markerOption.position(latLng);
						// The fence marker has no title or snippet, so tapping it opens an empty
						// window and finds no member for the panel.
						markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.alarm)));
						
						CircleOptions circleOptions = new CircleOptions();
						circleOptions.center(latLng);
						circleOptions.radius(distance);
						circleOptions.fillColor(getResources().getColor(R.color.mylocation_distance));
						circleOptions.strokeColor(getResources().getColor(R.color.mylocation_weihzi));
						
						// The fence drawn from an earlier reply is taken off first, so one marker
						// and one circle show it.
						if (fenceMarker != null) {
							fenceMarker.remove();
							fenceCircle.remove();
						}
						fenceMarker = aMap.addMarker(markerOption);
						fenceCircle = aMap.addCircle(circleOptions);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (isAdded()) {
					ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_fail));
				}
			}
		});

	}

	// 启动或关闭群围栏
	private void stateGroupAlarm(String url, String groupId, String state) {
		// Posts type launched with the group id and isopen, which is "1" or "0" as chosen through
		// the switch.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "launched");
		params.addQueryStringParameter("hxid", groupId);
		params.addQueryStringParameter("isopen", state);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply is only parsed and touches no views, so it needs no isAdded check,
				// unlike the failure path.
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if ("2".equals(realuts)) {
					} else if ("0".equals(realuts)) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (isAdded()) {
					ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_fail));
				}
			}
		});

	}

}
