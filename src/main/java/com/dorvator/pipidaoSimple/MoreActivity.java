/*
 * Pops up as a full-height, content-wide panel on the right edge with three actions: create a
 * group, add a group or scan a code. Each action first checks for a logged-in user, treating an
 * empty stored user id as logged out, and shows a login prompt instead. The add and scan paths
 * write the "sp_chatmore" preference to record how the next screen was reached. A scan returns
 * "type_id" text, which opens either a group detail screen or a user profile. After any result
 * comes back, the panel closes.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.dorvator.pipidaoSimple.add.AddGroupActivity;
import com.dorvator.pipidaoSimple.add.GroupDetailActivity;
import com.dorvator.pipidaoSimple.add.ScanActivity;
import com.dorvator.pipidaoSimple.around.OtherDataActivity;
import com.dorvator.pipidaoSimple.groupchat.CreatGroupActivity;
import com.dorvator.pipidaoSimple.login.LoginActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;

/**
 * 底部按钮的界面
 * 
 */
public class MoreActivity extends Activity implements View.OnClickListener{
	/**
	 * Public static so other screens can reach it; the only assignment in this class clears it to
	 * null each time the panel is set up.
	 */
	public static EMGroup searchedGroup;
	private TextView nameText;
	private ImageView chatgroup;
	private ImageView addgroup;
	private ImageView sao;
	private RelativeLayout containerLayout;
	private Intent intent;
	private LinearLayout moreactivy;
	//扫一扫的请求码
	private static final int SCAN_REQUESTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tapping outside the window closes the panel.
		setFinishOnTouchOutside(true);
		setContentView(R.layout.chat_popuwindow);
        
		// The window's height is stretched to the screen, its width fits the icon column, and it
		// is pinned to the right.
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;   //宽度自适应内容
		getWindow().setAttributes(p);  //设置生效
        getWindow().setGravity(Gravity.RIGHT);
		initView();
	}
	private void initView() {
		containerLayout = (RelativeLayout) findViewById(R.id.rl_searched_group);
		moreactivy = (LinearLayout) findViewById(R.id.moreactivy);
		moreactivy.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.name);
		searchedGroup =null;
		//三个图标
		chatgroup = (ImageView) findViewById(R.id.chat_group);
		addgroup = (ImageView) findViewById(R.id.chat_addgroup);
		sao = (ImageView) findViewById(R.id.chat_sao);
		
		chatgroup.setOnClickListener(this);
		addgroup.setOnClickListener(this);
		sao.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The outer container acts as a close area, so a tap outside the icons dismisses the
		// panel.
		case R.id.moreactivy:
			finish();
			break;
		case R.id.chat_group:
			//跳转界面之前判断是否登陆
			if("".equals(MySharedPreferences.getUserId())){
				isloading();
			}else{
				Intent intent = new Intent(MoreActivity.this,CreatGroupActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.chat_addgroup:
			//跳转界面之前判断是否登陆
			if("".equals(MySharedPreferences.getUserId())){
				isloading();
			}else{
				//用sp记录入口：2为添加，扫一扫结果中1为团、0为人
				MySharedPreferences.put("sp_chatmore", "2");
				// The panel finishes right after starting the add screen, so it is not kept open
				// for that screen's result.
				startActivityForResult(new Intent(MoreActivity.this, AddGroupActivity.class), 0);
				finish();
			}
			break;
			
		case R.id.chat_sao:
			//跳转界面之前判断是否登陆
			if("".equals(MySharedPreferences.getUserId())){
				isloading();
			}else{
				intent = new Intent(MoreActivity.this, ScanActivity.class);
				// Unlike the other two actions, the panel stays open here so onActivityResult can
				// route the scan result.
				startActivityForResult(intent, SCAN_REQUESTCODE);
			}
			break;
			
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN_REQUESTCODE:
			//判断返回，OK代表成功
			if(resultCode == Activity.RESULT_OK){
				//获取扫描的结果
				String result = data.getStringExtra("result");
				Log.i("info", "扫描结果"+result);
				//格式如：ppdGroupId_123，_前为类型，后为id
				String[] idsString = result.split("_");
				if(idsString.length > 1 && idsString[0].equals("ppdGroupId")){//团
					String id =idsString[1];
					//记录从哪个界面点进去的
					MySharedPreferences.put("sp_chatmore", "1");
					Intent intent = new Intent(MoreActivity.this,GroupDetailActivity.class);
					intent.putExtra("result", id);
					startActivity(intent);
				}else if(idsString.length > 1 && idsString[0].equals("ppdUser")){//人
					String id = idsString[1];
					//记录从哪个界面点进去的
					MySharedPreferences.put("sp_chatmore", "0");
					Intent intent = new Intent(MoreActivity.this, OtherDataActivity.class);
					intent.putExtra("userid", id);
					startActivity(intent);
				}
				
			}
			break;

		default:
			break;
		}
		
		// Runs for every result, including a cancelled scan or an unknown prefix, so the panel
		// never stays open after the scanner returns.
		finish();
	}
	
	/**
	 * 提示登录
	 */
	public void isloading(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		builder.setTitle("提示");
		builder.setMessage("您还没有登录,请登录");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent_address = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent_address);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
}
