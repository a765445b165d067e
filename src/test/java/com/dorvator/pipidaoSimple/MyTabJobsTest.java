/*
 * Robolectric tests drive the My tab and the screens reached from it against a TestServer that is
 * started once per class and drained after every test. Most tests store a user id from user(...)
 * in MySharedPreferences, build an activity, click its views, and then read texts directly or poll
 * with TestServer.waitFor for work that finishes later. A started screen is taken from the
 * starting activity's shadow and built with that same intent, so screens are chained the way the
 * app chains them. Helpers upload a red avatar, read a user's phone number from the server, and
 * inspect view trees and drawables. NATIVE graphics mode is what lets the PNG encoding and drawing
 * below produce real pixels.
 */
package com.dorvator.pipidaoSimple;

import static com.dorvator.pipidaoSimple.TestServer.printed;
import static com.dorvator.pipidaoSimple.TestServer.qrCode;
import static com.dorvator.pipidaoSimple.TestServer.req;
import static com.dorvator.pipidaoSimple.TestServer.text;
import static com.dorvator.pipidaoSimple.TestServer.type;
import static com.dorvator.pipidaoSimple.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorvator.pipidaoSimple.activity.MainActivity;
import com.dorvator.pipidaoSimple.bean.PersonalDataBean;
import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.groupchat.GroupQRCodeActivity;
import com.dorvator.pipidaoSimple.login.LoginActivity;
import com.dorvator.pipidaoSimple.my.EditDataActivity;
import com.dorvator.pipidaoSimple.my.FeedbackActivity;
import com.dorvator.pipidaoSimple.my.IntroducationActivity;
import com.dorvator.pipidaoSimple.my.MySettingActivity;
import com.dorvator.pipidaoSimple.my.PersonalDataActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My tab, profile, QR card, clear cache, feedback, introduction, new version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabJobsTest {

	/**
	 * Used only to build user ids the server has never seen; nextInt(1000000) gives 0 to 999999,
	 * so a collision with a real id is unlikely.
	 */
	private static final Random random = new Random();
	/**
	 * The server is shared by every test in the class, so it is started once rather than per test.
	 */
	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/**
	 * Runs after each test so that one test's leftovers on the server side do not reach the next.
	 */
	@After
	public void drain() {
		TestServer.drain();
	}

	// ---- jobs

	@Test
	public void myTab() throws Exception {
		// The avatar is uploaded before the activity is built, so the tab can show it on its first
		// load.
		String id = user(null);
		MySharedPreferences.put(Constants.SP_USERID, id);
		MySharedPreferences.put(Constants.SP_PETNAME, "小明");
		MySharedPreferences.put(Constants.SP_SIGNATURES, "走遍天下");
		MySharedPreferences.put(Constants.SP_USERFACE, face(id));
		// setup() drives create, start and resume, so the tab's views exist before the click.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.main_iv_my).performClick();
		assertEquals("小明", text(a, R.id.my_tv_name));
		assertEquals("走遍天下", text(a, R.id.my_tv_sign));
		assertEquals("当前版本号1.0", text(a, R.id.version));
		ImageView head = (ImageView) a.findViewById(R.id.my_iv_head);
		// When logged in, the avatar is not clickable; the logged-out test checks the opposite
		// case.
		assertFalse(head.isClickable());
		// The avatar loads after setup returns, so the test polls until a drawable is present
		// before sampling it.
		TestServer.waitFor(() -> head.getDrawable() != null);
		// 0xffff0000 is the opaque red that face() paints into every pixel of the uploaded
		// picture, so the centre pixel proves the server's image was shown.
		assertEquals(0xffff0000, centre(head.getDrawable()));
		// Each next() call clicks a row and consumes one started intent. The order matters because
		// the shadow returns started activities one at a time.
		assertEquals(PersonalDataActivity.class.getName(), next(a, R.id.my_ll_data));
		assertEquals(MySettingActivity.class.getName(), next(a, R.id.my_ll_setting));
		assertEquals(IntroducationActivity.class.getName(), next(a, R.id.mysetting_ll_introduction));
	}

	@Test
	public void viewProfile() throws Exception {
		// The profile is written on the server first, so that every field shown later comes from
		// the server and not from local preferences.
		String id = user(null);
		// The phone number is read back from the server because user(null) does not return it. The
		// profile shows it in the personaldata_tv_name field.
		String tel = tel(id);
		req("userinfo.aspx", "type", "editinfo", "aguid", id, "petname", "阿花", "email", "a@b.cn", "sex", "女", "address",
				"杭州", "signatures", "出发");
		MySharedPreferences.put(Constants.SP_USERID, id);
		PersonalDataActivity a = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		// Waiting on the head name also covers the other fields, which the same server answer
		// fills.
		TestServer.waitFor(() -> "阿花".equals(text(a, R.id.personaldata_head_tv_name)));
		assertEquals("出发", text(a, R.id.personaldata_head_tv_sign));
		assertEquals(tel, text(a, R.id.personaldata_tv_name));
		assertEquals("a@b.cn", text(a, R.id.personaldata_tv_email));
		assertEquals("女", text(a, R.id.personaldata_tv_sex));
		assertEquals("杭州", text(a, R.id.personaldata_tv_addr));
	}

	@Test
	public void editProfile() throws Exception {
		String id = user(null);
		req("userinfo.aspx", "type", "editinfo", "aguid", id, "petname", "老王", "email", "w@x.cn", "sex", "男", "address",
				"北京", "signatures", "旧签名");
		MySharedPreferences.put(Constants.SP_USERID, id);
		// The controller is kept so the profile screen can be paused and resumed later to force a
		// reload.
		ActivityController<PersonalDataActivity> c = Robolectric.buildActivity(PersonalDataActivity.class).setup();
		PersonalDataActivity p = c.get();
		TestServer.waitFor(() -> "老王".equals(text(p, R.id.personaldata_head_tv_name)));
		p.findViewById(R.id.personaldata_tv_edit).performClick();
		// The edit screen is built from the intent the profile screen started, so it receives the
		// same data the app would pass.
		EditDataActivity e = Robolectric.buildActivity(EditDataActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals(tel(id), text(e, R.id.editdata_et_tel));
		// The e-mail field is never typed into here. The server check below relies on that empty
		// field.
		type(e, R.id.editdata_et_name, "小王");
		type(e, R.id.editdata_et_address, "上海");
		type(e, R.id.editdata_et_sign, "新签名");
		e.findViewById(R.id.editdata_rb_woman).performClick();
		e.findViewById(R.id.editdata_btn_finish).performClick();
		// Both a success toast and finishing of the edit screen are required, so a toast from an
		// earlier request cannot satisfy the wait alone.
		TestServer.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && e.isFinishing());
		assertEquals("小王", MySharedPreferences.getPetName());
		assertEquals("新签名", MySharedPreferences.getSignatures());
		// stored on the server (the e-mail left empty keeps its old value) and shown back
		JSONObject u = new JSONObject(req("userinfo.aspx", "type", "userinfo", "aguid", id)).getJSONArray("realuts")
				.getJSONObject(0);
		assertEquals("w@x.cn", u.getString("USEREMAIL"));
		assertEquals("女", u.getString("SEX"));
		// The asserts after this line pass only if the profile screen reloads from the server on
		// resume, because nothing else refreshes p.
		c.pause().resume();
		TestServer.waitFor(() -> "小王".equals(text(p, R.id.personaldata_head_tv_name)));
		assertEquals("新签名", text(p, R.id.personaldata_head_tv_sign));
		assertEquals("上海", text(p, R.id.personaldata_tv_addr));
		assertEquals("女", text(p, R.id.personaldata_tv_sex));
		assertEquals("w@x.cn", text(p, R.id.personaldata_tv_email));
	}

	@Test
	public void qrCard() throws Exception {
		String id = user(null);
		MySharedPreferences.put(Constants.SP_USERID, id);
		PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		p.findViewById(R.id.person_qrcode).performClick();
		GroupQRCodeActivity a = Robolectric.buildActivity(GroupQRCodeActivity.class, shadowOf(p).getNextStartedActivity())
				.setup().get();
		// The QR code screen is reused for users. It encodes the fixed prefix followed by the user
		// id, read back here through TestServer.qrCode.
		assertEquals("ppdUser_" + id, qrCode(a));
	}

	@Test
	public void clearImageCache() throws Exception {
		// The file sits in a subfolder, so the cache directory is not empty. The later check that
		// the whole directory is gone needs a recursive delete.
		File mine = new File(Constants.IMAGE_CACHE, "a/face.jpg");
		mine.getParentFile().mkdirs();
		new FileOutputStream(mine).close();
		// a picture from the server in the loader's disk cache
		File[] glide = new File[1];
		// downloadOnly stores the image in Glide's disk cache and reports the file, so the test
		// can later see whether clearing the cache removed it.
		Glide.with(RuntimeEnvironment.getApplication()).load(HttpURL.IP + face(user(null))).downloadOnly(new SimpleTarget<File>() {
			public void onResourceReady(File f, GlideAnimation<? super File> g) {
				glide[0] = f;
			}
		});
		TestServer.waitFor(() -> glide[0] != null && glide[0].exists());
		MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		a.findViewById(R.id.mysetting_ll_clearcache).performClick();
		// The progress dialog must be showing right after the click. Clearing then runs until the
		// dialog is dismissed.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		TestServer.waitFor(() -> !d.isShowing());
		assertFalse(new File(Constants.IMAGE_CACHE).exists());
		assertFalse(glide[0].exists());
	}

	@Test
	public void feedback() throws Exception {
		String id = user(null);
		MySharedPreferences.put(Constants.SP_USERID, id);
		MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		s.findViewById(R.id.mysetting_ll_feedback).performClick();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(s).getNextStartedActivity()).setup()
				.get();
		// Spaces around the text are typed on purpose. The printed line below has none, which
		// shows the text is trimmed before it is sent.
		type(a, R.id.feedback_et, "  地图很好用  ");
		a.findViewById(R.id.feedback_btn_submit).performClick();
		TestServer.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && a.isFinishing());
		// printed() collects the server's output. The exact line, with the user id and a newline,
		// shows which user and which text reached it.
		assertTrue(printed().contains("feedback from " + id + ": 地图很好用\n"));
	}

	@Test
	public void introduction() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_iv_my).performClick();
		// The introduction row is clicked in the main activity's view tree after switching to the
		// My tab, so the row must belong to that tab.
		m.findViewById(R.id.mysetting_ll_introduction).performClick();
		IntroducationActivity a = Robolectric.buildActivity(IntroducationActivity.class, shadowOf(m).getNextStartedActivity())
				.setup().get();
		// The search starts at android.R.id.content and needs an exact full-text match anywhere in
		// the screen.
		assertTrue(contains(a.findViewById(android.R.id.content), a.getString(R.string.introducation_tv)));
		a.findViewById(R.id.introducation_btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadNewVersion() {
		// On setup the activity at once starts an ACTION_VIEW intent for the package download,
		// which is read back here.
		Activity a = Robolectric.buildActivity(DownNewApkActivity.class).setup().get();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("https://www.download.example/PiPiDaoSimple.apk"), i.getData());
		assertTrue(contains(a.findViewById(android.R.id.content), a.getString(R.string.downwaiting)));
		// back leaves the app: every open screen is finished
		Activity other = Robolectric.buildActivity(DownNewApkActivity.class).setup().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing() && other.isFinishing());
	}

	// ---- rules

	/** Logged out, the tab says so, its avatar opens the login screen and the profile row only toasts. */
	@Test
	public void myTab_loggedOut() {
		// No user id is stored, so the app treats the user as logged out.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.main_iv_my).performClick();
		assertEquals(a.getString(R.string.my_tv_nologin), text(a, R.id.my_tv_name));
		assertTrue(a.findViewById(R.id.my_iv_head).isClickable());
		assertEquals(LoginActivity.class.getName(), next(a, R.id.my_iv_head));
		a.findViewById(R.id.my_ll_data).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The profile row must start nothing while logged out, so the shadow's queue is empty
		// after the toast.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Answer 9 (unknown user) closes the profile; unset fields show as empty and sex as 男. */
	@Test
	public void profile_answers() throws Exception {
		// An id the server does not know gets answer 9, which should toast and close the screen.
		MySharedPreferences.put(Constants.SP_USERID, "nobody-" + random.nextInt(1000000));
		PersonalDataActivity gone = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		TestServer.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()) && gone.isFinishing());
		String id = user(null);
		MySharedPreferences.put(Constants.SP_USERID, id);
		PersonalDataActivity a = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		// A new user has only a phone number. Waiting for it means the answer arrived, so the
		// empty and default fields can be read directly.
		TestServer.waitFor(() -> tel(id).equals(text(a, R.id.personaldata_tv_name)));
		assertEquals("男", text(a, R.id.personaldata_tv_sex));
		assertEquals("", text(a, R.id.personaldata_tv_email));
		assertEquals("", text(a, R.id.personaldata_tv_addr));
	}

	/** A signature over 50 characters is refused before sending; answer 1 says the edit failed. */
	@Test
	public void editProfile_checks() {
		// An unknown id makes the server refuse the edit. This gives the failure answer once the
		// signature passes the local check.
		MySharedPreferences.put(Constants.SP_USERID, "nobody-" + random.nextInt(1000000));
		PersonalDataBean bean = new PersonalDataBean();
		bean.setName("甲");
		bean.setSex("男");
		EditDataActivity a = Robolectric.buildActivity(EditDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditDataActivity.class).putExtra("personaldata", bean)).setup()
				.get();
		// A 51-character string is one over the limit, so it is refused locally. No dialog is
		// shown, which means nothing was sent.
		type(a, R.id.editdata_et_sign, new String(new char[51]).replace('\0', '字'));
		a.findViewById(R.id.editdata_btn_finish).performClick();
		assertEquals("个性签名字数不能超过50字", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// Exactly 50 characters is the largest length accepted, so this request goes to the
		// server.
		type(a, R.id.editdata_et_sign, new String(new char[50]).replace('\0', '字'));
		a.findViewById(R.id.editdata_btn_finish).performClick();
		TestServer.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the edit screen stays open, unlike on success.
		assertFalse(a.isFinishing());
	}

	/** Feedback needs a login (settings row) and a non-blank text. */
	@Test
	public void feedback_checks() {
		// With no user stored, the feedback row only toasts. The feedback screen is then built
		// directly to test its own check.
		MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		s.findViewById(R.id.mysetting_ll_feedback).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Text made only of spaces counts as blank after trimming, so it is refused before any
		// dialog opens.
		type(a, R.id.feedback_et, "   ");
		a.findViewById(R.id.feedback_btn_submit).performClick();
		assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	// ---- helpers

	/** Uploads a red picture as the user's avatar; returns its address on the server. */
	private static String face(String id) throws Exception {
		// A 16 by 16 bitmap filled with opaque red is PNG-encoded at quality 100. It is then sent
		// as Base64 with NO_WRAP, so no line breaks enter the request value.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		return new JSONObject(req("userinfo.aspx", "type", "userface", "userid", id, "photourl",
				Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))).getJSONObject("realuts").getString("userface");
	}

	/**
	 * Checked exceptions are wrapped in AssertionError, so the method needs no throws clause and
	 * can be called inside waitFor conditions.
	 */
	private static String tel(String id) {
		try {
			return new JSONObject(req("userinfo.aspx", "type", "userinfo", "aguid", id)).getJSONArray("realuts")
					.getJSONObject(0).getString("USERTEL");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks a view and names the activity it starts. */
	private static String next(Activity a, int id) {
		a.findViewById(id).performClick();
		// Only the first started intent is consumed. A click that starts nothing makes
		// getNextStartedActivity return null and this line throw.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Depth-first search of the view tree. It is true when any TextView's full text equals s, and
	 * false for views that are neither a TextView nor a group.
	 */
	private static boolean contains(android.view.View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (contains(((android.view.ViewGroup) v).getChildAt(i), s))
					return true;
		return false;
	}

	/**
	 * The drawable is drawn into a 16 by 16 bitmap and pixel (8, 8) is returned. Because the
	 * uploaded avatar is solid red, any scaling the drawable applies still leaves red at the
	 * centre.
	 */
	private static int centre(Drawable d) {
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 16, 16);
		d.draw(new Canvas(b));
		return b.getPixel(8, 8);
	}
}
