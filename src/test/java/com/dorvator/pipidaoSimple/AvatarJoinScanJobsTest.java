/*
 * Runs the app's user jobs through real activities under Robolectric against TestServer: changing
 * the avatar from the album or the camera through the clip screen and upload, searching for and
 * joining a group, scanning QR codes from MoreActivity, and joining from a public group summary.
 * Rule tests cover cancels, a missing media row, and the server's error answers. Outside results
 * are fed in by hand: receiveResult for the picker and camera, MediaProvider for the media store,
 * and synthetic NV21 frames for the scanner. Each test checks both the screens (toasts, texts,
 * finishing) and the server (userinfo, groupuser). group creates the chat group through EMClient
 * as its logged-in owner and then registers it on the server, and members reads the server's
 * member order back.
 */
package com.dorvator.pipidaoSimple;

import static com.dorvator.pipidaoSimple.TestServer.NONE;
import static com.dorvator.pipidaoSimple.TestServer.logIn;
import static com.dorvator.pipidaoSimple.TestServer.req;
import static com.dorvator.pipidaoSimple.TestServer.text;
import static com.dorvator.pipidaoSimple.TestServer.type;
import static com.dorvator.pipidaoSimple.TestServer.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvator.pipidaoSimple.add.AddGroupActivity;
import com.dorvator.pipidaoSimple.add.GroupDetailActivity;
import com.dorvator.pipidaoSimple.add.ScanActivity;
import com.dorvator.pipidaoSimple.around.OtherDataActivity;
import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.ui.GroupSimpleDetailActivity;
import com.dorvator.pipidaoSimple.my.ClipTakePhotoActivity;
import com.dorvator.pipidaoSimple.my.LocalPhotoActivity;
import com.dorvator.pipidaoSimple.my.PersonalDataActivity;
import com.dorvator.pipidaoSimple.my.UseCameraActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.chat.EMGroupManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Change the avatar, find and join a group, scan a QR code, a public group's summary. */
@RunWith(RobolectricTestRunner.class)
public class AvatarJoinScanJobsTest {
	/**
	 * A random suffix keeps names and files distinct across runs on the shared server.
	 */
	private static final Random random = new Random();
	@BeforeClass
	public static void server() {
		// Started once for the class; tests share it and so make fresh users.
		TestServer.start();
	}

	@After
	public void drain() {
		// Called after every test so the shared server is left ready for the next test.
		TestServer.drain();
	}

	/** The album's media store: one picture, whose file path is in the _data column (no row if path is null). */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider instance itself; tests set the path
		 * before create.
		 */
		static String path;
		/**
		 * Keeps the most recent cursor so a test can check that the activity closed it.
		 */
		static Cursor last;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns come from the caller's projection, and the single value in the row fills the
			// _data column.
			MatrixCursor c = new MatrixCursor(projection);
			if (path != null)
				c.addRow(new Object[] { path });
			return last = c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---- jobs

	@Test
	public void changeAvatarFromAlbum() throws Exception {
		String id = user("头像甲");
		PersonalDataActivity p = profile(id);
		Intent pick = popupButton(p, R.id.pop_bottom_headphoto_btn_local, LocalPhotoActivity.class);
		LocalPhotoActivity a = Robolectric.buildActivity(LocalPhotoActivity.class, pick).setup().get();
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
		// A random file name in the cache directory keeps files from earlier runs out of the way.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album-" + random.nextInt(1000000) + ".jpg");
		picture(picture, 300, 500);
		MediaProvider.path = picture.getPath();
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		shadowOf(a).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(a.isFinishing());
		Intent clip = shadowOf(a).getNextStartedActivity();
		// The path read from _data is handed to the clip screen as image_path.
		assertEquals(picture.getPath(), clip.getStringExtra("image_path"));
		clipAndShow(p, id, clip);
	}

