/*
 * Shows the members of one chat group and lets the user pick one as 副团主, then sends that choice to
 * the server. The member list is fetched by a POST of type "groupuser" and parsed into the shared
 * list. It is then shown through a new GroupuserAdpater, and every member except the current user
 * is also cached as an EaseUser through DemoHelper. Tapping a row stores its position in pid and
 * relabels identities locally. The submit button posts type "setup" with the chosen member's id,
 * and the screen closes only when the server answers "2". The list is loaded in both onCreate and
 * onStart.
 */
package com.dorvator.pipidaoSimple;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.adapter.GroupuserAdpater;
import com.dorvator.pipidaoSimple.bean.GroupUserBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.hx.ui.HXBaseActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeBossActivity extends HXBaseActivity implements View.OnClickListener{
	private LinearLayout back;
	private ListView chat_left_drawer1;
	/**
	 * Holds the parsed members in server order; row positions in the ListView index straight into
	 * this list, and entry 0 is never selectable.
	 */
	private List<GroupUserBean> list = new ArrayList<GroupUserBean>();
	private GroupuserAdpater groupuserAdpater;
	private Button submitForBoss;
	private String groupId;
	private EMGroup group;
	/**
	 * Position of the member picked in the list; it starts at 0, which the submit button treats as
	 * "nothing chosen" because a tap on row 0 never changes it.
	 */
	private int pid;
	protected static final String TAG = "MakeBossActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpeople);
		//初始化
		chat_left_drawer1 = (ListView) findViewById(R.id.chat_left_drawer1);
		submitForBoss = (Button) findViewById(R.id.submitForBoss);
		submitForBoss.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		//获取前一个界面传来的groupid
		groupId = getIntent().getStringExtra("groupId");
		// The group object comes from the chat SDK's local group manager and is only handed on to
		// each adapter that is built.
		group = EMClient.getInstance().groupManager().getGroup(groupId);
		// onStart runs right after onCreate, so opening the screen sends this request twice.
		getGroupAllUser(HttpURL.getGroupAllUser,groupId, MySharedPreferences.getUserId());
		//对ListView添加点击事件
		chat_left_drawer1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				//第一项不参与选择
				if(position == 0){
					return;
				}
				
				//循环，将其他人都变成成员
				for (int i = 1; i < list.size(); i++) {
					list.get(i).setIdentity("成员");
				}
				//将按到哪个人，则将那个人变成副团主
				list.get(position).setIdentity("副团主");
				groupuserAdpater.notifyDataSetChanged();
				//将数据重新映射到适配器
				groupuserAdpater = new GroupuserAdpater(MakeBossActivity.this, list,group);
				chat_left_drawer1.setAdapter(groupuserAdpater);
				// Saved so the submit button knows which member's id to send.
				pid = position;
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here makes the list reflect server state whenever the screen comes back to the
		// front; pid is left as it was.
		getGroupAllUser(HttpURL.getGroupAllUser,groupId, MySharedPreferences.getUserId());
	}
	
	//提交数据更改副团主
	public void submit(String url,String hxid,String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "setup");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		// Ten seconds, as the list request allows.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST,url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showshort(MakeBossActivity.this, getResources().getString(R.string.toast_fail));
			}

			@Override
			public void onStart() {
				super.onStart();
				

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultJson = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(resultJson);
					String result = jsonObj.getString("realuts");
					// Only "2" closes the screen. "9" and "0" show a toast, as does a request
					// failure; any other value shows nothing.
					if("9".equals(result)){
						ToastUtil.showshort(MakeBossActivity.this, "操作异常");
					}else if("0".equals(result)){
						ToastUtil.showshort(MakeBossActivity.this, "操作失败");
					}else if("2".equals(result)){
						ToastUtil.showshort(MakeBossActivity.this, "修改成功");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//获取成员列表数据
	private void getGroupAllUser(String url,String hxid,String useid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", useid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST,url, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network failure the list and adapter keep whatever the previous load left
				// in them.
				Log.e(TAG, "onFailure");
			}
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+responseInfo.result);
				String json = responseInfo.result;
				try {
					// Cleared before parsing so that a repeated load replaces the list instead of
					// appending to it. On "9" or a parse error the adapter is told of what is left.
					if(list != null){
						list.clear();
					}
					JSONObject jsonObj = new JSONObject(json);
					// "realuts" is either the string "9" or an array of members; for an array,
					// getString returns its JSON text, which is never "9", so the array branch
					// runs.
					String realuts = jsonObj.getString("realuts");
					if(!"9".equals(realuts)){
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						for (int i = 0; i < realutsArray.length(); i++) {
							// Each element is rebuilt from its string form, and a missing AGUID,
							// USERFACE, PETNAME or IDENTITY key throws and ends the loop, leaving
							// only the members parsed so far.
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							GroupUserBean groupUserBean = new GroupUserBean();
							String id = userJsonObject.getString("AGUID");
							String face = userJsonObject.getString("USERFACE");
							String petname = userJsonObject.getString("PETNAME");
							String identity = userJsonObject.getString("IDENTITY");
							groupUserBean.setUserid(id);
							groupUserBean.setFace(face);
							groupUserBean.setPetname(petname);
							groupUserBean.setIdentity(identity);
							//添加数据到list
							list.add(groupUserBean);
							// The current user is left out of the chat cache but still appears in
							// the list.
							if(!id.equals(MySharedPreferences.getUserId())){
								EaseUser easeUser = new EaseUser(id);
								easeUser.setNick(petname);
								// The avatar is stored as a full address by prefixing the server
								// base to the relative face path from the reply.
								easeUser.setAvatar(HttpURL.IP + face);
								DemoHelper.getInstance().saveOther(easeUser);
							}
							
						}
						
						groupuserAdpater = new GroupuserAdpater(MakeBossActivity.this, list,group);
						chat_left_drawer1.setAdapter(groupuserAdpater);
						
					}else{
						if (groupuserAdpater != null) {
							groupuserAdpater.notifyDataSetChanged();
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (groupuserAdpater != null) {
						groupuserAdpater.notifyDataSetChanged();
					}
				}
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//点击返回按钮
		case R.id.back:
			finish();
			break;
		case R.id.submitForBoss:
			//提交数据,判断是否已经点击了列表
			if(pid != 0){
				//提交
				submit(HttpURL.getGroupAllUser, groupId, list.get(pid).getUserid());
			}else{
				return;
			}
		}
	}
}
