/*
 * Settings screen with four actions: go back, clear the image cache, open feedback and log out.
 * onCreate sets the layout and a default progress dialog, then initView routes every row to the
 * one onClick dispatcher. Cache clearing runs on a worker thread that waits, wipes the image
 * caches and the cache directory, then posts TIME_CACHE to the handler, which closes the dialog.
 * Feedback and logout first require a non-empty stored user id. Logout asks for confirmation in a
 * bottom popup, then calls the chat logout; on success it stops the alarm service, clears
 * preferences and opens the login screen.
 */
package com.dorvator.pipidaoSimple.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hyphenate.EMCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.login.LoginActivity;
import com.dorvator.pipidaoSimple.service.AlarmService;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import java.io.File;

/**
 * 设置
 */
public class MySettingActivity extends BaseActivity implements OnClickListener {

	private static final String TAG="MySettingActivity";
	/**
	 * Message code the cache worker sends so the handler closes the progress dialog off the worker
	 * thread.
	 */
	private static final int TIME_CACHE=1;
	private Button btn_back;
	private LinearLayout ll_clearcache,ll_feedback,ll_exit;
	private Intent intent;
	
	/**
	 * clearCache replaces this dialog, so the handler always dismisses the one created most
	 * recently.
	 */
	private MyProcessDialog myProcessDialog;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * dismissal in handleMessage runs there and not on the worker.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_CACHE:
				myProcessDialog.dismiss();
				break;

			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting);
		myProcessDialog=new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		
		initView();
	}

	private void initView() {
		btn_back=(Button) findViewById(R.id.mysetting_btn_back);
		btn_back.setOnClickListener(this);
		ll_clearcache=(LinearLayout) findViewById(R.id.mysetting_ll_clearcache);
		ll_clearcache.setOnClickListener(this);
		ll_feedback=(LinearLayout) findViewById(R.id.mysetting_ll_feedback);
		ll_feedback.setOnClickListener(this);
		ll_exit=(LinearLayout) findViewById(R.id.mysetting_ll_exit);
		ll_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.mysetting_btn_back:
			Log.e(TAG, "mysetting_btn_back");
			finish();
			break;
		//清除缓存
		case R.id.mysetting_ll_clearcache:
			Log.e(TAG, "mysetting_ll_clearcache");
			clearCache();
			break;
		//用户反馈
		case R.id.mysetting_ll_feedback:
			Log.e(TAG, "mysetting_ll_feedback");
			// An empty user id means no one is logged in, so a toast is shown instead of opening
			// feedback.
			if ("".equals(MySharedPreferences.getUserId())) {
				//未登录
				ToastUtil.showlong(MySettingActivity.this,getResources().getString(R.string.toast_nologin));
			}else {
				//已登录
				intent=new Intent(MySettingActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
			break;
		//退出登录
		case R.id.mysetting_ll_exit:
			Log.e(TAG, "mysetting_ll_exit");
			if ("".equals(MySharedPreferences.getUserId())) {
				//未登录
				ToastUtil.showlong(MySettingActivity.this,getResources().getString(R.string.toast_nologin));
			}else {
				//已登录
				exit();
			}
			break;

		default:
			break;
		}
	}
	
	/**清除缓存*/
	private void clearCache() {
		// The assignment to the field matters because the handler dismisses whatever
		// myProcessDialog holds when the message arrives.
		myProcessDialog=new MyProcessDialog(this,getResources().getString(R.string.mysetting_progress_tv));
		myProcessDialog.show();
		new Thread(new MyRunable()).start();
		
	}
	private class MyRunable implements Runnable{

		@Override
		public void run() {
			try {
				// A fixed three-second pause keeps the dialog visible at least that long. If the
				// sleep is interrupted, all clearing steps below are skipped.
				Thread.sleep(3000);
				//清除图片缓存
				BitmapUtils bitmapUtils=new BitmapUtils(MySettingActivity.this);
				bitmapUtils.clearCache();
				bitmapUtils.clearDiskCache(Constants.IMAGE_CACHE);
				//清除内存中闲置的缓存
				bitmapUtils.clearMemoryCache();
				//删除缓存目录
				File file=new File(Constants.IMAGE_CACHE);
				Log.e(TAG, "path="+file.getAbsolutePath());
				DeleteFile(file);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The message is sent outside the try block, so the dialog is closed even when the
			// clearing was skipped.
			Message msg=Message.obtain();
			msg.what=TIME_CACHE;
			handler.sendMessage(msg);
		}
		
	}
	/**删除文件*/
	public void DeleteFile(File file) {
		// Deletion is depth-first, children before their directory, because a non-empty directory
		// cannot be removed. A path that does not exist is ignored, and delete results are not
		// checked.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}else if (file.isDirectory()) {
				File[] childFile=file.listFiles();
				// listFiles returns null when the directory cannot be listed. In that case, and
				// for an empty directory, only the directory itself is deleted.
				if (childFile==null||childFile.length==0) {
					file.delete();
					return;
				}
				for (File f:childFile) {
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}
	/**退出登录*/
	private void exit() {
		//从底部显示
		final PopupWindow pop_buttom=new PopupWindow(this);
		View view=getLayoutInflater().inflate(R.layout.popupwindows_bottom_exit, null);
		final LinearLayout ll_popup=(LinearLayout) view.findViewById(R.id.exit_ll_popup);
		pop_buttom.setWidth(LayoutParams.MATCH_PARENT);
		pop_buttom.setHeight(LayoutParams.WRAP_CONTENT);
		// A background together with focusable and outside-touchable lets touches outside the
		// popup dismiss it.
		pop_buttom.setBackgroundDrawable(new BitmapDrawable());
		pop_buttom.setFocusable(true);
		pop_buttom.setOutsideTouchable(true);
		pop_buttom.setContentView(view);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,R.anim.translate_in));
		pop_buttom.showAtLocation(getLayoutInflater().inflate(R.layout.activity_mysetting, null), Gravity.BOTTOM, 0, 0);
		
		RelativeLayout parent=(RelativeLayout) view.findViewById(R.id.exit_pop_parent);
		LinearLayout ll_sure=(LinearLayout) view.findViewById(R.id.exit_pop_ll_sure);
		LinearLayout ll_cancel=(LinearLayout) view.findViewById(R.id.exit_pop_ll_cancel);
		
		// Tapping the popup's root area closes it the same way as the cancel row.
		parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
		
		ll_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout starts before the popup closes, and its own progress dialog takes over
				// the screen.
				logout();
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
		
		ll_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
	}
	
	private void logout() {
		final ProgressDialog pd = new ProgressDialog(this);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		DemoHelper.getInstance().logout(false,new EMCallBack() {

			@Override
			public void onSuccess() {
				// The callback may arrive on a background thread, so all UI work is posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// 停止后台服务
						stopService(new Intent(MySettingActivity.this,AlarmService.class));
						// 清空 shardpreferences数据
						MySharedPreferences.clear();
						// 重新显示登陆页面
						Intent intent = new Intent(MySettingActivity.this,LoginActivity.class);
						startActivity(intent);
						// Finishing after starting login removes the settings screen, so back does
						// not return to it.
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// On failure only the dialog closes and a toast appears. The service and
						// stored preferences are left as they were.
						pd.dismiss();
						ToastUtil.showlong(MySettingActivity.this, "退出异常");

					}
				});
			}
		});
	}

}
