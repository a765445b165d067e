/*
 * Shows a group's members on a map and a detail panel for the one tapped. Each onResume and each
 * press of chat_shuaxin posts a groupuser request. The reply rebuilds userlist and replaces every
 * marker, drawing one for each member who shares a usable position, provided the viewer may see
 * positions. A marker's snippet holds the member id, which showInfo matches against userlist to
 * fill the panel, and a tap on the empty map hides it. The MapView is driven through the
 * fragment's lifecycle callbacks.
 */
package com.dorvator.pipidaoSimple.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.around.OtherDataActivity;
import com.dorvator.pipidaoSimple.bean.GroupDetailBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团成员地图: the members who share their position as markers; a marker (or a row of
 * GroupListActivity's drawer) opens that member's panel. With isPostion "0" only the owner and the
 * ftzId user see the members.
 */
public class GroupListFragment extends Fragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
		View.OnClickListener {

	private static final String TAG = "GroupListFragment";
	private View view;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Taken from the fragment arguments; isPostion "0" limits positions to the owner and the ftzId
	 * user.
	 */
	private String groupId, ftzId, isPostion;
	private EMGroup group;
	/**
	 * Every member from the last reply, drawn or not, so the panel can also show members who have
	 * no marker.
	 */
	private List<GroupDetailBean.GroupUserListBean> userlist = new ArrayList<GroupDetailBean.GroupUserListBean>();
	/**
	 * The markers drawn for the last reply, kept so that the next reply can remove them before
	 * drawing again.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	private RelativeLayout peoplelayLayout;
	/**
	 * Cleared by the first drawn marker, so later refreshes leave the camera where the user moved
	 * it.
	 */
	private boolean is_firstloading = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_grouplist, container, false);
		groupId = getArguments().getString("groupId");
		ftzId = getArguments().getString("ftzId");
		isPostion = getArguments().getString("isPostion");
		group = EMClient.getInstance().groupManager().getGroup(groupId);

		mapView = (MapView) view.findViewById(R.id.grouplist_map);
		// The MapView gets the saved state here and the matching onResume, onPause,
		// onSaveInstanceState and onDestroy calls below, as the map SDK needs for rendering.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		peoplelayLayout = (RelativeLayout) view.findViewById(R.id.group_relativelayout_peopleinfo);
		view.findViewById(R.id.chat_shuaxin).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Refetched on every resume, so markers show positions that changed while the screen was
		// away.
		getGroupAllUsers(HttpURL.getGroupAllUser, groupId, MySharedPreferences.getUserId());
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_shuaxin) {
			getGroupAllUsers(HttpURL.getGroupAllUser, groupId, MySharedPreferences.getUserId());
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		showInfo(marker.getSnippet());
		// Returning true consumes the tap, so the map's own info window and centring do not run.
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		peoplelayLayout.setVisibility(View.GONE);
	}

	/** GroupListActivity's drawer: that member's panel, the map centred on lat, lon. */
	public void showpeopleinfow(String userid, Double lat, Double lon) {
		Log.i(TAG, "showpeopleinfow " + userid);
		showInfo(userid);
		// Zoom 17, closer than the 15 used on the first load.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17));
	}

	/** 显示成员信息: name, location text, avatar and the look button. */
	private void showInfo(final String userid) {
		for (int i = 0; i < userlist.size(); i++) {
			GroupDetailBean.GroupUserListBean user = userlist.get(i);
			// Scans all members; an id with no match leaves the panel as it was.
			if (user.getAGUID().equals(userid)) {
				((TextView) view.findViewById(R.id.group_relativelayout__name)).setText(user.getPETNAME());
				((TextView) view.findViewById(R.id.group_relativelayout_distance)).setText(user.getDETAILED());
				Glide.with(this).load(HttpURL.IP + user.getUSERFACE())
						.into((RoundImageView) view.findViewById(R.id.group_relativelayout__badge));
				// The listener is set anew each time so the button opens the member being shown
				// now.
				view.findViewById(R.id.group_button_look).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), OtherDataActivity.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
					}
				});
				peoplelayLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取团成员 (type=groupuser) and draws those sharing their position: ZBY is the latitude, ZBX the
	 * longitude.
	 */
	private void getGroupAllUsers(String url, String hxid, String userid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "groupuser");
		params.addQueryStringParameter("hxid", hxid);
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply can arrive after the fragment is detached, when getResources and the
				// view can no longer be used.
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// A "9" in realuts ends the handler before anything is cleared, so the
					// previous markers and panel data remain.
					if ("9".equals(jsonObj.getString("realuts"))) {
						return;
					}
					JSONArray array = jsonObj.getJSONArray("realuts");
					// 团主关闭了位置共享时，只有团主和副团主能看到成员
					boolean canSee = !"0".equals(isPostion) || MySharedPreferences.getUserId().equals(ftzId)
							|| EMClient.getInstance().getCurrentUser().equals(group.getOwner());
					// Old markers leave the map before the new set is drawn, so members who
					// stopped sharing disappear.
					userlist.clear();
					for (Marker marker : markers) {
						marker.remove();
					}
					markers.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject attendObject = array.getJSONObject(i);
						GroupDetailBean.GroupUserListBean user = new GroupDetailBean.GroupUserListBean();
						user.setAGUID(attendObject.getString("AGUID"));
						user.setPETNAME(attendObject.getString("PETNAME"));
						user.setUSERFACE(attendObject.getString("USERFACE"));
						user.setDETAILED(attendObject.getString("DETAILED"));
						userlist.add(user);
						String zbx = attendObject.getString("ZBX"), zby = attendObject.getString("ZBY");
						// A marker needs canSee, ISOPEN "1" and both coordinates other than the
						// text "null"; otherwise the member appears only in the panel.
						if (canSee && "1".equals(attendObject.getString("ISOPEN")) && !"null".equals(zbx)
								&& !"null".equals(zby)) {
							// ZBY becomes the latitude and ZBX the longitude: ZBY "30.5" with ZBX
							// "114.3" puts the marker at 30.5, 114.3.
							LatLng latLng = new LatLng(Double.parseDouble(zby), Double.parseDouble(zbx));
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(latLng);
							markerOption.title(user.getPETNAME());
							// The member id travels in the snippet for onMarkerClick to look up.
							markerOption.snippet(user.getAGUID());
							markerOption.icon(BitmapDescriptorFactory.fromBitmap(
									BitmapFactory.decodeResource(getResources(), R.drawable.mapicon)));
							markers.add(aMap.addMarker(markerOption));
							if (is_firstloading) {
								is_firstloading = false;
								aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
			}
		});
	}
}
