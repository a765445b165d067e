/*
 * Drives the account screens under Robolectric against TestServer, which starts once for the class
 * and is drained after each test. Each job test fills fields with type and presses buttons with
 * click. It then checks toasts, started activities and services, preferences and the chat login,
 * and asks the server directly through call whether the change took effect there. SMS codes are
 * taken from the text the backend prints. Every test registers fresh random phones, so no test
 * depends on another's users. The second group checks input rules and error answers, and helpers
 * at the end wrap registration, login and code lookup.
 */
package com.dorvator.pipidaoSimple;

import static com.dorvator.pipidaoSimple.TestServer.call;
import static com.dorvator.pipidaoSimple.TestServer.click;
import static com.dorvator.pipidaoSimple.TestServer.logIn;
import static com.dorvator.pipidaoSimple.TestServer.phone;
import static com.dorvator.pipidaoSimple.TestServer.printed;
import static com.dorvator.pipidaoSimple.TestServer.toast;
import static com.dorvator.pipidaoSimple.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.PopupWindow;

import com.dorvator.pipidaoSimple.activity.MainActivity;
import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.login.FindBackPasswordActivity;
import com.dorvator.pipidaoSimple.login.LoginActivity;
import com.dorvator.pipidaoSimple.login.RegisterActivity;
import com.dorvator.pipidaoSimple.login.ResetPasswordActivity;
import com.dorvator.pipidaoSimple.my.MySettingActivity;
import com.dorvator.pipidaoSimple.service.AlarmService;
import com.dorvator.pipidaoSimple.utils.MD5;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.hyphenate.chat.EMClient;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, recover a password, log out, push client id. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Used only for the ids of loggedIn users.
	 */
	private static final Random random = new Random();

	@BeforeClass
	public static void server() {
		// Runs once for the class, so all tests share one server.
		TestServer.start();
	}

	@After
	public void drain() {
		// Runs after every test, passed or failed, so the next test starts from what drain leaves.
		TestServer.drain();
	}

	// ---- jobs

	@Test
	public void register() throws Exception {
		// A fresh phone for each run, so registering it cannot meet an existing user.
		String phone = phone();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_et_name, phone);
		type(a, R.id.register_et_password, "secret1");
		// The code must be requested before it can be read, since smsCode waits for the backend to
		// print it.
		click(a, R.id.register_btn_captcha);
		type(a, R.id.register_et_captcha, smsCode(phone));
		click(a, R.id.register_btn_register);
		toast("注册成功，请登录");
		// The screen closes only after the success toast.
		assertTrue(a.isFinishing());
		// the server keeps the phone with the password's MD5: logging in with it gives the user
		JSONObject user = new JSONObject(login(phone, "secret1"));
		assertEquals(phone, user.getString("USERTEL"));
		// A wrong password for a registered phone answers "-1".
		assertEquals("-1", login(phone, "secret2"));
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		String phone = newUser("pw3");
		// The user's AGUID, looked up by phone; a successful login must leave it as both the chat
		// user and the stored user id.
		String id = call("userinfo.aspx", "type", "getaguid", "tel", phone);
		LoginActivity a = loginScreen(phone, "pw3");
		// Login finishes asynchronously, so waitFor polls until both the chat login and the
		// screen's finish have happened.
		TestServer.waitFor(() -> id.equals(EMClient.getInstance().getCurrentUser()) && a.isFinishing());
		assertEquals(id, MySharedPreferences.getUserId());
		assertEquals(phone, prefs().getString(Constants.SP_USERTEL, null));
		// The stored password is the MD5 of the typed one.
		assertEquals(MD5.getMD5("pw3"), MySharedPreferences.getPassWord());
		// The screen that opens after login is MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// AlarmService can start after the screen has finished, so it is waited for separately.
		TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertEquals(AlarmService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void recoverPassword() throws Exception {
		String phone = newUser("old4");
		FindBackPasswordActivity f = Robolectric.buildActivity(FindBackPasswordActivity.class).setup().get();
		type(f, R.id.findbackpassword_et_name, phone);
		click(f, R.id.findbackpassword_btn_captcha);
		type(f, R.id.findbackpassword_et_captcha, smsCode(phone));
		click(f, R.id.findbackpassword_btn_next);
		// The next screen carries the phone as the "tel" extra.
		Intent next = shadowOf(f).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("tel"));
		assertTrue(f.isFinishing());

		// Built with the very intent the first screen sent, so it gets the same extras.
		ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
		type(r, R.id.resetpassword_et_pw, "new4");
		click(r, R.id.resetpassword_btn_submit);
		toast("修改成功");
		assertTrue(r.isFinishing());
		// After the reset, the old password answers "-1".
		assertEquals("-1", login(phone, "old4"));

		// the new password logs in on the login screen
		String id = call("userinfo.aspx", "type", "getaguid", "tel", phone);
		LoginActivity l = loginScreen(phone, "new4");
		TestServer.waitFor(() -> id.equals(EMClient.getInstance().getCurrentUser()) && l.isFinishing());
		assertEquals(id, MySharedPreferences.getUserId());
	}

	@Test
	public void logOut() throws Exception {
		// Sets up a logged-in user locally, without any server account.
		loggedIn();
		MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		click(a, R.id.mysetting_ll_exit);
		// Exit shows a confirmation popup; only its confirm button logs the user out.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.exit_pop_ll_sure).performClick();
		TestServer.waitFor(() -> a.isFinishing());
		assertFalse(pop.isShowing());
		// Logging out signs out of chat, clears the stored user id and phone, stops AlarmService
		// and opens the login screen.
		assertNull(EMClient.getInstance().getCurrentUser());
		assertEquals("", MySharedPreferences.getUserId());
		assertNull(prefs().getString(Constants.SP_USERTEL, null));
		assertEquals(AlarmService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushClientId() throws Exception {
		String id = call("userinfo.aspx", "type", "getaguid", "tel", newUser("pw15"));
		// AlarmService reads the user id from preferences, so it is stored before the service
		// starts.
		MySharedPreferences.put(Constants.SP_USERID, id);
		// AlarmService starts the push service, whose id reaches GeTuiPushReceiver by broadcast
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
		// Waits for the receiver's success log, after which the client id has reached the server.
		TestServer.waitFor(() -> ShadowLog.getLogsForTag("GeTuiPushReceiver").stream()
				.anyMatch(l -> l.msg.contains("上传token成功")));
		String cid = null;
		// Takes the client id from the last broadcast whose "action" extra is 10002.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (i.getIntExtra("action", 0) == 10002) cid = i.getStringExtra("clientid");
		// the server already holds that id for the user: sending it again changes nothing
		assertEquals("0", call("userinfo.aspx", "type", "settoken", "userid", id, "token", cid));
		// Destroys the service so it does not outlive this test.
		service.destroy();
	}

	// ---- rules and error paths

	@Test
	public void register_inputChecks_wrongCode_existingPhone() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_et_name, "12345678901");
		type(a, R.id.register_et_password, "p");
		click(a, R.id.register_btn_captcha);
		// Both the code button and the register button reject this eleven-digit number as a phone.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		click(a, R.id.register_btn_register);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		String phone = phone();
		type(a, R.id.register_et_name, phone);
		type(a, R.id.register_et_password, "");
		click(a, R.id.register_btn_captcha);
		// With a valid phone, an empty password blocks both buttons.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		click(a, R.id.register_btn_register);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// no code asked for yet, then a wrong one: nothing is registered
		type(a, R.id.register_et_password, "p");
		// A code typed before any was requested is refused.
		type(a, R.id.register_et_captcha, "123456");
		click(a, R.id.register_btn_register);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		click(a, R.id.register_btn_captcha);
		// Appending a digit gives a code that cannot match the one sent.
		type(a, R.id.register_et_captcha, smsCode(phone) + "1");
		click(a, R.id.register_btn_register);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The server still answers "0" for this phone, unlike "-1" for a registered phone with a
		// wrong password.
		assertEquals("0", login(phone, "p"));

		// a phone already registered, with the right code
		String taken = newUser("first");
		RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(b, R.id.register_et_name, taken);
		type(b, R.id.register_et_password, "second");
		click(b, R.id.register_btn_captcha);
		type(b, R.id.register_et_captcha, smsCode(taken));
		click(b, R.id.register_btn_register);
		// A registered phone is refused even with a valid code; the screen stays open and the new
		// password does not log in.
		toast("用户已存在，请登录");
		assertFalse(b.isFinishing());
		assertEquals("-1", login(taken, "second"));
	}

	@Test
	public void logIn_unknownUser_wrongPassword_badPhone() throws Exception {
		// A phone that nobody has registered.
		LoginActivity a = loginScreen(phone(), "x");
		toast("用户不存在");
		String phone = newUser("right");
		type(a, R.id.login_et_name, phone);
		type(a, R.id.login_et_password, "wrong");
		click(a, R.id.login_btn_login);
		toast("密码错误");
		// Ten digits is refused as a phone.
		type(a, R.id.login_et_name, "1391234567");
		click(a, R.id.login_btn_login);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_et_name, phone);
		// A single space counts as no password.
		type(a, R.id.login_et_password, " ");
		click(a, R.id.login_btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// None of the failures stored a user or left the screen.
		assertEquals("", MySharedPreferences.getUserId());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void recoverPassword_unregisteredPhone_inputChecks_wrongCode() throws Exception {
		FindBackPasswordActivity f = Robolectric.buildActivity(FindBackPasswordActivity.class).setup().get();
		// With an empty phone, the next button asks for the phone first.
		click(f, R.id.findbackpassword_btn_next);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(f, R.id.findbackpassword_et_name, "1391234567");
		click(f, R.id.findbackpassword_btn_captcha);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// With a bad phone and no code, next asks for the code before it checks the phone's
		// format.
		click(f, R.id.findbackpassword_btn_next);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(f, R.id.findbackpassword_et_captcha, "123456");
		click(f, R.id.findbackpassword_btn_next);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// a phone nobody registered gets no code
		String stranger = phone();
		type(f, R.id.findbackpassword_et_name, stranger);
		click(f, R.id.findbackpassword_btn_captcha);
		toast("该手机号码未注册");
		// The backend printed no code for this phone.
		assertFalse(printed().contains("SMS code for " + stranger));
		click(f, R.id.findbackpassword_btn_next);
		// Next then fails with the code still typed, since no code was sent to this phone.
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		String phone = newUser("keep");
		type(f, R.id.findbackpassword_et_name, phone);
		click(f, R.id.findbackpassword_btn_captcha);
		type(f, R.id.findbackpassword_et_captcha, smsCode(phone) + "1");
		click(f, R.id.findbackpassword_btn_next);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());

		// the reset screen: an empty password, and a phone the server does not know
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class).putExtra("tel", stranger);
		ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, i).setup().get();
		click(r, R.id.resetpassword_btn_submit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(r, R.id.resetpassword_et_pw, "new");
		click(r, R.id.resetpassword_btn_submit);
		// The server refuses the unknown phone, and the screen stays open.
		toast("修改失败");
		assertFalse(r.isFinishing());
	}

	@Test
	public void logOut_needsLogin_cancelKeepsUser() throws Exception {
		// No user is logged in yet.
		MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		click(a, R.id.mysetting_ll_exit);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// No popup was ever shown.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		String id = loggedIn();
		click(a, R.id.mysetting_ll_exit);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.exit_pop_ll_cancel).performClick();
		TestServer.waitFor(() -> !pop.isShowing());
		// Cancel keeps both the chat login and the stored id.
		assertEquals(id, EMClient.getInstance().getCurrentUser());
		assertEquals(id, MySharedPreferences.getUserId());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	// ---- helpers

	/** Registers a new phone on the server, as the register screen does, and returns it. */
	private static String newUser(String pwd) throws Exception {
		String phone = phone();
		// The server answers "2" to a new registration; any other answer fails the calling test at
		// once.
		assertEquals("2", call("userinfo.aspx", "type", "register", "usertel", phone, "pwd", MD5.getMD5(pwd)));
		return phone;
	}

	private static String login(String phone, String pwd) throws Exception {
		// The same login request the screen sends, with the MD5 of the password; returns the
		// server's raw answer, which is the user's JSON on success.
		return call("userinfo.aspx", "type", "login", "usertel", phone, "pwd", MD5.getMD5(pwd), "mobiletype", "2");
	}

	/** A user logged in locally and in chat, as LoginActivity leaves it. */
	private static String loggedIn() {
		// A random id with no server account behind it.
		String id = "user-" + random.nextInt(1000000);
		MySharedPreferences.put(Constants.SP_USERTEL, phone());
		logIn(id);
		return id;
	}

	/**
	 * Returns right after the click; callers wait for the answer themselves.
	 */
	private static LoginActivity loginScreen(String phone, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_et_name, phone);
		type(a, R.id.login_et_password, pwd);
		click(a, R.id.login_btn_login);
		return a;
	}

	/** The code the backend printed for the phone (the last one), once the screen has its answer. */
	private static String smsCode(String phone) {
		// Matches lines of the form "SMS code for <phone>: <digits>".
		Pattern p = Pattern.compile("SMS code for " + phone + ": (\\d+)");
		// Waits until a code has been printed and the screen's dialog has closed, so the screen
		// has already handled the answer.
		TestServer.waitFor(() -> p.matcher(printed()).find() && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		Matcher m = p.matcher(printed());
		String code = null;
		// Keeps the last match, since a phone may have asked for a code more than once.
		while (m.find())
			code = m.group(1);
		return code;
	}

	private static SharedPreferences prefs() {
		// The same file MySharedPreferences uses, read directly for keys it has no getter for,
		// such as SP_USERTEL.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
	}
}