	@Test
	public void changeAvatarFromCamera() throws Exception {
		String id = user("头像乙");
		PersonalDataActivity p = profile(id);
		Intent take = popupButton(p, R.id.pop_bottom_headphoto_btn_camera, UseCameraActivity.class);
		UseCameraActivity a = Robolectric.buildActivity(UseCameraActivity.class, take).setup().get();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the picture where it was asked to
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()), 800, 600);
		// The result carries no data, because the picture is already at the requested URI.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		Intent clip = shadowOf(a).getNextStartedActivity();
		assertEquals(out.getPath(), clip.getStringExtra("image_path"));
		clipAndShow(p, id, clip);
	}

	@Test
	public void findAndJoinGroup() throws Exception {
		String owner = user("团主十九");
		String name = "hills" + random.nextInt(1000000);
		// Created with a remark and no extra member, so the owner is the only server member before
		// the join.
		String hxid = group(owner, name, "去爬山", "");
		String joiner = user("游客");
		logIn(joiner);
		MySharedPreferences.put("sp_chatmore", "2"); // as MoreActivity's add button
		AddGroupActivity a = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
		type(a, R.id.addgroup_et_group, hxid);
		a.findViewById(R.id.addgroup_btn_search).performClick();
		View found = a.findViewById(R.id.rl_searched_group);
		// The search answers asynchronously, so the test waits for the result row to appear.
		TestServer.waitFor(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(name, text(a, R.id.name));
		found.performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), details.getComponent().getClassName());
		GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class, details).setup().get();
		View join = d.findViewById(R.id.btn_add_to_group);
		// The admin name arrives from the server; join is checked only after that.
		TestServer.waitFor(() -> "团主十九".equals(text(d, R.id.tv_admin)));
		assertTrue(join.isEnabled());
		assertEquals(name, text(d, R.id.name));
		assertEquals("去爬山", text(d, R.id.tv_introduction));
		join.performClick();
		TestServer.waitFor(() -> "已成功加入团".equals(ShadowToast.getTextOfLatestToast()) && d.isFinishing());
		// Asks the chat server rather than a local cache, so the join really reached it.
		assertTrue(EMClient.getInstance().groupManager().getGroupFromServer(hxid).getMembers().contains(joiner));
		// The server lists the owner first and then the joiner.
		assertEquals(Arrays.asList(owner, joiner), members(hxid));
	}

	@Test
	public void scanQrCode() throws Exception {
		String owner = user("扫码团主");
		String name = "scan" + random.nextInt(1000000);
		String hxid = group(owner, name, "", "");
		logIn(user("扫码人"));

		// a group's code opens its details
		MoreActivity m = more();
		ScanActivity s = scanner(m);
		// The scanner tells a group code from a user code by its prefix.
		frame(s, "ppdGroupId_" + hxid);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent next = answer(m, s);
		assertEquals(GroupDetailActivity.class.getName(), next.getComponent().getClassName());
		GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class, next).setup().get();
		TestServer.waitFor(() -> name.equals(text(d, R.id.name)));
		assertEquals("扫码团主", text(d, R.id.tv_admin));

		// a user's code opens that user's profile
		m = more();
		s = scanner(m);
		frame(s, "ppdUser_" + owner);
		next = answer(m, s);
		assertEquals(OtherDataActivity.class.getName(), next.getComponent().getClassName());
		// After a user code, sp_chatmore is "0".
		assertEquals("0", MySharedPreferences.getChatmore());
		OtherDataActivity o = Robolectric.buildActivity(OtherDataActivity.class, next).setup().get();
		TestServer.waitFor(() -> "扫码团主".equals(text(o, R.id.otherdata_head_tv_name)));
	}

	@Test
	public void publicGroupSummary() throws Exception {
		String owner = user("公开团主");
		String name = "open" + random.nextInt(1000000);
		String hxid = group(owner, name, "大家来", "");
		String joiner = user("路人");
		logIn(joiner);
		GroupSimpleDetailActivity a = summary(hxid, name);
		assertEquals(name, text(a, R.id.name));
		View join = a.findViewById(R.id.btn_add_to_group);
		TestServer.waitFor(() -> "公开团主".equals(text(a, R.id.tv_admin)));
		assertTrue(join.isEnabled());
		assertEquals("大家来", text(a, R.id.tv_introduction));
		join.performClick();
		TestServer.waitFor(() -> "加团成功".equals(ShadowToast.getTextOfLatestToast()) && a.isFinishing());
		// The joined group is in the local chat cache.
		assertTrue(EMClient.getInstance().groupManager().getGroup(hxid) != null);
		assertEquals(Arrays.asList(owner, joiner), members(hxid));
	}

	// ---- rules

	/** The album and camera cancelled, and the clip cancelled: nothing is sent. */
	@Test
	public void avatar_cancels() throws Exception {
		LocalPhotoActivity l = Robolectric.buildActivity(LocalPhotoActivity.class).setup().get();
		// Each screen starts its picker during setup, and the intent it started is answered with a
		// cancel.
		shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(l.isFinishing());
		assertNull(shadowOf(l).getNextStartedActivity());
		UseCameraActivity u = Robolectric.buildActivity(UseCameraActivity.class).setup().get();
		shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(u.isFinishing());
		assertNull(shadowOf(u).getNextStartedActivity());
		// A real picture file, so the clip screen has an image before cancel is tapped.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancel.jpg");
		picture(f, 400, 400);
		ClipTakePhotoActivity c = Robolectric.buildActivity(ClipTakePhotoActivity.class,
				new Intent().putExtra("image_path", f.getPath())).setup().get();
		c.findViewById(R.id.cliptakephoto_btn_cancel).performClick();
		assertTrue(c.isFinishing());
		// No avatar broadcast was sent at any step.
		assertTrue(headPhotos().isEmpty());
	}

	/** A picked item the media store has no row for: no clip, and the cursor is closed. */
	@Test
	public void album_pickWithoutRow() {
		// With no path, the query returns an empty cursor.
		MediaProvider.path = null;
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		LocalPhotoActivity l = Robolectric.buildActivity(LocalPhotoActivity.class).setup().get();
		shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertNull(shadowOf(l).getNextStartedActivity());
		// The activity closed the empty cursor even though no clip started.
		assertTrue(MediaProvider.last.isClosed());
	}

	/** After an avatar change, coming back to the profile still reloads it. */
	@Test
	public void avatar_thenProfileReloads() throws Exception {
		String id = user("头像丙");
		MySharedPreferences.put(Constants.SP_USERID, id);
		ActivityController<PersonalDataActivity> c = Robolectric.buildActivity(PersonalDataActivity.class).setup();
		PersonalDataActivity p = c.get();
		TestServer.waitFor(() -> "头像丙".equals(text(p, R.id.personaldata_head_tv_name)));
		// This broadcast is what the clip screen sends. The three bytes are enough to start the
		// upload that sets userface.
		p.sendBroadcast(new Intent(Constants.BS_HEADPHOTO_ACTION).putExtra(Constants.INTENT_BITMAP, new byte[] { 1, 2, 3 }));
		TestServer.waitFor(() -> !"".equals(MySharedPreferences.getUserface()));
		// The name is changed on the server only, so only a reload can show it.
		req("userinfo.aspx", "type", "editinfo", "aguid", id, "petname", "头像丁");
		// Pausing and resuming must fetch the profile again, even after the avatar upload.
		c.pause().resume();
		TestServer.waitFor(() -> "头像丁".equals(text(p, R.id.personaldata_head_tv_name)));
	}

	/** An empty id does nothing; without a chat login only a toast; an unknown id is reported. */
	@Test
	public void addGroup_searchChecks() throws Exception {
		logIn(user("搜索人"));
		AddGroupActivity a = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
		// The field is still empty, so nothing is sent: no wait dialog and no toast.
		a.findViewById(R.id.addgroup_btn_search).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		// A random id that no group helper created, so the server does not know it.
		type(a, R.id.addgroup_et_group, "404" + random.nextInt(1000000));
		a.findViewById(R.id.addgroup_btn_search).performClick();
		TestServer.waitFor(() -> "该团不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.rl_searched_group).getVisibility());
		// The wait dialog was shown during the search and was dismissed with the answer.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Logging out of chat only; the server user stays set.
		EMClient.getInstance().logout(true, NONE);
		a.findViewById(R.id.addgroup_btn_search).performClick();
		// Without a chat login, the answer is a toast that appears at once, with no server
		// request.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/** Details: unknown group (9), own group, and a server member joining the chat again (1). */
	@Test
	public void groupDetail_answers() throws Exception {
		MySharedPreferences.put("sp_chatmore", "2");
		// An id the server does not know; join stays disabled after the failure toast.
		GroupDetailActivity none = details("404" + random.nextInt(1000000));
		TestServer.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(none.findViewById(R.id.btn_add_to_group).isEnabled());

		String owner = user("团主甲");
		String member = user("老成员");
		String hxid = group(owner, "again" + random.nextInt(1000000), "", member);
		GroupDetailActivity own = details(hxid);
		TestServer.waitFor(() -> "团主甲".equals(text(own, R.id.tv_admin)));
		// The owner is already a member, so join only shows a toast and the screen stays open.
		own.findViewById(R.id.btn_add_to_group).performClick();
		TestServer.waitFor(() -> "自己已经在此团中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(own.isFinishing());
		// issue 19 find 12: the join's worker thread ends
		TestServer.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(GroupDetailActivity.class.getName())));

		logIn(member); // on the server's list, not yet in the chat group
		GroupDetailActivity d = details(hxid);
		TestServer.waitFor(() -> "团主甲".equals(text(d, R.id.tv_admin)));
		d.findViewById(R.id.btn_add_to_group).performClick();
		// The member is already on the server list, so the join is refused with a toast and the
		// list stays unchanged.
		TestServer.waitFor(() -> "团中已存在该用户".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());
		assertEquals(Arrays.asList(owner, member), members(hxid));
	}

	/** Issue 19 find 22: the found group opens, whatever the field holds by then, and when found from the "result" extra. */
	@Test
	public void addGroup_opensFoundGroup() throws Exception {
		String name = "found" + random.nextInt(1000000);
		String hxid = group(user("找到的团主"), name, "", "");
		logIn(user("找团人"));
		MySharedPreferences.put("sp_chatmore", "2");
		AddGroupActivity a = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
		type(a, R.id.addgroup_et_group, hxid);
		a.findViewById(R.id.addgroup_btn_search).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.rl_searched_group).getVisibility() == View.VISIBLE);
		// The field is emptied before the tap, so the opened group must come from the search
		// result, not the field.
		type(a, R.id.addgroup_et_group, "");
		a.findViewById(R.id.rl_searched_group).performClick();
		assertEquals(hxid, shadowOf(a).getNextStartedActivity().getStringExtra("groupId"));

		// With sp_chatmore "1", the id arrives in the "result" extra and the search runs on start.
		MySharedPreferences.put("sp_chatmore", "1");
		AddGroupActivity b = Robolectric.buildActivity(AddGroupActivity.class, new Intent().putExtra("result", hxid)).setup().get();
		TestServer.waitFor(() -> b.findViewById(R.id.rl_searched_group).getVisibility() == View.VISIBLE);
		b.findViewById(R.id.rl_searched_group).performClick();
		GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class, shadowOf(b).getNextStartedActivity())
				.setup().get();
		TestServer.waitFor(() -> name.equals(text(d, R.id.name)));
	}

	/** Back cancels the scan; a frame without a code is skipped; the panel closes on a cancel. */
	@Test
	public void scan_backCancels() throws Exception {
		logIn(user("不扫了"));
		MoreActivity m = more();
		ScanActivity s = scanner(m);
		// The scanner's camera is a private field and is read by reflection.
		Camera camera = ReflectionHelpers.getField(s, "camera");
		// A zero-filled frame holds no code, so the scanner keeps running.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(s.isFinishing());
		s.findViewById(R.id.scan_btn_back).performClick();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		// The panel starts nothing after a cancel, but it still finishes.
		assertNull(answer(m, s));
		assertTrue(m.isFinishing());
	}

	/** Summary: an unknown group or an owner unknown to the server leave join off; the owner is a member. */
	@Test
	public void publicGroup_answers() throws Exception {
		logIn(user("看客"));
		GroupSimpleDetailActivity none = summary("404" + random.nextInt(1000000), "x");
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取团信息失败："));
		assertFalse(none.findViewById(R.id.btn_add_to_group).isEnabled());

		// The chat user exists, but the server has no such user, so the group's owner is unknown
		// to it.
		logIn("ghost-" + random.nextInt(1000000));
		String hxid = EMClient.getInstance().groupManager()
				.createGroup("ghost", "", new String[0], "", new EMGroupManager.EMGroupOptions()).getGroupId();
		GroupSimpleDetailActivity a = summary(hxid, "ghost");
		TestServer.waitFor(() -> "该团主不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.findViewById(R.id.btn_add_to_group).isEnabled());

		String owner = user("自家团主");
		// group logs the owner in, so the viewer is the owner.
		GroupSimpleDetailActivity own = summary(group(owner, "mine" + random.nextInt(1000000), "", ""), "mine");
		TestServer.waitFor(() -> "自家团主".equals(text(own, R.id.tv_admin)));
		own.findViewById(R.id.btn_add_to_group).performClick();
		// For the owner, join answers with a toast at once and the screen stays open.
		assertEquals("自己已经在此团中", ShadowToast.getTextOfLatestToast());
		assertFalse(own.isFinishing());
	}

	// ---- helpers

	private static PersonalDataActivity profile(String id) {
		// The profile screen reads the user id from preferences, so it is set before the screen is
		// built.
		MySharedPreferences.put(Constants.SP_USERID, id);
		PersonalDataActivity p = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		// Waits until the server's answer fills the name, so later checks see a loaded profile.
		TestServer.waitFor(() -> !text(p, R.id.personaldata_tv_name).isEmpty());
		return p;
	}

	/** Taps the avatar, then a button of the bottom menu; returns the screen it starts. */
	private static Intent popupButton(PersonalDataActivity p, int button, Class<?> screen) {
		p.findViewById(R.id.personaldata_iv_head).performClick();
		// The bottom menu is a PopupWindow, found as the latest one shown.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
		// Tapping a menu button closes the menu before the next screen starts.
		assertFalse(menu.isShowing());
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Confirms the clip: a centred square is broadcast, uploaded (userface) and shown. */
	private static void clipAndShow(PersonalDataActivity p, String id, Intent clip) throws Exception {
		ClipTakePhotoActivity c = Robolectric.buildActivity(ClipTakePhotoActivity.class, clip).setup().get();
		// The clip screen loaded the picture from image_path.
		assertNotNull(((ImageView) c.findViewById(R.id.cliptakephoto_clipImageLayout)).getDrawable());
		c.findViewById(R.id.cliptakephoto_btn).performClick();
		assertTrue(c.isFinishing());
		List<Intent> sent = headPhotos();
		// Exactly one avatar broadcast is sent per confirmation.
		assertEquals(1, sent.size());
		byte[] head = sent.get(0).getByteArrayExtra(Constants.INTENT_BITMAP);
		Bitmap b = BitmapFactory.decodeByteArray(head, 0, head.length);
		// The 300x500 album picture and the 800x600 camera picture both come out 300 by 300.
		assertEquals(300, b.getWidth());
		assertEquals(300, b.getHeight());
		TestServer.waitFor(() -> !"".equals(MySharedPreferences.getUserface()));
		String face = MySharedPreferences.getUserface();
		// The server's USERFACE must be the same path the app stored after the upload.
		assertEquals(face, new JSONObject(req("userinfo.aspx", "type", "userinfo", "aguid", id)).getJSONArray("realuts")
				.getJSONObject(0).getString("USERFACE"));
		// The bytes the server serves at that path are the broadcast bytes, unchanged.
		assertArrayEquals(head, get(HttpURL.IP + face));
		ImageView shown = (ImageView) p.findViewById(R.id.personaldata_iv_head);
		// The profile's avatar view is filled once the broadcast is handled.
		TestServer.waitFor(() -> shown.getDrawable() != null);
	}

	private static List<Intent> headPhotos() {
		List<Intent> l = new java.util.ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (Constants.BS_HEADPHOTO_ACTION.equals(i.getAction()))
				l.add(i);
		return l;
	}

	private static void picture(File f, int w, int h) throws Exception {
		// The camera's output directory may not exist yet.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A solid colour keeps the JPEG valid at any size.
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** The panel's scan button; the scanner's preview surface appears and the camera opens. */
	private static ScanActivity scanner(MoreActivity m) {
		m.findViewById(R.id.chat_sao).performClick();
		// The scan button starts the scanner for a result with request code 1.
		ShadowActivity.IntentForResult i = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(1, i.requestCode);
		// The same start is also in the plain started list; taking it out leaves that list to what
		// answer starts later.
		shadowOf(m).getNextStartedActivity();
		ScanActivity s = Robolectric.buildActivity(ScanActivity.class, i.intent).setup().get();
		SurfaceView v = (SurfaceView) s.findViewById(R.id.scan_preview_view);
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
		// The fake holder does not announce its surface, so surfaceCreated is called by hand,
		// which opens the camera. The callbacks are copied to an array first, so a callback that
		// changes the list does not disturb the loop.
		for (SurfaceHolder.Callback c : h.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			c.surfaceCreated(h);
		return s;
	}

	/** A 640x480 NV21 preview frame whose luminance shows the text's QR code. */
	private static void frame(ScanActivity s, String text) throws Exception {
		// A 400x400 code is centred in the 640x480 luminance plane at offsets (640-400)/2 = 120
		// and (480-400)/2 = 40, so pixel (120, 40) shows qr(0, 0).
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// The first 640*480 bytes are luminance and are all overwritten below. The chroma half
		// stays at 128, which is neutral.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				int qx = x - 120, qy = y - 40;
				boolean dark = qx >= 0 && qx < 400 && qy >= 0 && qy < 400 && qr.get(qx, qy);
				// A dark module becomes 0, and everything else, including the border, becomes 255.
				nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		Camera camera = ReflectionHelpers.getField(s, "camera");
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** Hands the scanner's result to the panel; returns the screen the panel then starts. */
	private static Intent answer(MoreActivity m, ScanActivity s) {
		// Replays the scanner's result code and intent as the panel's result for the request it
		// made.
		shadowOf(m).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The panel finishes after every scan result, including a cancel.
		assertTrue(m.isFinishing());
		// Returns null when the panel started nothing.
		return shadowOf(m).getNextStartedActivity();
	}

	private static GroupDetailActivity details(String hxid) {
		return Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("groupId", hxid)).setup()
				.get();
	}

	private static GroupSimpleDetailActivity summary(String hxid, String name) {
		return Robolectric.buildActivity(GroupSimpleDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupSimpleDetailActivity.class).putExtra("groupinfo",
						new EMGroupInfo(hxid, name))).setup().get();
	}

	/** The chat group (created by its logged-in owner) and the server's group, as CreatGroupActivity makes them. */
	private static String group(String owner, String name, String remark, String member) throws Exception {
		// The owner must be logged in to chat, because the chat group is created by the current
		// user.
		logIn(owner);
		String hxid = EMClient.getInstance().groupManager()
				.createGroup(name, remark, new String[0], "", new EMGroupManager.EMGroupOptions()).getGroupId();
		// member may be empty, in which case no one but the owner is listed.
		req("MyTeam.aspx", "type", "addgroup", "userid", owner, "Hxid", hxid, "name", name, "remark", remark, "groupuser",
				member);
		return hxid;
	}

	private static List<String> members(String hxid) throws Exception {
		// The server's list comes in the "realuts" array, and AGUID is each member's id.
		JSONArray a = new JSONObject(req("MyTeam.aspx", "type", "groupuser", "hxid", hxid)).getJSONArray("realuts");
		List<String> l = new java.util.ArrayList<String>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).getString("AGUID"));
		return l;
	}

	private static byte[] get(String url) throws Exception {
		// Opens a plain connection to the server's file URL and returns the whole body.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
