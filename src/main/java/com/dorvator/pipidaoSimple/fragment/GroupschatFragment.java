/*
 * Shows the groups a user belongs to and opens their chats. Each onResume posts the stored user id
 * to the user-group endpoint, and the reply's array is parsed into grouplist, the list the adapter
 * was built on in onCreateView, before the adapter is notified. Tapping a row starts ChatActivity
 * for that group, and the create button opens MoreActivity. A ConversationListFragment, if
 * something has assigned one, is refreshed on each resume.
 */
package com.dorvator.pipidaoSimple.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.MoreActivity;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.adapter.MyGroupListAdapter;
import com.dorvator.pipidaoSimple.bean.GroupBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.ui.ChatActivity;
import com.dorvator.pipidaoSimple.hx.ui.ConversationListFragment;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupschatFragment extends Fragment {
    public static final String TAG = "GroupschatFragment";
    /**
     * Public so another component can assign it; while it stays null, onResume skips the
     * conversation refresh.
     */
    public ConversationListFragment conversationListFragment;
	private View view;
	/**
	 * Handed to the adapter in onCreateView, refilled in place by getAllGroup, and indexed by
	 * click position, so row order and list order are the same.
	 */
	private List<GroupBean> grouplist = new ArrayList<GroupBean>();
	private ListView mygrouplist;
	private Button btn_creategroup;//创建群聊
	private MyGroupListAdapter myGroupListAdapter;//群聊列表的adapter
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_group_list, container, false);
		mygrouplist = (ListView) view.findViewById(R.id.mygrouplist);
		
		myGroupListAdapter = new MyGroupListAdapter(grouplist, getActivity());
		mygrouplist.setAdapter(myGroupListAdapter);		
		// The clicked position indexes grouplist directly, so the row's group id and name are
		// passed as the chat target, along with chatType 2.
		mygrouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("chatType", 2);
			intent.putExtra("userId",grouplist.get(position).getStr_id());
			intent.putExtra("name", grouplist.get(position).getStr_name());
			startActivity(intent);
			}
		});
		
		btn_creategroup = (Button) view.findViewById(R.id.groupchat_tv_chatmore);
		btn_creategroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(getActivity(),MoreActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}	
	/**
	 *  获取用户所在的所有群聊
	 *  0：操作失败
	 *  9：操作异常
	 * @param url
	 * @param userid
	 */
	private void getAllGroup(String url,String userid){
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("type", "usergroup");
		rp.addQueryStringParameter("userid", userid);
		HttpUtils httpUtils = new HttpUtils();
		// Timeout is in milliseconds: 10000 is ten seconds.
		httpUtils.configTimeout(10000);
		// Parameters go on the query string although the method is POST. The callback runs after
		// the request completes, so the list fills some time after onResume has returned.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException paramHttpException,
							String paramString) {
						Log.e(TAG, "onFailure");

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							// realuts holds either a code string ("9" exception, "0" failure) or
							// the array of groups. The org.json getString turns any value into
							// text, so the code check can run before the array is read.
							String realuts = jsonObj.getString("realuts");
							if ("9".equals(realuts)) {
								Log.e(TAG, "操作异常");
							} else if ("0".equals(realuts)) {
								// 操作失败
								Log.e(TAG, "操作失败");
							} else {
								if (grouplist != null) {
									// Clearing first keeps repeated resumes from stacking
									// duplicate groups.
									grouplist.clear();
								}
								JSONArray realutsArray = jsonObj
										.getJSONArray("realuts");
								// Each element must carry ID, GROUPNAME, GROUPHEAD and
								// GROUPUSERID. If a key is absent, a JSONException jumps to the
								// catch and ends the loop.
								for (int i = 0; i < realutsArray.length(); i++) {
									JSONObject userJsonObject = new JSONObject(
											realutsArray.get(i).toString());
									String hxid = userJsonObject
											.getString("ID");
									String teamname = userJsonObject
											.getString("GROUPNAME");
									String face = userJsonObject
											.getString("GROUPHEAD");
									String bossId = userJsonObject.getString("GROUPUSERID");
											GroupBean groupBean = new GroupBean();
									groupBean.setStr_id(hxid);
									groupBean.setStr_name(teamname);
									groupBean.setStr_HeadImagePath(face);
									groupBean.setStr_bossId(bossId);
									grouplist.add(groupBean);								
								}
								
								// The adapter is notified once, after the whole array has been
								// copied.
								myGroupListAdapter.notifyDataSetChanged(); 
							}
						} catch (JSONException e) {
							// Parse errors are only printed and nothing is shown to the user.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取所有群聊列表
		getAllGroup(HttpURL.getUserGroup, MySharedPreferences.getUserId());
		// 刷新会话列表
		if (conversationListFragment != null) {
			conversationListFragment.refresh();
			Log.i("刷新", "conversationListFragment.refresh()");
		}
		
	}

	
}
