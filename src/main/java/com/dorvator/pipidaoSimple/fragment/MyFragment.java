/*
 * Builds the "my info" tab from values stored in MySharedPreferences. onCreateView inflates the
 * layout, and initView binds the views, registers this fragment as click listener and writes the
 * app version. onResume repaints the avatar, signature and name each time the tab returns. An
 * empty stored user id is treated as logged out. In that state the avatar opens LoginActivity and
 * personal data is refused with a toast.
 */
package com.dorvator.pipidaoSimple.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.login.LoginActivity;
import com.dorvator.pipidaoSimple.my.IntroducationActivity;
import com.dorvator.pipidaoSimple.my.MySettingActivity;
import com.dorvator.pipidaoSimple.my.PersonalDataActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;
import com.dorvator.pipidaoSimple.views.RoundImageView;

/**
 * 我的信息Fragment
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MyFragment";
	private View view;
	/**
	 * Reused by every click branch; each branch builds a new Intent before starting it.
	 */
	private Intent intent;
	private TextView tv_name, tv_sign;//个人名字，个性签名
	private RoundImageView iv_head;//用户头像
	private LinearLayout ll_data, ll_setting, ll_introduction;//个人资料，系统设置，版本介绍
	private RelativeLayout image;
	private TextView tv_version;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.e(TAG, "MyFragment onCreateView");
		view = inflater.inflate(R.layout.fragment_my, container, false);
		
		initView();
		
		return view;
	}

	private void initView() {
		iv_head = (RoundImageView) view.findViewById(R.id.my_iv_head);
		iv_head.setOnClickListener(this);
		tv_name = (TextView) view.findViewById(R.id.my_tv_name);
		tv_sign = (TextView) view.findViewById(R.id.my_tv_sign);
		ll_data = (LinearLayout) view.findViewById(R.id.my_ll_data);
		ll_data.setOnClickListener(this);
		ll_setting = (LinearLayout) view.findViewById(R.id.my_ll_setting);
		ll_setting.setOnClickListener(this);
		ll_introduction = (LinearLayout) view.findViewById(R.id.mysetting_ll_introduction);
		ll_introduction.setOnClickListener(this);
		image = (RelativeLayout) view.findViewById(R.id.relativity_image);
		tv_version = (TextView) view.findViewById(R.id.version);
		// getVersion needs getActivity(), which is available here because initView runs from
		// onCreateView.
		tv_version.setText("当前版本号" + getVersion());
	}
	//获取版本号
	public String getVersion(){
		// Stays empty if the package lookup throws, so the label then shows only its prefix.
		String versionName = "";
		try {
			PackageManager pm = getActivity().getPackageManager();
			// Flags 0 request no extra package data; only versionName is read.
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		  return versionName;
		
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "MyFragment onResume");
		// 更新用户头像
		xUtilsImageLoader.getInstance().display(iv_head, HttpURL.IP+MySharedPreferences.getUserface());
		tv_sign.setText(MySharedPreferences.getSignatures());
		// An empty stored user id means no one is logged in. Example: id "" leads to the no-login
		// label and a clickable avatar, while id "42" leads to the stored pet name and an
		// unclickable avatar.
		if ("".equals(MySharedPreferences.getUserId())) {
			tv_name.setText(getResources().getString(R.string.my_tv_nologin));
			// Only in this state can the avatar's onClick branch open LoginActivity.
			iv_head.setClickable(true);
		} else {
			// 已登录时头像不可点击
			iv_head.setClickable(false);
			tv_name.setText(MySharedPreferences.getPetName());
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; this one listener serves the avatar and the three rows registered
		// in initView.
		switch (v.getId()) {
		case R.id.my_iv_head:
			Log.e(TAG, "my_iv_head");
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_data:
			Log.e(TAG, "my_ll_data");
			// Same logged-out test as onResume: a user with no id gets a toast instead of the
			// personal data screen.
			if ("".equals(MySharedPreferences.getUserId())) {
				ToastUtil.showlong(getActivity(), getResources().getString(R.string.toast_nologin));
				break;
			}
			intent = new Intent(getActivity(), PersonalDataActivity.class);
			startActivity(intent);
			break;
		case R.id.my_ll_setting:
			Log.e(TAG, "my_ll_setting");
			intent = new Intent(getActivity(), MySettingActivity.class);
			startActivity(intent);
			break;
		case R.id.mysetting_ll_introduction:
		   // The version introduction opens without any login check.
		   intent=new Intent(getActivity(),IntroducationActivity.class);
		   startActivity(intent);
		

		default:
			break;
		}
	}
}
