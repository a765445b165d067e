/*
 * Lets a user who forgot the password prove they own a registered phone number, then opens
 * ResetPasswordActivity with that number. Tapping the captcha button checks the number locally,
 * asks the server whether it is registered (getExist), and only then requests a code (getCaptcha).
 * The reply's realuts is kept as the expected code and starts a 120-second countdown. The
 * countdown task runs on the Timer thread and sends each remaining-second value to mHandler, which
 * updates the button and re-enables it at zero. The next button compares the typed code with the
 * stored realuts.
 */
package com.dorvator.pipidaoSimple.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.RandomCode;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面（输入手机号码，验证码）
 */
public class FindBackPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "FindBackPasswordActivity";
	private Button btn_back, btn_captcha, btn_next;
	private EditText et_tel, et_captcha;
	private Timer timer;
	/**
	 * Seconds left before another code may be requested; the timer thread decrements it and
	 * mHandler resets it to 120 after it reaches 0.
	 */
	private int recLen = 120;
	private MyTimerTask myTimerTask;
	private MyProcessDialog myProcessDialog;
	private static final int UPDATE_TEXT = 1;
	private String captcha;
	private String mobile;
	/**
	 * Expected code from the last successful getCaptcha reply; while it is null or empty, the next
	 * step rejects any typed code.
	 */
	private String realuts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findbackpassword);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		myProcessDialog = new MyProcessDialog(this, "正在加载，请稍后...");
		timer = new Timer();
		btn_back = (Button) findViewById(R.id.findbackpassword_btn_back);
		btn_back.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.findbackpassword_btn_next);
		btn_next.setOnClickListener(this);
		btn_captcha = (Button) findViewById(R.id.findbackpassword_btn_captcha);
		btn_captcha.setOnClickListener(this);
		et_tel = (EditText) findViewById(R.id.findbackpassword_et_name);
		et_captcha = (EditText) findViewById(R.id.findbackpassword_et_captcha);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findbackpassword_btn_back:// 返回登录界面
			Log.e(TAG, "findbackpassword_btn_back");
			finish();
			break;

		case R.id.findbackpassword_btn_captcha:// 获取验证码
			Log.e(TAG, "findbackpassword_btn_captcha");
			// 前台验证手机号是否符合规则
			if (et_tel.getText().toString().trim().length() != 11
					|| !isMobileNO(et_tel.getText().toString().trim())) {
				ToastUtil.showshort(this, "请输入正确的手机号");
				break;
			}
			String account = "YOUR_SMS_ACCOUNT";
			String pswd = "YOUR_SMS_PASSWORD";
			// 生成随机验证码
			captcha = RandomCode.getSecurityCode();
			// 得到用户输入的字符串
			mobile = et_tel.getText().toString().trim();
			// 短信内容
			String msg = "尊敬的用户：您的手机验证码：" + captcha + "，两分钟内有效；"
					+ "如不是您本人申请，请忽略此短信。";
			// The button is disabled before any request so repeated taps cannot start parallel
			// requests; every failure path in getExist and getCaptcha re-enables it, while success
			// keeps it disabled until the countdown ends.
			btn_captcha.setClickable(false);
			// 验证手机号是否已注册
			getExist(HttpURL.getExist, mobile, account, pswd, msg);
			btn_captcha.setBackgroundColor(Color.GRAY);
			break;

		case R.id.findbackpassword_btn_next:// 下一步：跳转到重置密码界面
			Log.e(TAG, "findbackpassword_btn_next");
			// 验证手机号验证码是否正确
			if (et_tel.getText().toString().trim().equals("")) {
				ToastUtil.showshort(this, "请输入手机号");
				break;
			}else if (et_captcha.getText().toString().trim().equals("")) {
				ToastUtil.showshort(this, "请输入验证码");
				break;
			}else if(et_tel.getText().toString().trim().length() != 11
					|| !isMobileNO(et_tel.getText().toString().trim())){
				ToastUtil.showshort(this, "请输入正确的手机号");
				break;
			}
			// The intent carries mobile, the number saved when the code was requested, not the
			// field's current text.
			if(realuts != null && !"".equals(realuts)){
				if (realuts.equals(et_captcha.getText().toString().trim())) {
					Intent intent = new Intent(this, ResetPasswordActivity.class);
					intent.putExtra("tel", mobile);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showshort(this, "验证码不正确");
				}
			}else{
				ToastUtil.showshort(this, "验证码不正确");
			}
			break;
			
		default:
			break;
		}
	}

	// 判断手机格式是否正确
	public static boolean isMobileNO(String mobiles) {
		// The number must be a 1, then one of the listed second-digit groups, then exactly eight
		// more digits; e.g. "13812345678" matches as "138" followed by "12345678".
		Pattern p = Pattern
				.compile("^((1[3,5,7,8][0-9])|(14[5,7])|(17[0,3,6,7,8]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	// 验证码等待2分钟定时器
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs once a second; the first tick sends 119, and the 120th sends 0 after cancelling
			// this task so no further ticks follow.
			recLen = recLen - 1;

			if (recLen == 0) {
				myTimerTask.cancel();
			}
			Message msg = new Message();
			msg.what = UPDATE_TEXT;
			msg.obj = recLen;
			mHandler.sendMessage(msg);
		}
	}

	// 处理视图显示
	Handler mHandler = new Handler() {
		// The handler runs on the looper it was bound to when the activity was built, which is the
		// main thread, so it can change the button. At 0 it restores the label and clickability
		// and resets recLen, so the next request counts from 120 again.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_TEXT:

				int time = ((Integer) msg.obj).intValue();
				if (time == 0) {
					btn_captcha.setText(getResources().getString(
							R.string.register_btn_captcha));
					btn_captcha.setClickable(true);
					recLen = 120;
				} else {
					btn_captcha.setText(time + "后重发");
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further messages reach mHandler after the screen closes.
		if (myTimerTask != null) {
			myTimerTask.cancel();
		}
	}

	/**
	 * 获得手机验证码
	 * 
	 * @param url
	 * @param phone
	 */
	private void getCaptcha(String url, String phone) {
		RequestParams params = new RequestParams();
		
		// Unlike getExist, this request sends its values as body parameters rather than query
		// parameters.
		params.addBodyParameter("type", "post");
		params.addBodyParameter("mobile", phone);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e(TAG, "onStart");
						myProcessDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "reply: " + responseInfo.result);
						myProcessDialog.dismiss();
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							// If parsing fails, realuts keeps its previous value, so an earlier
							// code would still be accepted by the next step.
							realuts = jsonObj.getString("realuts");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						myTimerTask = new MyTimerTask();
						// The countdown starts after any successful HTTP reply, first firing after
						// 1000 ms and then every 1000 ms.
						timer.schedule(myTimerTask, 1000, 1000);
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						myProcessDialog.dismiss();
						ToastUtil
								.showlong(
										FindBackPasswordActivity.this,
										getResources()
												.getString(R.string.toast_fail));
						// Re-enabled so the user can retry; the countdown is not started on
						// failure.
						btn_captcha.setClickable(true);
					}
				});
	}
	/**
	 * 后台验证号码是否存在
	 * 
	 * @param url
	 * @param tel
	 */
	private void getExist(String url, String tel,String account,String pswd,String msg) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "getaguid");
		params.addQueryStringParameter("tel", tel);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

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
							String realuts = jsonObj.getString("realuts");

							// "9" silently re-enables the button; "1" means the number is not
							// registered; any other value goes on to request a code for the saved
							// mobile, leaving the button disabled.
							if ("9".equals(realuts)) {
								btn_captcha.setClickable(true);
							}else if ("1".equals(realuts)) {
								ToastUtil.showshort(FindBackPasswordActivity.this, "该手机号码未注册");
								btn_captcha.setClickable(true);
							} else {
								getCaptcha(HttpURL.getCaptcha, mobile);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showshort(FindBackPasswordActivity.this, "操作失败");
							btn_captcha.setClickable(true);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "onFailure");
						myProcessDialog.dismiss();
						ToastUtil
						.showlong(
								FindBackPasswordActivity.this,
								getResources()
										.getString(R.string.toast_fail));
						btn_captcha.setClickable(true);
					}
				});
	}
	
	
}
