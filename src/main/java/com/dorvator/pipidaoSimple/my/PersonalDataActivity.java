/*
 * Shows the signed-in user's profile and lets them replace their avatar. On each resume it POSTs a
 * "userinfo" request and copies the reply into the views and into a PersonalDataBean, which the
 * edit screen receives. Tapping the head opens a bottom popup that starts a camera or album
 * screen. The chosen image arrives later as a "com.dorvator.pipidao.headpoto" broadcast, goes to
 * the server Base64-encoded, and a successful upload re-logs into the EMClient chat SDK to push
 * the new avatar there. The is_userface flag is shared across these steps: it stops onResume from
 * refetching while an upload is in flight.
 */
package com.dorvator.pipidaoSimple.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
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
import android.widget.TextView;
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
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.bean.PersonalDataBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.groupchat.GroupQRCodeActivity;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.photo.Bimp;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;
import com.dorvator.pipidaoSimple.views.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalDataActivity extends BaseActivity implements OnClickListener {

	private Button btn_back,tv_editdata;
	private static final String TAG = "PersonalDataActivity";
	private Intent intent;
	private RoundImageView iv_head;
	private TextView tv_head_name,tv_head_sign,tv_name,tv_tel,tv_email,tv_sex,tv_addr,tv_sign;
	private LinearLayout ll_head_bg;
	/**
	 * Filled by getPersonalData and handed to EditDataActivity; until the first reply arrives it
	 * holds a freshly constructed bean.
	 */
	private PersonalDataBean personalDataBean;
	private MyProcessDialog myProcessDialog;
	private MyBroadCast myBroadCast;
	/**
	 * True from the moment an avatar broadcast arrives until editUserface's callback fires,
	 * success or failure; while true, onResume skips the profile refetch so it cannot race the
	 * upload.
	 */
	private boolean is_userface = false;
	/**
	 * Holds the raw image bytes from the most recent avatar broadcast.
	 */
	private byte[] data;
	private LinearLayout person_qrcode;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldata);
		myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
		personalDataBean = new PersonalDataBean();
		initView();
	}

	private void initView() {
		person_qrcode = (LinearLayout) findViewById(R.id.person_qrcode);
		person_qrcode.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.personaldata_tv_back);
		btn_back.setOnClickListener(this);
		tv_editdata = (Button) findViewById(R.id.personaldata_tv_edit);
		tv_editdata.setOnClickListener(this);
		iv_head = (RoundImageView) findViewById(R.id.personaldata_iv_head);
		iv_head.setOnClickListener(this);
		ll_head_bg = (LinearLayout) findViewById(R.id.personaldata_ll_head);
		ll_head_bg.setBackgroundResource(R.drawable.my_iv_bg);
		tv_head_name = (TextView) findViewById(R.id.personaldata_head_tv_name);
		tv_head_sign = (TextView) findViewById(R.id.personaldata_head_tv_sign);
		tv_name = (TextView) findViewById(R.id.personaldata_tv_name);
		tv_email = (TextView) findViewById(R.id.personaldata_tv_email);
		tv_sex = (TextView) findViewById(R.id.personaldata_tv_sex);
		tv_addr = (TextView) findViewById(R.id.personaldata_tv_addr);
		// The null check keeps the receiver from being registered twice; onDestroy unregisters it
		// and nulls the field again.
		if (myBroadCast == null) {
			myBroadCast = new MyBroadCast();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.dorvator.pipidao.headpoto");
			registerReceiver(myBroadCast, intentFilter);
			Log.e(TAG, "开启广播");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personaldata_tv_back:
			Log.e(TAG, "personaldata_tv_back");
			finish();
			break;
		case R.id.personaldata_tv_edit:
			Log.e(TAG, "personaldata_tv_edit");
			intent = new Intent(this, EditDataActivity.class);
			intent.putExtra("personaldata", personalDataBean);
			startActivity(intent);
			break;
		case R.id.personaldata_iv_head:
			Log.e(TAG, "personaldata_iv_head");
			getheadPhoto();
			break;
		case R.id.person_qrcode:
			intent = new Intent(this,GroupQRCodeActivity.class);
			intent.putExtra("id", "ppdUser");
			// The QR screen gets the fixed id "ppdUser" plus a prefixed user id, e.g. user id 42
			// gives "ppdUser_42".
			intent.putExtra("ppdUser", "ppdUser_"+ MySharedPreferences.getUserId());
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the camera or album screen also triggers onResume, so the flag keeps a
		// profile fetch from running alongside the upload.
		if (!is_userface) {
			getPersonalData(HttpURL.getPersonalData, MySharedPreferences.getUserId());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadCast != null) {
			Log.e(TAG, "注销广播");
			unregisterReceiver(myBroadCast);
			myBroadCast = null;
		}
		// Clearing the head image and background drops the views' references to their bitmaps when
		// the screen goes away.
		iv_head.setImageBitmap(null);
		ll_head_bg.setBackgroundDrawable(null);
	}

	/**
	 * 获取图片
	 */
	private void getheadPhoto() {
		// The popup is rebuilt on every tap, so no popup state survives between taps.
		final PopupWindow pop_buttom = new PopupWindow(this);// 创建一个弹出式窗口对象
		View view = getLayoutInflater().inflate(R.layout.popupwindow_bottom_headphoto, null);// 取得PopupWindow的View
		final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.pop_bottom_headphoto_ll_popup);
		pop_buttom.setWidth(LayoutParams.FILL_PARENT);// 设置宽度
		pop_buttom.setHeight(LayoutParams.WRAP_CONTENT);// 设置高度
		// A non-null background together with setOutsideTouchable is what lets a touch outside the
		// popup dismiss it.
		pop_buttom.setBackgroundDrawable(new BitmapDrawable());// 设置背景图

		pop_buttom.setFocusable(true);
		pop_buttom.setOutsideTouchable(true);
		pop_buttom.setContentView(view);
		// The slide-in animation is cleared by every dismiss path below, so each handler pairs
		// dismiss with clearAnimation.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_in));
		View rootview = getLayoutInflater().inflate(R.layout.activity_personaldata, null);// 取得跟View
		pop_buttom.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.pop_bottom_headphoto_parent);
		Button btn_camera = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_camera);// 相机
		Button btn_local = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_local);// 相册
		Button btn_cancel = (Button) view.findViewById(R.id.pop_bottom_headphoto_btn_cancel);// 取消button
		// Tapping the dimmed area around the panel closes the popup the same way Cancel does.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image comes back through the headpoto broadcast, not through an
				// activity result.
				intent = new Intent(PersonalDataActivity.this, UseCameraActivity.class);
				startActivity(intent);
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_local.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(PersonalDataActivity.this, LocalPhotoActivity.class);
				startActivity(intent);
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_buttom.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * 获取个人资料
	 * 
	 * @param url
	 * @param aguid
	 */
	private void getPersonalData(String url, String aguid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "userinfo");
		params.addBodyParameter("aguid", aguid);
		HttpUtils http = new HttpUtils();
		// The timeout value is in milliseconds, so 10000 gives 10 seconds.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// getString also succeeds when "realuts" holds an array, because the value is
					// converted to its text form. That lets the same key be tested for the failure
					// code "9" first and re-read as an array below.
					String realuts = jsonObj.getString("realuts");
					// A reply of {"realuts":"9"} shows a toast and closes the screen. Any other
					// value is parsed as an array of user objects, and a value that is not an
					// array lands in the catch.
					if ("9".equals(realuts)) {
						ToastUtil.showlong(PersonalDataActivity.this, "操作失败");
						finish();
					} else {
						JSONArray realutsArray = jsonObj.getJSONArray("realuts");
						// Each element overwrites the views and the bean, so when the array holds
						// several users the last one is what stays on screen.
						for (int i = 0; i < realutsArray.length(); i++) {
							JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
							String face = userJsonObject.getString("USERFACE");
							userJsonObject.getString("USERNAME");
							String petname = userJsonObject.getString("PETNAME");
							String tel = userJsonObject.getString("USERTEL");
							String signatures = userJsonObject.getString("SIGNATURES");
							String email= "";
							// A field arriving as JSON null reads back as the text "null". It is
							// blanked here, except for sex below, which falls back to "男".
							if(userJsonObject.getString("USEREMAIL").equals("null")){
								email= "";
							}else{
								email= userJsonObject.getString("USEREMAIL");
							}
							String sex= "";
							if(userJsonObject.getString("SEX").equals("null")){
								sex= "男";
							}else{
								sex= userJsonObject.getString("SEX");
							}
							String addr= "";
							if(userJsonObject.getString("REGION").equals("null")){
								addr= "";
							}else{
								addr= userJsonObject.getString("REGION");
							}
							// USERFACE is a path relative to HttpURL.IP, so the loader gets the
							// two joined.
							xUtilsImageLoader.getInstance().display(iv_head, HttpURL.IP + face);
							tv_name.setText(tel);
							tv_head_sign.setText(signatures);
							tv_head_name.setText(petname);
							tv_email.setText(email);
							tv_sex.setText(sex);
							tv_addr.setText(addr);
							personalDataBean.setName(petname);
							personalDataBean.setTel(tel);
							personalDataBean.setEmail(email);
							personalDataBean.setSex(sex);
							personalDataBean.setAddr(addr);
							personalDataBean.setSign(signatures);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastUtil.showlong(PersonalDataActivity.this, "操作失败");
				}
				// The dialog is dismissed on both the normal and the JSON-error path, but not in
				// the "9" branch before finish.
				myProcessDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				myProcessDialog.dismiss();
				ToastUtil.showlong(PersonalDataActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	/**
	 * 编辑头像
	 * 
	 * @param url
	 * @param userid
	 * @param photourl
	 */
	private void editUserface(String url, String userid, String photourl) {
		// The photourl parameter carries the Base64 image text built in MyBroadCast, not a URL.
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "userface");
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("photourl", photourl);
		HttpUtils http = new HttpUtils();
		// 设置超时10秒
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				Log.e(TAG, "onStart");
				myProcessDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "reply: " + responseInfo.result);
				// Cleared before parsing so that any outcome lets the next onResume fetch the
				// profile again.
				is_userface = false;
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					String realuts = jsonObj.getString("realuts");
					if ("9".equals(realuts)) {
						ToastUtil.showlong(PersonalDataActivity.this, "操作失败");
						finish();
					} else {
						// Unlike getPersonalData, a successful "realuts" here is itself a JSON
						// object in text form, read again to get the stored "userface" path.
						jsonObj = new JSONObject(realuts);
						String userface = jsonObj.getString("userface");
						Log.e(TAG, "userface=" + userface);
						xUtilsImageLoader.getInstance().display(iv_head, HttpURL.IP + userface);
						// 放入缓存中
						MySharedPreferences.put("sp_userface", userface);
						myProcessDialog.dismiss();
						// Runs only after the server has accepted the new avatar, so the chat
						// profile is updated with the new path.
						loginHx();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myProcessDialog.dismiss();
					ToastUtil.showlong(PersonalDataActivity.this, "操作失败");
				}
				// 释放资源
				Bimp.tempSelectBitmap.clear();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "onFailure");
				is_userface = false;
				myProcessDialog.dismiss();
				ToastUtil.showlong(PersonalDataActivity.this, getResources().getString(R.string.toast_fail));
			}
		});
	}

	private void loginHx() {
		// Logs in again with the stored id and password; all avatar and nickname syncing happens
		// inside onSuccess.
		EMClient.getInstance().login(MySharedPreferences.getUserId(), MySharedPreferences.getPassWord(),
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						Log.d(TAG, "login: onSuccess");
						// 加载所有群组和会话到内存
						EMClient.getInstance().groupManager().loadAllGroups();
						EMClient.getInstance().chatManager().loadAllConversations();
						// 更新当前用户的nickname
						boolean updatenick = EMClient.getInstance().updateCurrentUserNick(PiPiDaoApplication.currentUserNick.trim());
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}

						// The nickname and avatar URL are pushed to the profile manager only when
						// a pet name is stored.
						if (!"".equals(MySharedPreferences.getPetName())) {
							DemoHelper.getInstance().getUserProfileManager()
									.updateCurrentUserNickName(MySharedPreferences.getPetName());
							DemoHelper.getInstance().getUserProfileManager()
									.setCurrentUserAvatar(HttpURL.IP + MySharedPreferences.getUserface());
							Log.i(TAG, "DemoHelper MySharedPreferencesUtils.getUserface()= "
									+ MySharedPreferences.getUserface());
						}

						// If the download throws, data stays null and that null is still passed to
						// uploadUserAvatar.
						byte[] data = null;
						try {
							// The image is read back from the server rather than taken from the
							// activity's data field, so it matches what the server stored.
							data = readImage(HttpURL.IP + MySharedPreferences.getUserface());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(data);

						// save current user
						EaseUser easeUser = new EaseUser(MySharedPreferences.getUserId());
						easeUser.setAvatar(HttpURL.IP + MySharedPreferences.getUserface());
						DemoHelper.getInstance().saveOther(easeUser);

						DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

					}

					@Override
					public void onProgress(int progress, String status) {
						Log.d(TAG, "login: onProgress");
					}

					@Override
					public void onError(final int code, final String message) {
						Log.d(TAG, "login: onError: " + code);
						// The error callback is wrapped in runOnUiThread so the toast is shown on
						// the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				});
	}

	/**
	 * Blocking GET of the full avatar file with a 5-second connect timeout. The stream and
	 * connection are closed in finally even if reading fails, and any exception reaches the
	 * caller.
	 */
	private static byte[] readImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);
		// 如果请求成功网络文件读取正确
		InputStream inStream = conn.getInputStream();
		try {
			return readStream(inStream);
		} finally {
			inStream.close();
			conn.disconnect();
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte file
	 * is read as 1024, 1024 and 452 bytes.
	 */
	private static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			// 每读取一次即写入到输出流中保存
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

	/**
	 * Starts the upload half of the avatar flow for whatever sends the headpoto action with a
	 * "bitmap" byte-array extra.
	 */
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dorvator.pipidao.headpoto")) {
				myProcessDialog.show();
				// Set before the request is sent, so an onResume that fires while the upload runs
				// skips the profile fetch.
				is_userface = true;
				byte[] b = intent.getByteArrayExtra("bitmap");
				data = b;
				// Base64.DEFAULT inserts line breaks about every 76 characters, and the server
				// receives the text with those breaks.
				String string = Base64.encodeToString(b, Base64.DEFAULT);
				editUserface(HttpURL.editUserface, MySharedPreferences.getUserId(), string);
				Log.i("info", string);
			}
		}
	}

}
