/*
 * Signs a user in with a phone number and password, then opens the main screen and logs in to the
 * chat service. A button click validates the fields and posts the MD5 of the password to the
 * server. A successful reply is unpacked into MySharedPreferences, and login_hx reads those values
 * back to log in through EMClient and set up the chat profile. The activity is registered with
 * ActivityCollector for its lifetime. Pressing back twice within two seconds closes every
 * collected activity.
 */
package com.dorvator.pipidaoSimple.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.PiPiDaoApplication;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.ActivityCollector;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.activity.MainActivity;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.service.AlarmService;
import com.dorvator.pipidaoSimple.utils.MD5;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	private EditText et_tel,et_pwd;
	private Button btn_login,btn_register,btn_forgetpw;
	private MyProcessDialog myProcessDialog;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Paired with removeActivity in onDestroy, so the collector holds this screen only while
		// it is alive.
		ActivityCollector.addActivity(this);
		initView();		
	}
	private void initView() {
		myProcessDialog = new MyProcessDialog(this,"正在加载，请稍后...");

		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.login_btn_register);
		btn_register.setOnClickListener(this);
		btn_forgetpw = (Button) findViewById(R.id.login_btn_forget_pw);
		btn_forgetpw.setOnClickListener(this);
		et_tel = (EditText) findViewById(R.id.login_et_name);
		et_pwd = (EditText) findViewById(R.id.login_et_password);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			Log.e(TAG, "login_btn_login");
			// The number check is only a length test: the trimmed text must be exactly 11
			// characters, without the isMobileNO pattern that RegisterActivity applies. The
			// password is trimmed before hashing, so surrounding spaces are never part of what is
			// sent.
			if(et_tel.getText().toString().trim().length()==11 ){
				if(!"".equals(et_pwd.getText().toString().trim())){
					String str_pwd = MD5.getMD5(et_pwd.getText().toString().trim());
					login(HttpURL.login,et_tel.getText().toString().trim(),str_pwd);
				}else{
					ToastUtil.showshort(this, "请输入密码");
				}
			}else{
				ToastUtil.showshort(this, "请输入正确的手机号");
			}
			break;
		case R.id.login_btn_register:
			Log.e(TAG, "login_btn_register");
			intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn_forget_pw:
			Log.e(TAG, "login_btn_forget_pw");
			intent = new Intent(this,FindBackPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * 登陆(提交到服务器)
	 * @param url
	 * @param usertel
	 * @param pwd
	 */
	private void login(String url, String usertel, String pwd) {
		// The password arrives here already hashed by MD5.getMD5, and mobiletype is always sent as
		// "2".
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "login");
		params.addBodyParameter("usertel", usertel);
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("mobiletype", "2");

		HttpUtils http = new HttpUtils();
		// Ten-second timeout; when it expires, or on any other transport error, onFailure shows
		// the generic failure toast.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: "+responseInfo.result);
				String json = responseInfo.result;
				JSONObject jsonObj;
				try {
					//判断是否存在
					jsonObj = new JSONObject(json);
					// realuts carries either a status code or, on success, the user record as a
					// nested JSON string. "0" means unknown user, "-1" wrong password and "9"
					// failure. Any other value is parsed as an object, so a reply of "5" lands in
					// the catch below and shows the failure toast.
					String realuts = jsonObj.getString("realuts");
					if("0".equals(realuts)){
						ToastUtil.showlong(LoginActivity.this, "用户不存在");
					}else if ("-1".equals(realuts)) {
						ToastUtil.showlong(LoginActivity.this, "密码错误");
					}else if ("9".equals(realuts)) {
						ToastUtil.showlong(LoginActivity.this, "操作失败");
					}else{
						jsonObj = new JSONObject(realuts);
						Log.e(TAG,"id="+jsonObj.getString("AGUID"));
						// Every key must be present: a missing one throws JSONException, which
						// stops the remaining writes and skips login_hx. These writes must happen
						// before login_hx, because it reads the user id and password back from
						// MySharedPreferences for the chat login.
						MySharedPreferences.put("sp_userid", jsonObj.getString("AGUID"));		
						MySharedPreferences.put("sp_username",jsonObj.getString("USERNAME"));		
						MySharedPreferences.put("sp_password",jsonObj.getString("PASSWORD"));		
						MySharedPreferences.put("sp_petname",jsonObj.getString("PETNAME"));		
						MySharedPreferences.put("sp_signatures",jsonObj.getString("SIGNATURES"));		
						MySharedPreferences.put("sp_usertel",jsonObj.getString("USERTEL"));		
						MySharedPreferences.put("sp_userface",jsonObj.getString("USERFACE"));		
						MySharedPreferences.put("sp_sharelocation",jsonObj.getString("GETLOCATION"));		
						// Held statically so the chat success callback can push it as the chat
						// nickname.
						PiPiDaoApplication.currentUserNick=jsonObj.getString("USERNAME");
						//跳转到主页面并登录环信
						login_hx();
						// Runs as soon as login_hx returns, replacing the GETLOCATION value stored
						// above with "1". The chat login itself finishes later in its callback.
						MySharedPreferences.put("sp_sharelocation","1");
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastUtil.showlong(LoginActivity.this, "操作失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				ToastUtil.showlong(LoginActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * 登录环信
	 */
	private void login_hx() {
		// MainActivity is started before the chat login is attempted, so it opens whether or not
		// that login succeeds; this screen finishes only on chat success.
		Intent intent = new Intent(this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		//进行环信登录
		final DemoHelper helper=DemoHelper.getInstance();
		//将用户名设置到环信帮助类
		helper.setCurrentUserName(MySharedPreferences.getUserId());
		Log.d(TAG, "EMClient.getInstance().login");
		Log.i(TAG, "MySharedPreferences.getUserId()= "+MySharedPreferences.getUserId());
		// 调用sdk登陆方法登陆聊天服务器
		EMClient.getInstance().login(MySharedPreferences.getUserId(), MySharedPreferences.getPassWord(), new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "login: onSuccess");
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();

				// 更新当前用户的nickname
				boolean updatenick = EMClient.getInstance().updateCurrentUserNick(PiPiDaoApplication.currentUserNick.trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}

				//用户昵称
				if(!"".equals(MySharedPreferences.getPetName())){
					DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(MySharedPreferences.getPetName());
					//用户头像
					DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(HttpURL.IP+MySharedPreferences.getUserface());
				}

				// If the download throws, data stays null and is still handed to uploadUserAvatar.
				byte[] data = null;
				try {
					data = readImage(HttpURL.IP+MySharedPreferences.getUserface());
				} catch (Exception e) {
					e.printStackTrace();
				}

				//上传头像
				DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(data);
				// The current user is also saved as an EaseUser keyed by AGUID, with the same
				// avatar URL.
				EaseUser easeUser=new EaseUser(MySharedPreferences.getUserId());
				easeUser.setAvatar(HttpURL.IP+MySharedPreferences.getUserface());
				DemoHelper.getInstance().saveOther(easeUser);
				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
				// AlarmService is started and the login screen finished only after the chat login
				// succeeds.
				startService(new Intent(LoginActivity.this,AlarmService.class));
				finish();
			}
			@Override
			public void onProgress(int progress, String status) {
				Log.d(TAG, "login: onProgress");
			}
			@Override
			public void onError(final int code, final String message) {
				Log.d(TAG, "login: onError: " + code);
				// The toast is posted with runOnUiThread so it is shown on the UI thread,
				// whichever thread delivers the callback.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 通过url去下载imagebyte数组
	 * @param path
	 * @return
	 * @throws Exception
	 */
	private static byte[] readImage(String path) throws Exception {
		// 1.定义一个url，封装了制定资源的路径
		URL url = new URL(path);
		// 2.调用url方法，得到一个httpurlconnection联接
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 3.设置请求方式 GET一定要大写
		conn.setRequestMethod("GET");
		// 4.设置超时的时间
		conn.setConnectTimeout(5000);
		// 5.获取服务器端返回的流数据
		InputStream inStream = conn.getInputStream(); // 获取服务器返回的流数据
		// 调用自定义方法,将流数据转换为byte数组
		try {
			// Reads the whole image body into memory; only the 5000 ms connect timeout is set
			// here. The finally block closes the stream and disconnects even when reading throws.
			return readStream(inStream);
		} finally {
			inStream.close();
			conn.disconnect();
		}
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, so a 2500-byte body takes reads
	 * of 1024, 1024 and 452 bytes. It also closes the input stream itself, so the close in
	 * readImage's finally block runs on a stream that is already closed.
	 */
	private static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		// 将输入流写入到输出流中去
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);//读取输入流，将数据写成输出流中
		}

		outSteam.close();
		inStream.close();//关闭输入流
		return outSteam.toByteArray();// 获取流的byte数组
	}

	/**
	 * Static, so the time of the last back press is shared across instances of this screen. Its
	 * starting value of 0 makes the first press always show the hint.
	 */
	private static long exitTime = 0;// 双击退出改变
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the default finish never runs. Only the first ACTION_DOWN of
		// a press counts, not auto-repeats from holding the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				exiApp(); 
			}
			return true; 
		} else {
			return super.onKeyDown(keyCode, event); 
		}
	}
	/**
	 * Example: a press at 10000 ms with exitTime 0 shows the hint and stores 10000. A press at
	 * 11500 ms is 1500 ms later, so finishAll runs. A press at 12500 ms instead would show the
	 * hint again and store the new time.
	 */
	public void exiApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) // 如果两次按键时间间隔大于2秒，则不退出  
		{
			Toast.makeText(LoginActivity.this,"再按一次返回键退出皮皮岛",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();// 更新时间  
		} else {	
			ActivityCollector.finishAll();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
