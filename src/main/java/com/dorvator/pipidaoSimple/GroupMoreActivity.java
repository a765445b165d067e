/*
 * Shows a full-height panel on the right edge of the screen with four group actions: location
 * list, group details, gathering and fence. Touching outside the panel closes it. onCreate reads
 * the group id, ifChat and ftzId extras. It then asks the server for the location switch, and
 * stores the answer in isPostion, which the location and fence screens receive later. The
 * gathering and fence buttons each post a request and branch on the reply's "realuts" field, which
 * holds either a status code string or an array of records. A user gets the organiser prompts when
 * their id equals the group owner in the local Hyphenate group or equals ftzId. Most branches
 * either open another screen and finish this one, or show a dialog whose buttons finish it.
 */
package com.dorvator.pipidaoSimple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.bean.GroupDetailBean;
import com.dorvator.pipidaoSimple.bean.GroupUserBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.groupchat.GroupAlarmActivity;
import com.dorvator.pipidaoSimple.groupchat.GroupListActivity;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.hx.ui.GroupDetailsActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request builds its own HttpUtils with a 10-second timeout and handles the reply in an
 * anonymous callback that reads fields of this activity.
 */
public class GroupMoreActivity extends Activity implements View.OnClickListener{
	private LinearLayout group_more,groupmoreactivity;
	private Button weilan,loaction,clump,xiangqing;
	/**
	 * groupId comes from the "id" extra and is sent as hxid in every request. isPostion stays null
	 * until the reply to isPostionOpen sets it, so a location or fence tap made before that reply
	 * forwards null.
	 */
	private String groupId,ifChat,isPostion;
	private MyProcessDialog myProcessDialog;
	/**
	 * onCreate overwrites this default with the extra, which is null when the intent lacks it. In
	 * that case equals(ftzId) is false, and only the group owner counts as an organiser.
	 */
	private String ftzId="";
	/**
	 * Filled by getGroupAllUser and emptied by each successful reply in isPostionOpen.
	 */
	private List<GroupUserBean> list = new ArrayList<GroupUserBean>();
	/**
	 * Each parsed fence record is appended here. The records are read only through this list.
	 */
	private List<GroupDetailBean> groupDetaillist = new ArrayList<GroupDetailBean>();
	/**
	 * Replaced by a fresh list for each fence record, so each GroupDetailBean keeps its own member
	 * list.
	 */
	private List<GroupDetailBean.GroupUserListBean> userlist;
	private String TAG = "GroupMoreActivity";
	public static GroupMoreActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A tap outside the window finishes the activity, so the panel behaves like a dialog.
		setFinishOnTouchOutside(true); 
		setContentView(R.layout.activity_group_more);
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值  
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);     //设置生效 
		getWindow().setGravity(Gravity.RIGHT);//居右
		
		// The group id is passed under the key "id". It is forwarded to later screens under
		// "groupId".
		groupId = getIntent().getStringExtra("id");
		ifChat=getIntent().getStringExtra("ifChat");
		ftzId=getIntent().getStringExtra("ftzId");
		Log.i("ftzId", "GroupMoreActivity中 "+" ftzId= "+ftzId);

		// Only submitCustomAlarm shows and dismisses this progress dialog.
		myProcessDialog = new MyProcessDialog(this,
				getResources().getString(R.string.progressdialog));
		// The views are wired before the location request starts. The request runs in the
		// background, so the panel is usable at once.
		initview();
		//获取定位开关状态 isPostion
		isPostionOpen(HttpURL.getLoaction,groupId);
	}

	private void initview() {

		// group_more is looked up but gets no listener. Only the root layout and the four buttons
		// react to taps.
		group_more=(LinearLayout) this.findViewById(R.id.group_more_linear);
		 loaction=(Button) this.findViewById(R.id.group_loaction);
		 xiangqing=(Button) this.findViewById(R.id.group_xiangqing);
		 clump=(Button) this.findViewById(R.id.group_clump);
		 weilan=(Button) this.findViewById(R.id.group_weilan);
		 groupmoreactivity=(LinearLayout) this.findViewById(R.id.groupmoreactivity);
		 
		 // A tap on the root layout outside the buttons closes the panel.
		 groupmoreactivity.setOnClickListener(this);
		 loaction.setOnClickListener(this);
		 xiangqing.setOnClickListener(this);
		 clump.setOnClickListener(this);
		 weilan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupmoreactivity:
			finish();
			break;
		case R.id.group_loaction:  //定位
			// Location opens at once with whatever isPostion holds now. finish() removes the
			// panel, so Back does not return to it.
			Intent intent = new Intent(this,GroupListActivity.class);
			intent.putExtra("ftzId", ftzId);
			intent.putExtra("groupId", groupId);
			intent.putExtra("isPostion", isPostion);
			Log.i("isPostion", "即将传入GroupListActivity中的值为"+isPostion);
			startActivity(intent);
			this.finish();
			break;
		case R.id.group_xiangqing://详情
			Intent intent2 = new Intent(this,GroupDetailsActivity.class);
			intent2.putExtra("groupId", groupId);
			intent2.putExtra("ifChat", ifChat);
			startActivity(intent2);
			this.finish();
			break;
		case R.id.group_clump://集合
			// The gathering action does not finish here. The reply decides whether to open a
			// screen, show a dialog or leave the panel open after a toast.
			ifClumpIsOpen(HttpURL.putClump,groupId);

			break;

		case R.id.group_weilan://围栏
			// The current user's id goes with the request, so the server can answer for this
			// member.
			getGroupdetails(HttpURL.getGroupdetails,groupId,MySharedPreferences.getUserId());

			break;
		default:
			break;
		}
		
	}

	/**
	 * Asks the putClump URL for the gathering state with type "details". A "3" reply means
	 * gathering is not open: an organiser is offered to open it, and anyone else only gets a
	 * notice. An array reply means gathering is open. An empty array means no gathering point is
	 * set: an organiser is sent to ClumpActivity to set one, and anyone else is told none exists.
	 * A non-empty array sends everyone to AppealActivity.
	 */
	private void ifClumpIsOpen(String url,String hxid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "details");
		params.addQueryStringParameter("hxid", hxid);

		HttpUtils http = new HttpUtils();
		// The value is in milliseconds, so a request with no answer fails after 10 seconds and
		// shows the failure toast.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The tag is a string concatenation, so it logs as "GroupMoreActivity184".
				Log.e(TAG+184, "onFailure");
				// The panel stays open after a network failure, so the user can tap again.
				ToastUtil.showlong(GroupMoreActivity.this, getResources().getString(R.string.toast_fail));
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String json = arg0.result;
					JSONObject jsonObj = new JSONObject(json);
					// The "realuts" key carries either a status code string or an array of
					// records. getString returns the text of whatever value is there, so the codes
					// "9" and "3" are tested first. Any other value is re-read as an array below.
					// If that value is not an array, getJSONArray throws, and the catch shows
					// "操作异常" while the panel stays open.
					String results = jsonObj.getString("realuts");
					if("9".equals(results)){
						ToastUtil.showlong(GroupMoreActivity.this, "操作异常");
					}else if("3".equals(results)){//集合未开启
						// getUserId() is the receiver of equals, so a null user id would throw
						// here rather than compare as false.
						if (MySharedPreferences.getUserId()
								.equals(EMClient.getInstance().groupManager()
										.getGroup(groupId).getOwner())
								 ||
								 MySharedPreferences.getUserId().equals(ftzId)
								 ) {//群主或ftzId用户
							AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
							builder.setTitle("提示");
							builder.setMessage("集合未开启，是否前往开启集合？");
							builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//改变集合状态
									OpenClumpByBoss(HttpURL.setstate,groupId);

									//跳入集合界面
									Intent intent = new Intent(GroupMoreActivity.this,AppealActivity.class);
									intent.putExtra("groupId", groupId);
									intent.putExtra("ftzId", ftzId);
									startActivity(intent);
									finish();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
							// Back or an outside tap cancels the dialog without running the
							// negative listener, so the panel stays open behind it.
							builder.setCancelable(true);
							AlertDialog dialog = builder.create();
							dialog.show();
						} else {//普通队员
							AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
							builder.setTitle("提示");
							builder.setMessage("集合尚未开启");
							builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									finish();
								}
							});
							builder.setCancelable(true);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
						}else {
							// This line is reached for any code other than "9" or "3".
							JSONArray array = jsonObj.getJSONArray("realuts");
							// An empty array means no gathering point has been set yet.
							if (array.length() == 0 || array == null) {//没有集合点
								if (MySharedPreferences.getUserId()
										.equals(EMClient.getInstance().groupManager()
												.getGroup(groupId).getOwner())
										 ||
										 MySharedPreferences.getUserId().equals(ftzId)
										 ) {
									AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
									builder.setTitle("提示");
									builder.setMessage("前往设置集合点");
									builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The organiser goes to the point-setting screen, not
											// the gathering screen.
											Intent intent = new Intent(GroupMoreActivity.this,ClumpActivity.class);
											intent.putExtra("groupId", groupId);
											intent.putExtra("ftzId", ftzId);
											startActivity(intent);
											finish();
										}
									});
									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											finish();
										}
									});
									builder.setCancelable(true);
									AlertDialog dialog = builder.create();
									dialog.show();
									
								} else { //提示无集合点

									AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
									builder.setTitle("提示");
									builder.setMessage("团主尚未设置集合点");
									builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											finish();
										}
									});
									builder.setCancelable(true);
									AlertDialog dialog = builder.create();
									dialog.show();
								}
							} else {
								// With at least one point set, every member goes straight to the
								// gathering screen with no role check.
								Intent intent2 = new Intent(GroupMoreActivity.this,
										AppealActivity.class);
								intent2.putExtra("groupId",groupId);
								intent2.putExtra("ftzId", ftzId);
								startActivity(intent2);
								finish();
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply or an unexpected code gives a toast and leaves the panel
					// open.
					ToastUtil.showlong(GroupMoreActivity.this, "操作异常");
				}
			}
		});
	}

	/**
	 * Sets the group's gathering state to "1" with type "isgather". Codes "9", "0" and "2" each
	 * give a short toast. Any other code and any network failure show nothing.
	 */
	private void OpenClumpByBoss(String url,String hxid) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "isgather");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("state", "1");

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				try {
					String json = arg0.result;
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if("9".equals(realuts)){
						ToastUtil.showshort(GroupMoreActivity.this,
								"操作异常");
					}else if("0".equals(realuts)){
						ToastUtil.showshort(GroupMoreActivity.this,"操作失败");
					}else if("2".equals(realuts)){
						ToastUtil.showshort(GroupMoreActivity.this,"操作成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the group's fence with type "groupdetail". A "9" reply means no fence has been set: an
	 * organiser is offered the setup screen, and anyone else is told the fence can't be viewed.
	 * Otherwise each record is parsed into a GroupDetailBean with its member list, and OPENSTATE
	 * picks the result. With "1" everyone goes to AlarmActivity. With "0" or any other value only
	 * organisers go there, and other members see a dialog saying the fence is closed or no longer
	 * valid.
	 */
	private void getGroupdetails(String url, String hxid,String userid) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupdetail");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		Log.i("info",hxid+"    "+userid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				String json = arg0.result;
				// The group is looked up once before parsing. Both the "9" branch and the
				// per-record checks compare the user with its owner.
				EMGroup group = EMClient.getInstance().groupManager()
						.getGroup(groupId);
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					Log.i("info", realuts);
					if ("9".equals(realuts)) {
						// Both conditions must fail for a plain member, so an owner or an ftzId
						// match gets the setup offer instead.
						if (!MySharedPreferences.getUserId().equals(
								group.getOwner())
								&& !MySharedPreferences.getUserId().equals(ftzId)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									GroupMoreActivity.this);
							builder.setTitle("提示");
							builder.setMessage("团主未设置电子围栏，无法查看");
							builder.setPositiveButton("知道了",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(GroupMoreActivity.this);
							builder.setTitle("你还未设置电子围栏");
							builder.setMessage("设置电子围栏能够帮助团长更好的管理团员，防止团员掉队");
							builder.setPositiveButton("设置电子围栏", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The flag is written as "0" before GroupAlarmActivity
											// starts.
											MySharedPreferences.put("sp_weilan_flags", "0");
											Intent intent = new Intent(
													GroupMoreActivity.this,
													GroupAlarmActivity.class);
											intent.putExtra("groupId", groupId);
											intent.putExtra("ftzId", ftzId);
											intent.putExtra("isPostion", isPostion);
											startActivity(intent);
											finish();
										}
									});
							builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					} else {
						JSONArray realutsArray = jsonObj
								.getJSONArray("realuts");
						// The OPENSTATE decision sits inside the loop, so each record is parsed
						// and acted on in turn. A reply with one record gives exactly one screen
						// or dialog.
						for (int i = 0; i < realutsArray.length(); i++) {
							// Each element is turned back into text and parsed again. An element
							// that is not a JSON object throws JSONException.
							JSONObject userJsonObject = new JSONObject(
									realutsArray.get(i).toString());
							GroupDetailBean groupDetailBean = new GroupDetailBean();
							// Every field is read with getString, so a record missing any of these
							// keys throws. That aborts the whole parse, and only the "操作异常"
							// toast follows.
							groupDetailBean.setOPENSTATE(userJsonObject
									.getString("OPENSTATE"));
							groupDetailBean
									.setALARMSTARTTIME(userJsonObject
											.getString("ALARMSTARTTIME"));
							groupDetailBean.setALARMENDTIME(userJsonObject
									.getString("ALARMENDTIME"));
							groupDetailBean.setCENTERX(userJsonObject
									.getString("CENTERX"));
							groupDetailBean.setCENTERY(userJsonObject
									.getString("CENTERY"));
							groupDetailBean.setDISTANCE(userJsonObject
									.getString("DISTANCE"));
							groupDetailBean.setHXGUID(userJsonObject
									.getString("HXGUID"));

							// A record without a "GroupUserList" array throws here, which ends the
							// parse with the error toast.
							JSONArray jsonArray2 = userJsonObject.getJSONArray("GroupUserList");
							userlist = new ArrayList<GroupDetailBean.GroupUserListBean>();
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
							}
							groupDetailBean.setGroupUserList(userlist);
							groupDetaillist.add(groupDetailBean);
							
							  // An open fence ("1") is shown to everyone, whatever their role.
							  if ("1".equals(userJsonObject .getString("OPENSTATE"))) {
								  Intent intent = new Intent(GroupMoreActivity.this, AlarmActivity.class);
								  intent.putExtra("groupId", groupId);
								  Log.i("groupId", "groupId= OPENSTATE=1 "+groupId);
								  intent.putExtra("isPostion", isPostion);
								  intent.putExtra("ftzId", ftzId);
								  startActivity(intent);
								  finish(); 
							  } else if ("0".equals(userJsonObject.getString("OPENSTATE"))){
								  if (MySharedPreferences.getUserId().equals(group.getOwner()) ||
								  MySharedPreferences.getUserId().equals(ftzId) ) {
									 Intent intent = new Intent(GroupMoreActivity.this,AlarmActivity.class);
									 intent.putExtra("groupId", groupId);
									 Log.i("groupId", "groupId= OPENSTATE=0 "+groupId);
									 intent.putExtra("ftzId", ftzId);
									 intent.putExtra("isPostion", isPostion);
									 startActivity(intent);
									 finish(); 
									 } else {
										 AlertDialog.Builder builder = new AlertDialog.Builder(
													GroupMoreActivity.this);
											builder.setTitle("提示");
											builder.setMessage("围栏已关闭");
											builder.setPositiveButton("知道了",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															finish();
															finish();
														}
													});
											AlertDialog dialog = builder
													.create();
											dialog.show();				  
									 }
							  } else { 
								  if (MySharedPreferences.getUserId().equals(group.getOwner()) ||
								  MySharedPreferences.getUserId().equals(ftzId)) {
									 Intent intent = new Intent(GroupMoreActivity.this,AlarmActivity.class);
									 intent.putExtra("groupId", groupId);
									 Log.i("groupId", "groupId= 围栏可以正常显示 "+groupId);
									 intent.putExtra("ftzId", ftzId);
									 intent.putExtra("isPostion", isPostion);
									 startActivity(intent);
									 finish(); 
									 } else {
										 AlertDialog.Builder builder = new AlertDialog.Builder(
													GroupMoreActivity.this);
											builder.setTitle("提示");
											builder.setMessage("围栏已失效");
											builder.setPositiveButton("知道了",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															finish();
															finish();
														}
													});
											AlertDialog dialog = builder
													.create();
											dialog.show();
										
									}
							  }
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A failure in the middle of the loop keeps the records already added to
					// groupDetaillist. The panel stays open under the toast.
					ToastUtil.showlong(GroupMoreActivity.this, "操作异常");
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showlong(GroupMoreActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
	
	/**
	 * Posts a custom alarm text with type "adcustom". The progress dialog opens in onStart and is
	 * dismissed on failure and after every success reply. Only code "2" gives a success toast.
	 */
	private void submitCustomAlarm(String url, String userid,String hxid, String context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "adcustom");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("context", context);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				myProcessDialog.show();
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showlong(GroupMoreActivity.this,
						getResources().getString(R.string.toast_fail));
				myProcessDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String json = arg0.result;
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");

					if ("2".equals(realuts)) {
						ToastUtil.showlong(GroupMoreActivity.this, "报警成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The dismiss sits after the try/catch, so a reply that fails to parse still
				// closes the progress dialog.
				myProcessDialog.dismiss();
			}
		});
	}
	
	/**
	 * Loads every group member with type "groupuser" and appends each one to list as a
	 * GroupUserBean. For members other than the current user, it also stores nickname and avatar
	 * through DemoHelper so the chat UI can show them. Network failures are ignored.
	 */
	private void getGroupAllUser(String url, String hxid,String useid) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", useid);
		Log.i("info", hxid+"         "+useid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				String json = arg0.result;

				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// "9" means there are no members. Any other value must be an array, or the
					// catch swallows the error.
					if (!"9".equals(realuts)) {

						JSONArray realutsArray = jsonObj
								.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(
									realutsArray.get(i).toString());
							GroupUserBean groupUserBean = new GroupUserBean();
							String id = userJsonObject.getString("AGUID");
							String face = userJsonObject.getString("USERFACE");
							String petname = userJsonObject
									.getString("PETNAME");
							groupUserBean.setUserid(id);
							groupUserBean.setFace(face);
							groupUserBean.setPetname(petname);
							list.add(groupUserBean);
							// 保存其他成员的昵称和头像
							if(!(id.equals(MySharedPreferences.getUserId()))){
								EaseUser easeUser = new EaseUser(id);
								easeUser.setNick(petname);
								// The avatar URL is the server base plus the relative path: a
								// USERFACE of "/u/1.jpg" becomes HttpURL.IP followed by
								// "/u/1.jpg".
								easeUser.setAvatar(HttpURL.IP+face);
								DemoHelper.getInstance().saveOther(easeUser);
							}
						}
						

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	
	/**
	 * Fetches the group's location switch from getLoaction with type "details" and stores
	 * ISPOSTION in isPostion. A "9" reply, a parse error or a network failure leaves isPostion as
	 * it was, which is null on first load.
	 */
	private void isPostionOpen(String url, String hxid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "details");
		params.addQueryStringParameter("hxid", hxid);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;

				try {
					if(list != null){
						// list is emptied before the reply is parsed, so even a malformed reply
						// clears it.
						list.clear();
					}
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");

					if (!"9".equals(realuts)) {

						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						// Each record overwrites isPostion, so the last one wins: for
						// [{"ISPOSTION":"1"},{"ISPOSTION":"0"}] the stored value is "0".
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							//获取定位是否开启
							isPostion=userJsonObject.getString("ISPOSTION");
							Log.i("isPostion", "在GroupMoreActivity中获取的值为"+isPostion);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The tag logs as "GroupMoreActivity613". No toast is shown, so the panel gives no
				// sign that isPostion is still unset.
				Log.e(TAG+613, "onFailure");
			}
		});
	}
	
	}
