/*
 * Registers a new account by first requesting a verification code for a phone number, then posting
 * the number with the MD5 of the password. getCaptcha stores the code the server returns in
 * realuts and starts a once-per-second MyTimerTask. register is called only when the typed code
 * equals realuts. The countdown runs on the Timer's thread and reaches the button only through
 * mHandler, which shows the remaining seconds and re-enables the button at zero.
 */
package com.dorvator.pipidaoSimple.login;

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
import com.dorvator.pipidaoSimple.utils.MD5;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RegisterActivity";
	private Button btn_back,btn_register,btn_captcha;
	private EditText et_name,et_pwd,et_captcha;
	private String pwd,mobile;	
	/**
	 * Stays null until a code request succeeds, and is replaced on each later successful request.
	 */
	private String realuts;//服务器返回的验证码
	private MyProcessDialog myProcessDialog;
	private Timer timer;
	private MyTimerTask myTimerTask;
	private static final int UPDATE_TEXT=1;
	/**
	 * Seconds left before another code can be requested. MyTimerTask decrements it, and the
	 * handler resets it to 120 at zero.
	 */
	private int recLen=120;//120秒
	/**
	 * The button is updated here rather than in the TimerTask because the task runs on the Timer's
	 * background thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TEXT:
				// msg.obj is the boxed remaining count. At 0 the button text, clickability and
				// counter are restored, so the next request counts down from 120 again.
				int int_reclen=(Integer) msg.obj;
				if(int_reclen==0){
					btn_captcha.setText(getResources().getString(R.string.register_btn_captcha));
					btn_captcha.setClickable(true);
					recLen=120;
				}else{
					btn_captcha.setText(int_reclen+"后重发");
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	private void initView() {
		myProcessDialog = new MyProcessDialog(this,"正在加载，请稍后...");
		timer = new Timer();

		btn_back = (Button) findViewById(R.id.register_btn_back);
		btn_back.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.register_btn_register);
		btn_register.setOnClickListener(this);
		btn_captcha = (Button) findViewById(R.id.register_btn_captcha);
		btn_captcha.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.register_et_name);
		et_pwd = (EditText) findViewById(R.id.register_et_password);
		et_captcha = (EditText) findViewById(R.id.register_et_captcha);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn_back:
			//返回
			Log.e(TAG, "register_btn_back");
			finish();
			
			break;
		case R.id.register_btn_captcha:
			//获取验证码
			Log.e(TAG, "register_btn_register");
			// A code is requested only when the trimmed number is 11 characters, passes isMobileNO
			// and a password is entered. The button is made unclickable before sending. It becomes
			// clickable again on request failure or when the countdown reaches zero.
			if(et_name.getText().toString().trim().length()==11 &&isMobileNO(et_name.getText().toString().trim())){
				if(!"".equals(et_pwd.getText().toString().trim())){
					// mobile is captured only here. register later sends this value, not whatever
					// the number field holds at that time.
					mobile = et_name.getText().toString().trim();
					btn_captcha.setClickable(false);
					getCaptcha(HttpURL.getCaptcha,mobile);
					btn_captcha.setBackgroundColor(Color.GRAY);
				}else{
					ToastUtil.showshort(this, "请输入密码");
				}
			}else{
				ToastUtil.showshort(this, "请输入正确的手机号");
			}
			
			break;
		case R.id.register_btn_register:
			//注册
			Log.e(TAG, "register_btn_register");
			if(et_name.getText().toString().trim().length()==11 &&isMobileNO(et_name.getText().toString().trim())){
				if(!"".equals(et_pwd.getText().toString().trim())){
					if((realuts==null && !"".equals(realuts)) || !realuts.equals(et_captcha.getText().toString().trim())){
						ToastUtil.showlong(this, "验证码错误");
					}else{
						String str_pwd = MD5.getMD5(et_pwd.getText().toString().trim());
						// Reached only after the same field checks and a match between the typed
						// code and the stored one.
						register(HttpURL.register,mobile,str_pwd);	
					}
				}else{
					ToastUtil.showshort(this, "请输入密码");
				}
			}else{
				ToastUtil.showshort(this, "请输入正确的手机号");
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer posts to mHandler after the screen is gone.
		if(myTimerTask!=null){
			myTimerTask.cancel();
		}
	}

	/**
	 * 获取注册验证码
	 * @param url
	 * @param phone
	 */
	private void getCaptcha(String url, String phone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "post");
		params.addBodyParameter("mobile", phone);
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+responseInfo.result);
				myProcessDialog.dismiss();
				String json = responseInfo.result;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(json);
					// If the reply cannot be parsed, realuts keeps its previous value, yet the
					// countdown below still starts.
					realuts = jsonObj.getString("realuts");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//开启重发倒计时
				myTimerTask = new MyTimerTask();
				// The first tick comes after one second and then one every second, so starting
				// from 120 the button reaches zero after about 120 seconds.
				timer.schedule(myTimerTask, 1000, 1000);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(RegisterActivity.this, getResources().getString(R.string.toast_fail));
				btn_captcha.setClickable(true);
			}
		});
	}

	/**
	 * 注册（提交到服务器）
	 * @param url
	 * @param usertel
	 * @param pwd
	 */
	private void register(String url, String usertel, String pwd) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "register");
		params.addBodyParameter("usertel", usertel);
		params.addBodyParameter("pwd", pwd);

		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+responseInfo.result);
				String json = responseInfo.result;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					// Only "1" is treated as an existing account. Any other value counts as
					// success and closes this screen to return to login. A parse failure only
					// logs, and the dialog is dismissed in every case after the try.
					if("1".equals(realuts)){
						ToastUtil.showlong(RegisterActivity.this, "用户已存在，请登录");
					}else{
						ToastUtil.showlong(RegisterActivity.this, "注册成功，请登录");
						//注册成功后，消除此页面，显示登录页面
						finish();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(RegisterActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}
	/**
	 * 验证手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// A number must be a 3-character prefix from the listed groups, all starting with 1,
		// followed by exactly 8 digits: 11 characters in all. A number starting 145 then eight
		// digits matches; one starting 12 never does.
		Pattern p = Pattern
				.compile("^((1[3,5,7,8][0-9])|(14[5,7])|(17[0,3,6,7,8]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			// Runs on the Timer thread. When the count reaches 0 it cancels the task through
			// myTimerTask, and the final message carrying 0 is still sent.
			recLen--;
			if(recLen==0){
				myTimerTask.cancel();
			}
			Message msg=new Message();
			msg.what=UPDATE_TEXT;
			msg.obj=recLen;
			mHandler.sendMessage(msg);

		}

	}


}
