/*
 * Shows a group screen that hosts a GroupListFragment, which receives the same intent extras, plus
 * a right-hand drawer listing the group's members fetched from the server. The members live in the
 * static list_peoples. getGroupAllUsers fills it on every resume and every time the drawer is
 * opened, then hands it to ChatuserAdapter. Tapping a member who shares their location either
 * opens OtherDataActivity or asks the fragment to show that member, depending on isPostion, the
 * group owner and ftzId. Every member except the current user is also saved as an EaseUser through
 * DemoHelper, with nickname and avatar.
 */
package com.dorvator.pipidaoSimple.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.PiPiDaoApplication;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.around.OtherDataActivity;
import com.dorvator.pipidaoSimple.bean.AroundPeopleBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.fragment.GroupListFragment;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.hx.adapter.ChatuserAdapter;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "GroupListActivity";
	private DrawerLayout drawerLayout;
	private ListView rightView;
	private ChatuserAdapter chatuserAdapter;
	private String groupId;
	/**
	 * Static, yet initView assigns a new ArrayList on every onCreate, so each new instance
	 * replaces the list the previous one used.
	 */
	private static List<AroundPeopleBean> list_peoples;
	private Button morelayout;
	public static GroupListActivity activityInstance;
	private String isPostion;
	private PiPiDaoApplication application;

	private Button btn_back, btn_chat, btn_alarm;
	private TextView tv_title, tv_numpeople;

	private ImageView jingbao;
	private CheckBox kaiguan;
	private MapView mapView;
	private AMap aMap;
	private View infoContent;
	private UiSettings mUiSettings;
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
	private Intent intent;

	private MyProcessDialog myProcessDialog;
	private boolean isloaction = true;
	/**
	 * Defaults to "" so the ftzId.equals checks in the click handler and in getGroupAllUsers never
	 * run on null when the extra is absent.
	 */
	private String ftzId="";
	private EMGroup group;
	private Marker currentMarker;
	// 监听类
	private LocationSource.OnLocationChangedListener mListener;

	// 声明AMapLocationClient类对象
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	
	private AMapLocation aMapLocation;
	private ListView listView;

	private boolean is_firstloading = true;

	private boolean isleader = false;
	private ImageButton shuaxin;

	private GroupListFragment groupListFragment=new GroupListFragment();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		Bundle bundle = getIntent().getExtras();
		groupId = bundle.getString("groupId");
		String ftz=bundle.getString("ftzId");
		if(ftz!=null){
			ftzId=ftz;
		}
		Log.i("ftzId", "传入GroupListActivity  ftzId= " + ftzId);
		// Local group lookup; its owner is read later, but only when isPostion is "0".
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		isPostion = bundle.getString("isPostion");
		Log.i("isPostion", "在GroupListActivity测试的isPosition的值为" + isPostion);
		// The arguments must be set before the add transaction commits, so the fragment sees
		// groupId, ftzId and isPostion.
		groupListFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.group_container, groupListFragment) .commit();
		// initView must run before the adapter is built on the next line, because it creates
		// list_peoples; otherwise the adapter would get the previous static list or null.
		initView();

		chatuserAdapter = new ChatuserAdapter(this, list_peoples);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Restores the button hidden in onClick when the drawer was opened.
				morelayout.setVisibility(View.VISIBLE);
			}

		});

		rightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list_peoples directly; this holds because updateListView is
				// given this same list.
				String useridString = list_peoples.get(position).getStr_id();
				// Only "1" counts as sharing; any other value shows a toast saying the user turned
				// off location sharing.
				if (list_peoples.get(position).getIsopen().equals("1")) {

					// Members whose coordinate text is the literal "null" are ignored and the
					// drawer stays open; both sides are evaluated because of the non-short-circuit
					// &.
					if (!(list_peoples.get(position).getLat().equals("null")) & !(list_peoples.get(position).getLon().equals("null"))) {
						Double lat = Double.valueOf(list_peoples.get(position).getLat());
						Double lon = Double.valueOf(list_peoples.get(position).getLon());
						Log.i("info", useridString + "                " + lat + "   " + lon + "=============");

						// With isPostion "0", only the group owner or the user whose id equals
						// ftzId may locate members. Anyone else tapping a member gets that
						// member's profile screen instead of the fragment's map view.
						if ("0".equals(isPostion)) {
							Log.i("ftzId", "ftzId GroupListActivity rightView= " + ftzId);
							if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner()) && !ftzId.equals(MySharedPreferences.getUserId())) {
								Intent intent = new Intent(GroupListActivity.this, OtherDataActivity.class);
								intent.putExtra("userid", list_peoples.get(position).getStr_id());
								startActivity(intent);
							} else {
								groupListFragment.showpeopleinfow(useridString, lat, lon);
							}
						} else {
							groupListFragment.showpeopleinfow(useridString, lat, lon);
						}



						// The drawer closes only after one of the actions above, i.e. only when
						// coordinates were present.
						drawerLayout.closeDrawer(rightView);

					}
				}else {
					ToastUtil.showshort(GroupListActivity.this,"用户关闭了位置共享");
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume so the member list and its location rules stay current.
		getGroupAllUsers(HttpURL.getGroupAllUser, groupId, MySharedPreferences.getUserId());

	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.grouplist_btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.grouplist_top_title);
		morelayout = (Button) findViewById(R.id.chat_morelayout);
		drawerLayout = (DrawerLayout) findViewById(R.id.group_drawer_layout);
		rightView = (ListView) findViewById(R.id.group_left_drawer);
		morelayout.setOnClickListener(this);

		list_peoples = new ArrayList<AroundPeopleBean>();

	}




	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.grouplist_btn_back:
			Log.e(TAG, "grouplist_btn_back");
			finish();
			break;
		case R.id.chat_morelayout:
			// The adapter is emptied first; the request is asynchronous, so the drawer opens blank
			// and fills when onSuccess calls updateListView.
			chatuserAdapter.clear();
			drawerLayout.openDrawer(rightView);

			getGroupAllUsers(HttpURL.getGroupAllUser, groupId, MySharedPreferences.getUserId());
			rightView.setAdapter(chatuserAdapter);
			// Hidden while the drawer is open; onDrawerClosed shows it again.
			morelayout.setVisibility(View.INVISIBLE);

			break;
		default:
			break;
		}
	}

	/**
	 * 根据群hxid获取群组下的所有成员信息
	 *
	 * @param url
	 * @param hxid        群的环信ID
	 * @param useid      当前用户的ID
	 */
	private void getGroupAllUsers(String url, String hxid, String useid) {
		// The values go in the query string even though the request is sent as POST.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", useid);
		Log.i("info", hxid + "         " + useid);

		HttpUtils http = new HttpUtils();
		// 10000 ms, i.e. a 10-second timeout.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// "realuts" is first read as text; "9" means no member array and leaves the
					// current list untouched.
					String realuts = jsonObj.getString("realuts");
					if (!"9".equals(realuts)) {

						// The list is cleared before parsing. A JSONException, for example a
						// non-array "realuts" or a missing key, leaves it empty or partly filled,
						// and the adapter is not updated.
						list_peoples.clear();
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {

							// Each array element is re-parsed from its string form into its own
							// JSONObject.
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							AroundPeopleBean peoplebean = new AroundPeopleBean();

							String id = userJsonObject.getString("AGUID");
							String face = userJsonObject.getString("USERFACE");

							String petname = userJsonObject.getString("PETNAME");

							peoplebean.setStr_id(id);
							peoplebean.setStr_HeadImagePath(face);
							peoplebean.setStr_name(petname);
							peoplebean.setSex(userJsonObject.getString("SEX"));
							peoplebean.setDistance(userJsonObject.getString("DETAILED"));
							// This overrides the distance set just above. For example, with
							// isPostion "0", a viewer who is neither owner nor ftzId sees a notice
							// that the group leader forbids viewing member locations instead of
							// the distance.
							if ("0".equals(isPostion)) {
								Log.i("ftzId", "ftzId GroupListActivity getGroupAllUsers= " + ftzId);
								if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner()) && !ftzId.equals(MySharedPreferences.getUserId())) {
									peoplebean.setDistance("团主禁止查看成员位置");
								} else {
									peoplebean.setDistance(userJsonObject.getString("DETAILED"));
								}
							} else {
								peoplebean.setDistance(userJsonObject.getString("DETAILED"));
							}
							// ZBY is stored as latitude and ZBX as longitude; the click handler
							// parses these strings with Double.valueOf.
							peoplebean.setLat(userJsonObject.getString("ZBY"));
							String zbx = userJsonObject.getString("ZBX");
							String zby = userJsonObject.getString("ZBY");
							Log.i("GroupListActivity295", "zbx= " + zbx + " zby= " + zby);
							peoplebean.setLon(userJsonObject.getString("ZBX"));
							peoplebean.setIsopen(userJsonObject.getString("ISOPEN"));
							list_peoples.add(peoplebean);

							//转为环信的对象
							if (!id.equals(MySharedPreferences.getUserId())) {
								EaseUser easeUser = new EaseUser(id);
								easeUser.setNick(petname);
								// The server sends a relative face path, so it is prefixed with
								// HttpURL.IP.
								easeUser.setAvatar(HttpURL.IP + face);
								// 保存用户info
								DemoHelper.getInstance().saveOther(easeUser);
							}
						}
						// The adapter is refreshed once, after the whole array has been read.
						chatuserAdapter.updateListView(list_peoples);

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure is only logged; list_peoples keeps whatever it held before.
				Log.e(TAG, "onFailure");
			}
		});
	}

}
