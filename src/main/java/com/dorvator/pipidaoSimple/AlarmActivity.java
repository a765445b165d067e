/*
 * Shows a group's members in a side drawer beside an AlarmFrgment map fragment, and lets the user
 * show a member on the map or switch that member's alarm. onCreate reads the groupId, ftzId and
 * isPostion extras and hands the same bundle to the fragment. It then sends the group-detail
 * request, adds the fragment and wires the views. The request callback fills the shared userlist
 * and binds it to the drawer's adapter. Tapping a row and the adapter's click callback both index
 * into userlist by position, so they can only act on members loaded by that response.
 */
package com.dorvator.pipidaoSimple;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.adapter.GrouppeopleAdapter;
import com.dorvator.pipidaoSimple.bean.GroupDetailBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.fragment.AlarmFrgment;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,GrouppeopleAdapter.Callback{
	private Button back,morelayout;
	private TextView title;
	/**
	 * Gets one bean per element of the realuts array; it is only appended to in this class.
	 */
	private List<GroupDetailBean> groupDetaillist = new ArrayList<GroupDetailBean>();
	/**
	 * Replaced by a new list for each group entry in the response, so after parsing it holds only
	 * the last entry's members; adapter rows and click positions refer to this list.
	 */
	private List<GroupDetailBean.GroupUserListBean> userlist;
	private GrouppeopleAdapter grouppeopleAdapter;
	private static AlarmActivity instance;
	private ListView list;
	/**
	 * Created when the field is set up so that onCreate can give it arguments before adding it.
	 */
	private AlarmFrgment alarmFrgment = new AlarmFrgment();
	private DrawerLayout drawerLayout;
	private String groupId;
	private String ftzId ;
	/**
	 * Compared with "0" while parsing to decide whether members' DETAILED text is replaced.
	 */
	private String isPostion;
	private String TAG = "AlarmActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		Bundle bundle = getIntent().getExtras();
		groupId = bundle.getString("groupId");
		ftzId = bundle.getString("ftzId");
		Log.i("ftzId", "ftzId = AlarmActivity "+ftzId);
		isPostion = bundle.getString("isPostion");
		// Arguments must be set before the fragment is added below, because a Fragment rejects
		// setArguments once it is attached.
		alarmFrgment.setArguments(bundle);
		// The request runs asynchronously, and its callback uses list, which initview assigns
		// later in this same method.
		getGroupdetails(HttpURL.getGroupdetails, groupId, MySharedPreferences.getUserId());
		getFragmentManager().beginTransaction().add(R.id.alarm_container, alarmFrgment).commit();
		initview();
	}
	private void initview() {
		back =(Button) findViewById(R.id.alarm_btn_back);
		morelayout = (Button) findViewById(R.id.alarm_morelayout);
		list = (ListView) findViewById(R.id.alarm_left_drawer);
		drawerLayout=(DrawerLayout) findViewById(R.id.alarm_drawer_layout);
		title = (TextView) findViewById(R.id.alarm_top_title);
		title.setText("电子围栏");
		Log.e(TAG+"81", "title= " + title);
		back.setOnClickListener(this);
		morelayout.setOnClickListener(this);
		list.setOnItemClickListener(this);
		//抽屉关闭时重新显示更多按钮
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
				morelayout.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_btn_back:
			finish();
			break;
		case R.id.alarm_morelayout:
			// The drawer's content view is the ListView itself; the more button stays hidden until
			// onDrawerClosed shows it again.
			drawerLayout.openDrawer(list);
			morelayout.setVisibility(View.INVISIBLE);
			break;

		default:

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String p = userlist.get(position).getAGUID();
		if (userlist.get(position).getISOPEN().equals("1")){
			// Missing coordinates arrive as the literal text "null", so they are compared as
			// strings. If either is "null", nothing happens: no toast, and the drawer stays open.
			boolean b1 = !(userlist.get(position).getZBX().equals("null"));
			boolean b2 = !(userlist.get(position).getZBY().equals("null"));
			if (b1&b2){
				// ZBX is used as latitude and ZBY as longitude, and show takes longitude first;
				// e.g. ZBX "39.9", ZBY "116.4" gives show(p, 116.4, 39.9).
				Double lat = Double.valueOf(userlist.get(position).getZBX());
				Double lon = Double.valueOf(userlist.get(position).getZBY());
				alarmFrgment.show(p, lon, lat);
				drawerLayout.closeDrawer(list);
			}
		}else {

			ToastUtil.showshort(this, "用户关闭了位置共享");
		}
	}
	/**
	 * 获取群详情
	 * @param serviceurl
	 */
	private void getGroupdetails(String serviceurl,String hxid,String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupdetail");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		// Timeout in milliseconds, i.e. 10 seconds.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, serviceurl, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException exception, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// Looked up in the chat SDK's local group manager; its owner is used in the
				// position-visibility check below.
				EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
				try {
					JSONObject jsonObj = new JSONObject(json);
					// A "9" here is an error code. Any other value is read again as an array, and
					// a non-array value makes getJSONArray throw, which the catch below logs.
					String realuts = jsonObj.getString("realuts");
					Log.i("info", realuts);
					if (! "9".equals(realuts)) {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i =0;i<realutsArray.length();i++){
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							GroupDetailBean groupDetailBean = new GroupDetailBean();
							groupDetailBean.setOPENSTATE(userJsonObject.getString("OPENSTATE"));
							groupDetailBean.setALARMSTARTTIME(userJsonObject.getString("ALARMSTARTTIME"));
							groupDetailBean.setALARMENDTIME(userJsonObject.getString("ALARMENDTIME"));
							groupDetailBean.setCENTERX(userJsonObject.getString("CENTERX"));
							groupDetailBean.setCENTERY(userJsonObject.getString("CENTERY"));
							groupDetailBean.setDISTANCE(userJsonObject.getString("DISTANCE"));
							groupDetailBean.setHXGUID(userJsonObject.getString("HXGUID"));
							JSONArray jsonArray2 = userJsonObject.getJSONArray("GroupUserList");
							userlist = new ArrayList<GroupDetailBean.GroupUserListBean>();
							for (int j = 0;j<jsonArray2.length();j++){
								GroupDetailBean.GroupUserListBean  groupUserListBean = new GroupDetailBean.GroupUserListBean();
								JSONObject attendObject = new JSONObject(jsonArray2.get(j).toString());
								groupUserListBean.setAGUID(attendObject.getString("AGUID"));
								groupUserListBean.setPETNAME(attendObject.getString("PETNAME"));
								groupUserListBean.setUSERFACE(attendObject.getString("USERFACE"));
								groupUserListBean.setSEX(attendObject.getString("SEX"));
								groupUserListBean.setISFRIEND(attendObject.getString("ISFRIEND"));
								groupUserListBean.setISOPEN(attendObject.getString("ISOPEN"));
								groupUserListBean.setIDENTITY(attendObject.getString("IDENTITY"));
								groupUserListBean.setZBX(attendObject.getString("ZBX"));
								groupUserListBean.setZBY(attendObject.getString("ZBY"));
								groupUserListBean.setALARMSTATE(attendObject.getString("ALARMSTATE"));
								// With isPostion "0", a viewer who is neither ftzId nor the group
								// owner sees fixed text instead of DETAILED; e.g. isPostion "0",
								// not ftzId, not owner gives the replacement text. Any other
								// isPostion always shows DETAILED.
								if (("0").equals(isPostion)){
									if (!MySharedPreferences.getUserId().equals(ftzId)&&!(EMClient.getInstance().getCurrentUser()).equals(group.getOwner())){
										groupUserListBean.setDETAILED("团主禁止查看成员位置");
									}else {
										groupUserListBean.setDETAILED(attendObject.getString("DETAILED"));
									}
								}else {
									groupUserListBean.setDETAILED(attendObject.getString("DETAILED"));
								}
								groupUserListBean.setDIS(attendObject.getString("DIS"));
								userlist.add(groupUserListBean);
								Log.i("info",userlist.get(j).getDIS()+"-=--------");
							}
							groupDetailBean.setGroupUserList(userlist);
							groupDetaillist.add(groupDetailBean);
						}
						// Built once after all entries are parsed, with this activity as its
						// Callback so row buttons reach click().
						grouppeopleAdapter = new GrouppeopleAdapter(userlist, AlarmActivity.this, groupId,AlarmActivity.this);
						list.setAdapter(grouppeopleAdapter);
						grouppeopleAdapter.updateListView(userlist);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void click(View v, String state, int position) {
		setState(HttpURL.setstate, groupId , userlist.get(position).getAGUID(),state);
	}
	/**
	 *电子围栏报警开关
	 * @param	aguid	，用户ID
	 */
	private void setState(String serviceurl, String hxid ,String aguid, String state) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "isopenalarm");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", aguid);
		params.addQueryStringParameter("isopen", state);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, serviceurl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// "2" shows the member-alarm-closed toast, "9" the exception toast, and any
					// other value the failure toast.
					if ("2".equals(realuts)) {
						ToastUtil.showlong(AlarmActivity.this, "成员报警已关闭");
					} else if ("9".equals(realuts)) {
						ToastUtil.showlong(AlarmActivity.this, "异常");
					} else {
						ToastUtil.showlong(AlarmActivity.this, "失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
