/*
 * Robolectric tests drive the group members' map, the fence editor, the fence screen and the
 * gathering-point screens against a TestServer started once for the class. Before each test,
 * group() creates three users, uploads positions for two of them, creates a chat group as the
 * first user and registers it as a team on the server. Tests build activities, click their views
 * and wait on TestServer.waitFor, then check results by asking the server through req or by
 * reading private map and activity fields with field(). The loaded helper counts the server's
 * logged answers, so a screen's concurrent member and fence loads are all handled before anything
 * is asserted. Static HttpURL endpoints are pointed at failing addresses only inside try/finally
 * blocks that restore them, so later tests reach the real server again.
 */
package com.dorvator.pipidaoSimple;

import static com.dorvator.pipidaoSimple.TestServer.logIn;
import static com.dorvator.pipidaoSimple.TestServer.req;
import static com.dorvator.pipidaoSimple.TestServer.text;
import static com.dorvator.pipidaoSimple.TestServer.time;
import static com.dorvator.pipidaoSimple.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dorvator.pipidaoSimple.around.OtherDataActivity;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.groupchat.GroupAlarmActivity;
import com.dorvator.pipidaoSimple.groupchat.GroupListActivity;
import com.dorvator.pipidaoSimple.service.AlarmService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Members' map, set a fence, fence screen, gathering point. */
@RunWith(RobolectricTestRunner.class)
public class MapFenceGatheringJobsTest {
	/**
	 * Gives each test's group a distinct name, "g" followed by a random int.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * The Robolectric application, used to shadow the location manager, the package manager and
	 * application-wide started activities.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The user ids returned by user() and the created group's id; group() sets them afresh before
	 * every test.
	 */
	private String a, b, c, gid;

	@BeforeClass
	public static void server() {
		// One server serves every test in the class, so each test builds its own users and group
		// rather than relying on an empty server.
		TestServer.start();
	}

	@After
	public void drain() {
		// Runs after every test, including failed ones, just as loaded and left call drain after
		// their screens' loads.
		TestServer.drain();
	}

	/** Owner a and members b, c; a and b share positions, c has none yet. */
	@Before
	public void group() throws Exception {
		// The display names given here are the ones the name panels are later compared with.
		a = user("Ann");
		b = user("Bob");
		c = user("Cat");
		// Ann at (30, 120) and Bob 0.001° north and 0.002° east of her; Cat gets no upload, so she
		// has a drawer row but no marker.
		at(a, 30.0, 120.0);
		at(b, 30.001, 120.002);
		// Logging in as Ann before createGroup makes her the owner, with Bob and Cat invited.
		logIn(a);
		gid = EMClient.getInstance().groupManager()
				.createGroup("g" + RANDOM.nextInt(), "", new String[] { b, c }, "", new EMGroupManager.EMGroupOptions()).getGroupId();
		// Any bindService call for AlarmService's component now receives the binder of a service
		// built here with onBind(null).
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmService.class),
				Robolectric.buildService(AlarmService.class).get().onBind(null)); // bound by the fence and gathering screens
		// Stores the team on the server: Ann as creator, the chat group id as Hxid and the members
		// joined by "|", e.g. "idB|idC".
		req("MyTeam.aspx", "type", "addgroup", "userid", a, "Hxid", gid, "name", "team" + gid, "remark", "", "groupuser", b + "|" + c);
	}

	@Test
	public void membersMap() throws Exception {
		// isPostion "1" lets every member see positions, and ftzId is null, so no deputy is named.
		GroupListActivity act = Robolectric.buildActivity(GroupListActivity.class, extras("groupId", gid, "ftzId", null, "isPostion", "1")).setup().get();
		MapView map = act.findViewById(R.id.grouplist_map);
		// Only Ann and Bob uploaded positions, so two markers, added in Ann-then-Bob order.
		TestServer.waitFor(() -> markers(map).size() == 2);
		assertAt(markers(map).get(0), 30.0, 120.0);
		assertAt(markers(map).get(1), 30.001, 120.002);
		tap(map, 0, 0); // the camera went to the first member's marker
		assertEquals("Ann", text(act, R.id.group_relativelayout__name));
		assertEquals(View.VISIBLE, act.findViewById(R.id.group_relativelayout_peopleinfo).getVisibility());
		// A tap 150 px right and down lands off every marker and hides the person panel.
		tap(map, 150, 150);
		assertEquals(View.GONE, act.findViewById(R.id.group_relativelayout_peopleinfo).getVisibility());

		ListView drawer = act.findViewById(R.id.group_left_drawer);
		act.findViewById(R.id.chat_morelayout).performClick();
		// The drawer lists all three members, Cat included, even though she has no position.
		TestServer.waitFor(() -> drawer.getAdapter().getCount() == 3);
		// With positions allowed, a member's row shows the raw "latitude,longitude" text.
		assertEquals("30.001,120.002", row(drawer, 1, R.id.groupuser_distance));
		// Clicking Bob's row fills the person panel with his name.
		drawer.performItemClick(null, 1, 1);
		assertEquals("Bob", text(act, R.id.group_relativelayout__name));
		tap(map, 150, 150);
		tap(map, 0, 0); // the drawer row centred the map on Bob
		assertEquals("Bob", text(act, R.id.group_relativelayout__name));
		// The look button opens the profile screen for whichever member is selected, here Bob.
		act.findViewById(R.id.group_button_look).performClick();
		Intent look = shadowOf(act).getNextStartedActivity();
		assertEquals(OtherDataActivity.class.getName(), look.getComponent().getClassName());
		assertEquals(b, look.getStringExtra("userid"));
		drawer.performItemClick(null, 2, 2); // Cat has no position: nothing happens
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void setFence() throws Exception {
		// Sets a last-known GPS fix; the editor's camera is expected to move to it.
		gps(30.0, 120.0);
		GroupAlarmActivity act = Robolectric.buildActivity(GroupAlarmActivity.class, extras("groupId", gid, "ftzId", null, "isPostion", "1")).setup().get();
		MapView map = act.findViewById(R.id.groupalarm_map);
		TestServer.waitFor(() -> near(camera(map), 30.0, 120.0)); // the camera jumps to the first fix
		// Worked out before the tap, so the test knows exactly which point the tap 64 px right of
		// and 32 px above the centre picks.
		LatLng centre = under(map, 64, -32);
		tap(map, 64, -32);
		// Start tomorrow at 9:05 and end tomorrow at 17:30; pick returns the text each field is
		// expected to show.
		String start = pick(act, R.id.groupalarm_tv_starttime, 1, 9, 5), end = pick(act, R.id.groupalarm_tv_endtime, 1, 17, 30);
		act.findViewById(R.id.groupalarm_tv_distance).performClick();
		Intent ask = shadowOf(act).getNextStartedActivity();
		// The range screen is built from the very intent the editor started, so receiveResult can
		// route its result back.
		ChooseDistanceActivity range = Robolectric.buildActivity(ChooseDistanceActivity.class, ask).setup().get();
		((TextView) range.findViewById(R.id.choosedistance_edittext_choose)).setText(" 300 ");
		range.findViewById(R.id.choosedistance_activity_add).performClick();
		assertTrue(range.isFinishing());
		shadowOf(act).receiveResult(ask, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
		assertEquals("300", text(act, R.id.groupalarm_tv_distance));
		// Confirming saves the fence, opens the fence screen with the same group and isPostion
		// extras, and finishes the editor.
		act.findViewById(R.id.groupalarm_btn_sure).performClick();
		Intent fence = next(AlarmActivity.class);
		assertEquals(gid, fence.getStringExtra("groupId"));
		assertEquals("1", fence.getStringExtra("isPostion"));
		assertTrue(act.isFinishing());
		// The server wraps the fence in "realuts"; CENTERX holds the longitude and CENTERY the
		// latitude.
		JSONObject saved = new JSONObject(req("MyTeam.aspx", "type", "policetime", "hxid", gid)).getJSONObject("realuts");
		assertEquals(centre.longitude, saved.getDouble("CENTERX"), 1e-9);
		assertEquals(centre.latitude, saved.getDouble("CENTERY"), 1e-9);
		// Start, end and distance are checked together as one concatenated string.
		assertEquals(start + end + "300", saved.getString("ALARMSTARTTIME") + saved.getString("ALARMENDTIME") + saved.getString("DISTANCE"));
		// all the loads it sends at once are in: the drawer's members; the map's members on create, resume and fix, fence on create and resume
		Activity screen = loaded(4, 2, () -> Robolectric.buildActivity(AlarmActivity.class, fence).setup().get());
		assertEquals(4, markers(screen.findViewById(R.id.alarm_map)).size()); // issue 20, 26 and 56: each member and the fence once
		// The fence screen joins the start and end times with a fixed separator.
		assertEquals(start + "至" + end, text(screen, R.id.alarm_tv_time));
		// The distance is shown with a unit suffix appended.
		assertEquals("300米", text(screen, R.id.alarm_tv_distance));
	}

	@Test
	public void fenceScreen() throws Exception {
		// Gives Cat a position 0.02° north of the fence centre, so she gets a marker too.
		at(c, 30.02, 120.0);
		// A 500 m fence centred on Ann's position, starting an hour from now.
		String start = fence(30.0, 120.0);
		gps(30.001, 120.002); // standing at Bob's position
		// the drawer's members (the screen's own load); the map's members on create, resume and fix, fence on create and resume
		ActivityController<AlarmActivity> screen = loaded(4, 2,
				() -> Robolectric.buildActivity(AlarmActivity.class, extras("groupId", gid, "ftzId", null, "isPostion", "1")).setup());
		AlarmActivity act = screen.get();
		MapView map = act.findViewById(R.id.alarm_map);
		ListView drawer = act.findViewById(R.id.alarm_left_drawer);
		assertEquals(4, markers(map).size()); // issue 20, 26 and 56: each member and the fence once
		// The map draws exactly one circle, whose centre and radius match the stored fence.
		assertEquals(1, ((List<?>) field(map.getMap(), "circles")).size());
		Object circle = ((List<?>) field(map.getMap(), "circles")).get(0);
		assertTrue(near(field(circle, "center"), 30.0, 120.0));
		assertEquals(500.0, (double) field(circle, "radius"), 1e-9);
		// Markers are found by their snippet, the member's id; the fence-centre marker is the one
		// with a null snippet.
		assertAt(marker(map, a), 30.0, 120.0);
		assertAt(marker(map, b), 30.001, 120.002);
		assertAt(marker(map, c), 30.02, 120.0);
		assertAt(marker(map, null), 30.0, 120.0);
		assertTrue(text(act, R.id.alarm_tv_time).startsWith(start + "至"));
		assertEquals("500米", text(act, R.id.alarm_tv_distance));
		CheckBox state = act.findViewById(R.id.alarm_state);
		// The owner sees the fence switch on, together with the set button.
		assertTrue(state.isChecked() && state.isShown() && act.findViewById(R.id.alarm_set).isShown());

		// The camera sits on Bob's position, so a tap at the centre selects his marker.
		tap(map, 0, 0);
		assertEquals("Bob", text(act, R.id.alarm_relativelayout__name));
		// Bob is 0.001° north (about 111 m) and 0.002° east (about 193 m at 30°N) of the centre,
		// about 223 m in all, hence a three-digit figure starting with 2.
		assertTrue(text(act, R.id.alarm_relativelayout_distance).matches("距围栏中心2\\d\\d米"));
		act.findViewById(R.id.alarm_button_look).performClick();
		assertEquals(b, next(OtherDataActivity.class).getStringExtra("userid"));
		// The navigation dialog offers a choice of map apps; the first one isn't installed, so
		// picking it only shows a toast.
		act.findViewById(R.id.daohang).performClick();
		Dialog nav = ShadowDialog.getLatestDialog();
		nav.findViewById(R.id.gaode).performClick();
		assertEquals("手机中未安装高德地图,请安装完后重试", ShadowToast.getTextOfLatestToast());
		// Once this package is installed, the second choice starts an ACTION_VIEW geo intent aimed
		// at the selected member.
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(app.getPackageManager()).installPackage(baidu);
		nav.findViewById(R.id.baidu).performClick();
		Intent geo = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " geo:30.001,120.002?q=目的地", geo.getAction() + " " + geo.getDataString());
		// Cancel dismisses the navigation dialog.
		nav.findViewById(R.id.cancel).performClick();
		assertFalse(nav.isShowing());

		// Opens the drawer; checking Bob's row switches off his alarm, and the server then stores
		// ISOPEN "0" for him.
		act.findViewById(R.id.alarm_morelayout).performClick();
		((CheckBox) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.isopen)).setChecked(true);
		TestServer.waitFor(() -> "成员报警已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(req("MyTeam.aspx", "type", "get", "userid", b).contains("\"ISOPEN\":\"0\""));

		// Unchecking the switch asks for confirmation first; only the positive button sends
		// OPENSTATE "0".
		state.setChecked(false);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("围栏关闭，将不会再检测成员位置", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> req("MyTeam.aspx", "type", "groupdetail", "hxid", gid).contains("\"OPENSTATE\":\"0\""));
		// Checking the switch again sends OPENSTATE "1", which the test waits to see on the
		// server.
		state.setChecked(true);
		TestServer.waitFor(() -> req("MyTeam.aspx", "type", "groupdetail", "hxid", gid).contains("\"OPENSTATE\":\"1\""));
		req("MyTeam.aspx", "type", "launched", "hxid", gid, "isopen", "0"); // closed on another phone
		loaded(2, 1, () -> screen.pause().resume()); // issue 20, 23: the reload shows it and asks nothing
		assertFalse(state.isChecked() || ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The set button opens the editor with the current fence: group id, start, "500", the
		// longitude as xStr and the latitude as yStr.
		act.findViewById(R.id.alarm_set).performClick();
		Intent edit = next(GroupAlarmActivity.class);
		assertEquals(gid + start + "500120.030.0", edit.getStringExtra("groupId") + edit.getStringExtra("startTimeStr")
				+ edit.getStringExtra("distanceStr") + edit.getStringExtra("xStr") + edit.getStringExtra("yStr"));
		// Leaving for the editor finishes the fence screen.
		assertTrue(act.isFinishing());
	}

	@Test
	public void gatheringPoint() throws Exception {
		// A new gathering with no deputy named.
		ClumpActivity clump = Robolectric.buildActivity(ClumpActivity.class, extras("groupId", gid, "ftzId", null)).setup().get();
		String time = pick(clump, R.id.clumpTime, 1, 8, 0);
		((TextView) clump.findViewById(R.id.startFindTime)).setText("30");
		// The second item of the range dialog sets the range to "500".
		clump.findViewById(R.id.clumpRange).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// With an address line present, the place is shown as "name(line)".
		place(clump, "西湖", "杭州市西湖区", 30.25, 120.14);
		assertEquals("500", text(clump, R.id.clumpRange));
		assertEquals("西湖(杭州市西湖区)", text(clump, R.id.clumpPlace));
		// Submitting opens the gathering view screen; the success toast comes once the server
		// answers.
		clump.findViewById(R.id.submitForClump).performClick();
		Intent view = next(AppealActivity.class);
		TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored record pairs ZBX with the latitude and ZBY with the longitude, the reverse of
		// the fence's CENTERX and CENTERY.
		assertEquals("[{\"CONGREGATEDTIME\":\"" + time + "\",\"PLACENAME\":\"西湖(杭州市西湖区)\",\"ZBX\":\"30.25\",\"ZBY\":\"120.14\","
				+ "\"ALARMTIME\":\"30\",\"CONFINES\":\"500\"}]", gathering());

		// The view screen loads the gathering and puts a marker at its place.
		AppealActivity appeal = Robolectric.buildActivity(AppealActivity.class, view).setup().get();
		TestServer.waitFor(() -> (time + "西湖(杭州市西湖区)").equals(text(appeal, R.id.clumpTime) + text(appeal, R.id.clumpPlace)));
		assertEquals("关闭", text(appeal, R.id.clumpSwitch));
		assertAt(markers(appeal.findViewById(R.id.appeal_map)).get(0), 30.25, 120.14);
		// Reset opens the gathering editor already filled in with the time, the lead time and the
		// range.
		appeal.findViewById(R.id.reset).performClick();
		ClumpActivity edit = Robolectric.buildActivity(ClumpActivity.class, next(ClumpActivity.class)).setup().get();
		assertEquals(time + "30500", text(edit, R.id.clumpTime) + text(edit, R.id.startFindTime) + text(edit, R.id.clumpRange));
		edit.findViewById(R.id.clumpRange).performClick();
		// The third range item opens a second dialog whose view is a text field for a custom
		// range.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(custom).getView()).setText("800");
		custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty address line leaves the place shown as the name alone.
		place(edit, "北门", "", 30.26, 120.15);
		// Clearing the toasts means showedToast below can only match a toast from this submit.
		ShadowToast.reset();
		edit.findViewById(R.id.submitForClump).performClick();
		// the edit and the screen's own load are sent at once: the screen is opened once the edit is stored
		Intent shown = next(AppealActivity.class);
		TestServer.waitFor(() -> ShadowToast.showedToast("操作成功"));
		assertTrue(gathering().contains("\"PLACENAME\":\"北门\",\"ZBX\":\"30.26\",\"ZBY\":\"120.15\",\"ALARMTIME\":\"30\",\"CONFINES\":\"800\""));
		AppealActivity again = Robolectric.buildActivity(AppealActivity.class, shown).setup().get();
		TestServer.waitFor(() -> "北门".equals(text(again, R.id.clumpPlace)));
		assertEquals("关闭", text(again, R.id.clumpSwitch));
		// The switch's label flips as soon as it is clicked.
		again.findViewById(R.id.clumpSwitch).performClick();
		assertEquals("开启", text(again, R.id.clumpSwitch));
		TestServer.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After the first switch the server's details answer is just the string "3", not a record.
		assertEquals("\"3\"", gathering());
		again.findViewById(R.id.clumpSwitch).performClick();
		// The second switch brings the stored record back.
		TestServer.waitFor(() -> gathering().contains("北门"));
	}

	/** isPostion "0": only the owner and the ftzId user see where the members are. */
	@Test
	public void ownersPrivacyRule() throws Exception {
		// A plain member, while the owner's rule (isPostion "0") is on.
		logIn(b);
		GroupListActivity member = members(null);
		// The member sees no markers, and the drawer row shows a notice instead of coordinates.
		assertEquals(0, markers(member.findViewById(R.id.grouplist_map)).size());
		ListView drawer = member.findViewById(R.id.group_left_drawer);
		assertEquals("团主禁止查看成员位置", row(drawer, 0, R.id.groupuser_distance));
		// With positions hidden, a row click opens that member's profile instead of centring the
		// map.
		drawer.performItemClick(null, 0, 0);
		assertEquals(a, next(OtherDataActivity.class).getStringExtra("userid"));

		// Named as ftzId, Bob sees both positioned members, and a row click only centres the map
		// and fills the panel.
		GroupListActivity deputy = members(b);
		assertEquals(2, markers(deputy.findViewById(R.id.grouplist_map)).size());
		drawer = deputy.findViewById(R.id.group_left_drawer);
		assertEquals("30.0,120.0", row(drawer, 0, R.id.groupuser_distance));
		drawer.performItemClick(null, 0, 0);
		assertEquals("Ann", text(deputy, R.id.group_relativelayout__name));
		assertNull(shadowOf(deputy).getNextStartedActivity());
		// The owner sees both markers even with the rule on.
		logIn(a);
		assertEquals(2, markers(members(null).findViewById(R.id.grouplist_map)).size());

		fence(30.0, 120.0);
		logIn(b);
		// As a plain member Bob's fence screen waits for three member loads and two fence loads.
		AlarmActivity fence = loaded(3, 2, () -> Robolectric.buildActivity(AlarmActivity.class, extras("groupId", gid, "ftzId", null, "isPostion", "0")).setup().get());
		ListView list = fence.findViewById(R.id.alarm_left_drawer);
		assertEquals(1, markers(fence.findViewById(R.id.alarm_map)).size());
		assertEquals("团主禁止查看成员位置", row(list, 0, R.id.aroundpeople_loactiontextview));
		assertNull(marker(fence.findViewById(R.id.alarm_map), null).getSnippet()); // only the fence centre is drawn
		// Both the fence switch and the set button are hidden from a non-owner.
		assertFalse(fence.findViewById(R.id.alarm_state).isShown() || fence.findViewById(R.id.alarm_set).isShown());
	}

	@Test
	public void fenceInputChecks() throws Exception {
		// A GPS fix is set so the editor's map has a camera position.
		gps(30.0, 120.0);
		GroupAlarmActivity act = Robolectric.buildActivity(GroupAlarmActivity.class, extras("groupId", gid, "ftzId", null, "isPostion", "1")).setup().get();
		View sure = act.findViewById(R.id.groupalarm_btn_sure);
		// Each confirm without a required field shows its own toast; the checks run centre, start,
		// end, in that order.
		sure.performClick();
		toast("请在地图上选择报警中心点");
		tap(act.findViewById(R.id.groupalarm_map), 0, 0);
		sure.performClick();
		toast("请选择开始时间");
		pick(act, R.id.groupalarm_tv_starttime, 1, 12, 0);
		sure.performClick();
		toast("请选择结束时间");
		// An end time earlier than the start is refused at once and the field is cleared.
		pick(act, R.id.groupalarm_tv_endtime, 1, 11, 0);
		toast("围栏结束时间应晚于开始时间");
		assertEquals("", text(act, R.id.groupalarm_tv_endtime));
		pick(act, R.id.groupalarm_tv_endtime, 1, 13, 0);
		// A start time on the previous day is refused.
		pick(act, R.id.groupalarm_tv_starttime, -1, 10, 0);
		toast("围栏开始时间不能早于当前时间");
		String late = pick(act, R.id.groupalarm_tv_starttime, 1, 14, 0); // after the end: only "now" is checked here
		assertEquals(late, text(act, R.id.groupalarm_tv_starttime));
		sure.performClick();
		toast("结束时间不能早于开始时间"); // issue 9, slip 4
		// With an end after the start, confirm reaches the server; the distance is still empty, so
		// the save fails and the editor stays open.
		pick(act, R.id.groupalarm_tv_endtime, 1, 15, 0);
		sure.performClick(); // no range chosen: the server refuses
		TestServer.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());

		// The editor opened with an existing fence whose dates lie in the past.
		GroupAlarmActivity old = Robolectric.buildActivity(GroupAlarmActivity.class, extras("groupId", gid, "startTimeStr",
				"2020-1-1  10:00", "endTimeStr", "2020-1-1  12:00", "distanceStr", "100", "xStr", "120.0", "yStr", "30.0")).setup().get();
		// An end time in the past gets its own toast.
		pick(old, R.id.groupalarm_tv_endtime, -1, 10, 0);
		toast("围栏结束时间应晚于当前时间");
		// With nothing chosen, add leaves the range screen open; the first radio button returns
		// "100" as its result.
		ChooseDistanceActivity range = Robolectric.buildActivity(ChooseDistanceActivity.class).setup().get();
		range.findViewById(R.id.choosedistance_activity_add).performClick();
		assertFalse(range.isFinishing());
		range.findViewById(R.id.choosedistance_radiobutton_chooose1).performClick();
		assertEquals("100", shadowOf(range).getResultIntent().getStringExtra("distance"));
	}

	/** Issue 9, slips 3, 5 and 6 (slip 4 is in fenceInputChecks). */
	@Test
	public void fenceEditorSlips() throws Exception {
		// Moves Ann off the fence centre, so a tap at the centre can only hit the fence-centre
		// marker.
		at(a, 30.01, 120.01);
		String start = fence(30.0, 120.0);
		gps(30.0, 120.0); // the camera centres on the fence centre
		logIn(b);
		// Logged in as Bob and named as ftzId, with positions hidden from plain members.
		AlarmActivity act = loaded(4, 2, () -> Robolectric.buildActivity(AlarmActivity.class, extras("groupId", gid, "ftzId", b, "isPostion", "0")).setup().get());
		MapView map = act.findViewById(R.id.alarm_map);
		assertEquals(4, markers(map).size()); // the deputy gets the three members and the fence centre
		tap(map, 0, 0); // 6: the fence-centre marker has no snippet
		assertFalse(act.findViewById(R.id.alarm_relativelayout_peopleinfo).isShown());
		act.findViewById(R.id.alarm_set).performClick();
		Intent edit = next(GroupAlarmActivity.class);
		assertEquals(b + "0", edit.getStringExtra("ftzId") + edit.getStringExtra("isPostion")); // 5
		GroupAlarmActivity editor = Robolectric.buildActivity(GroupAlarmActivity.class, edit).setup().get();
		// Waits until the editor has set its wlflag field, which it does after loading the stored
		// fence.
		TestServer.waitFor(() -> field(editor, "wlflag"));
		editor.findViewById(R.id.groupalarm_btn_back).performClick(); // 3: Back saves the fence as shown
		Intent back = next(AlarmActivity.class);
		assertEquals(b + "0", back.getStringExtra("ftzId") + back.getStringExtra("isPostion"));
		// The fence stored after Back still has the original centre, range and start, e.g. "120.0
		// 30.0 500 <start>".
		JSONObject kept = new JSONObject(req("MyTeam.aspx", "type", "policetime", "hxid", gid)).getJSONObject("realuts");
		assertEquals("120.0 30.0 500 " + start, kept.getString("CENTERX") + " " + kept.getString("CENTERY") + " "
				+ kept.getString("DISTANCE") + " " + kept.getString("ALARMSTARTTIME"));
	}

	/** Issue 20, 6 and 16: a drawer row made again for another member shows only that member. */
	@Test
	public void fenceDrawerRows() throws Exception {
		// 0.02° north is about 2.2 km from the centre, well beyond the 500 m fence.
		at(b, 30.02, 120.0); // Bob is outside the fence, Cat has no position
		fence(30.0, 120.0);
		AlarmActivity act = Robolectric.buildActivity(AlarmActivity.class, extras("groupId", gid, "ftzId", null, "isPostion", "1")).setup().get();
		ListView drawer = act.findViewById(R.id.alarm_left_drawer);
		// The drawer adapter exists only once the screen's loads have come in.
		TestServer.waitFor(() -> drawer.getAdapter() != null);
		ListAdapter rows = drawer.getAdapter();
		// Bob's row, built once and then reused below for other positions.
		View row = rows.getView(1, null, drawer);
		CheckBox alarm = row.findViewById(R.id.isopen);
		TextView where = row.findViewById(R.id.aroundpeople_loactiontextview);
		// A member outside the fence has his location text drawn in red.
		assertEquals(Color.RED, where.getCurrentTextColor());
		alarm.setChecked(true); // Bob's alarm off
		TestServer.toast("成员报警已关闭");
		// Reusing Bob's view for Ann (row 0) must reset the text, the colour and the checkbox to
		// Ann's own values.
		rows.getView(0, row, drawer);
		assertEquals("距围栏中心0米 false false 开启", where.getText() + " " + (where.getCurrentTextColor() == Color.RED) + " "
				+ alarm.isChecked() + " " + alarm.getText());
		// Reused for Cat, who has no position, the location text is empty.
		rows.getView(2, row, drawer);
		assertEquals("", where.getText().toString());
	}

	/** Issue 20, 7 and 29, and a fence switch whose request fails: loads that fail or come after the screen is left. */
	@Test
	public void fenceScreenFailedAndLateLoads() throws Exception {
		fence(30.0, 120.0);
		gps(30.0, 120.0); // the camera centres on the fence centre
		// The real endpoints are kept so the finally block can restore them.
		String details = HttpURL.getGroupdetails, state = HttpURL.setstate;
		Intent open = extras("groupId", gid, "ftzId", null, "isPostion", "1");
		try {
			HttpURL.getGroupdetails = HttpURL.IP + "None.aspx?"; // 7: the members never come, the fence does
			// The screen still waits for four member and two fence loads before the empty tap is
			// checked.
			AlarmActivity act = loaded(4, 2, () -> Robolectric.buildActivity(AlarmActivity.class, open).setup().get());
			tap(act.findViewById(R.id.alarm_map), 0, 0);
			assertFalse(act.findViewById(R.id.alarm_relativelayout_peopleinfo).isShown());
			HttpURL.getGroupdetails = details;
			// Now the switch request fails: confirming the switch-off shows the network error
			// toast.
			HttpURL.setstate = HttpURL.IP + "None.aspx?";
			CheckBox on = loaded(4, 2, () -> Robolectric.buildActivity(AlarmActivity.class, open).setup().get()).findViewById(R.id.alarm_state);
			ShadowToast.reset();
			on.setChecked(false);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestServer.toast("网络连接失败，请稍后重试");
		} finally {
			// Restored even if an assertion fails, so left() and later tests use the real server.
			HttpURL.getGroupdetails = details;
			HttpURL.setstate = state;
		}
		left(open, "groupdetail"); // 29: the members come after the screen is left, the fence fails
		left(open, "policetime"); // and the other way round
	}

	/** Opens the fence screen with its six loads held, leaves it, then answers those of that type, fails the others and handles what comes. */
	private static void left(Intent open, String type) throws Exception {
		String details = HttpURL.getGroupdetails, alarm = HttpURL.getGroupAlarm;
		// A socket on a free loopback port, with a backlog of 50, stands in for the server so the
		// answers can be held back.
		try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// accept gives up after 10 s, so fewer than six requests makes the test fail instead
			// of hang.
			held.setSoTimeout(10000);
			// Both the member and the fence endpoints point at the held socket.
			HttpURL.getGroupdetails = HttpURL.getGroupAlarm = "http://127.0.0.1:" + held.getLocalPort() + "/MyTeam.aspx?";
			// The screen is taken through its whole lifecycle to destroy before any answer is
			// sent.
			Robolectric.buildActivity(AlarmActivity.class, open).setup().pause().stop().destroy();
			for (int i = 0; i < 6; i++)
				try (Socket s = held.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					// From a request line such as "GET /MyTeam.aspx?type=groupdetail&hxid=…
					// HTTP/1.1", the second token minus its leading "/" gives
					// "MyTeam.aspx?type=groupdetail&hxid=…".
					String page = in.readLine().split(" ")[1].substring(1);
					// Reads and discards the headers, up to the blank line that ends them.
					while (!in.readLine().isEmpty()) {
					}
					// Requests of the chosen type are forwarded to the real server; all others are
					// answered with 500 and an empty body.
					byte[] answer = page.contains("type=" + type) ? req(page).getBytes(StandardCharsets.UTF_8) : null;
					s.getOutputStream().write((answer == null ? "HTTP/1.1 500 No\r\nContent-Length: 0\r\n\r\n"
							: "HTTP/1.1 200 OK\r\nContent-Length: " + answer.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					s.getOutputStream().write(answer == null ? new byte[0] : answer);
				}
		} finally {
			// Restored whether or not all six requests arrived.
			HttpURL.getGroupdetails = details;
			HttpURL.getGroupAlarm = alarm;
		}
		// Lets the destroyed screen handle the late answers and failures.
		TestServer.drain();
	}

	@Test
	public void gatheringInputChecksAndAnswers() throws Exception {
		ClumpActivity act = Robolectric.buildActivity(ClumpActivity.class, extras("groupId", gid, "ftzId", null)).setup().get();
		View submit = act.findViewById(R.id.submitForClump);
		submit.performClick();
		toast("请选择集合时间");
		// A second pick, even one earlier than the first, replaces the time.
		pick(act, R.id.clumpTime, 1, 8, 0);
		String time = pick(act, R.id.clumpTime, 1, 7, 0); // an earlier time is taken
		// A time on the previous day is refused and leaves the last accepted time in place.
		pick(act, R.id.clumpTime, -1, 9, 0);
		toast("集合时间不能早于当前时间");
		assertEquals(time, text(act, R.id.clumpTime));
		submit.performClick();
		toast("请选择提前集合时间");
		((TextView) act.findViewById(R.id.startFindTime)).setText("30");
		submit.performClick();
		toast("请选择集合地点");
		// Without an address line the place field shows just "西湖".
		place(act, "西湖", "", 30.25, 120.14);
		assertEquals("西湖", text(act, R.id.clumpPlace));
		submit.performClick();
		toast("请选择集合范围");
		// With no range chosen, submit still refuses; Back then just closes, since nothing is
		// stored yet.
		act.findViewById(R.id.back).performClick(); // no gathering yet: just closes
		assertTrue(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());

		// Marks the team's gathering state on the server as "0".
		req("MyTeam.aspx", "type", "isgather", "hxid", gid, "state", "0");
		ClumpActivity closed = Robolectric.buildActivity(ClumpActivity.class, extras("groupId", gid, "ftzId", null)).setup().get();
		// Waits for the editor's jhflag field before pressing Back, which now opens the view
		// screen.
		TestServer.waitFor(() -> field(closed, "jhflag"));
		closed.findViewById(R.id.back).performClick();
		AppealActivity owner = Robolectric.buildActivity(AppealActivity.class, next(AppealActivity.class)).setup().get();
		// The owner sees the switch label change and the reset button.
		TestServer.waitFor(() -> "开启".equals(text(owner, R.id.clumpSwitch)));
		assertTrue(owner.findViewById(R.id.reset).isShown());
		// A plain member sees neither the reset button nor the switch.
		logIn(b);
		AppealActivity member = Robolectric.buildActivity(AppealActivity.class, extras("groupId", gid)).setup().get();
		assertFalse(member.findViewById(R.id.reset).isShown() || member.findViewById(R.id.clumpSwitch).isShown());
	}

	/** Issue 18: an edit that keeps the place is saved, a save that fails says so; the screens end their timer and location client. */
	@Test
	public void gatheringEditKeepingPlace() throws Exception {
		// Stores a gathering 600 minutes ahead straight on the server, with ZBX the latitude.
		req("Assembled.aspx", "type", "addassembled", "hxid", gid, "place", "西湖", "assembdate", time(600), "confines", "500",
				"time", "30", "zbx", "30.25", "zby", "120.14", "userid", a);
		ActivityController<AppealActivity> view = Robolectric.buildActivity(AppealActivity.class, extras("groupId", gid)).setup();
		// Waits until the place is shown and the screen has created its location client.
		TestServer.waitFor(() -> "西湖".equals(text(view.get(), R.id.clumpPlace)) && field(view.get(), "mlocationClient") != null);
		view.get().findViewById(R.id.reset).performClick();
		// Destroying the view screen sets its mlocationClient field back to null.
		view.pause().stop().destroy();
		assertNull(field(view.get(), "mlocationClient"));
		Intent ask = next(ClumpActivity.class);
		// The timer threads alive before the editor opens, compared against after it is destroyed.
		Set<Thread> timers = TestServer.timers();
		ActivityController<ClumpActivity> edit = Robolectric.buildActivity(ClumpActivity.class, ask).setup();
		((TextView) edit.get().findViewById(R.id.clumpRange)).setText("800");
		edit.get().findViewById(R.id.submitForClump).performClick();
		TestServer.waitFor(() -> gathering().contains("\"PLACENAME\":\"西湖\",\"ZBX\":\"30.25\",\"ZBY\":\"120.14\",\"ALARMTIME\":\"30\",\"CONFINES\":\"800\""));
		edit.pause().stop().destroy();
		// After destroy the editor must leave no timer thread beyond those alive before it opened.
		TestServer.waitFor(() -> timers.containsAll(TestServer.timers()));
		// The same edit intent, reused to try a save that cannot reach the server.
		ClumpActivity failing = Robolectric.buildActivity(ClumpActivity.class, ask).setup().get();
		String server = HttpURL.putClump;
		HttpURL.putClump = "http://127.0.0.1:1/Assembled.aspx?"; // nothing listens there
		try {
			failing.findViewById(R.id.submitForClump).performClick();
			TestServer.waitFor(() -> ShadowToast.showedToast("操作失败"));
		} finally {
			HttpURL.putClump = server;
		}
	}

	// ---- helpers ----

	/** The members' map with the owner's rule on (isPostion "0"), once the map and the drawer have their members. */
	private GroupListActivity members(String ftzId) throws Exception {
		// isPostion "0" turns the owner's rule on; ftzId names a deputy, or null for none.
		GroupListActivity act = Robolectric.buildActivity(GroupListActivity.class, extras("groupId", gid, "ftzId", ftzId, "isPostion", "0")).setup().get();
		act.findViewById(R.id.chat_morelayout).performClick();
		// The map fragment's userlist field, checked together with the drawer so both hold all
		// three members.
		Object map = act.getSupportFragmentManager().findFragmentById(R.id.group_container);
		ListView drawer = act.findViewById(R.id.group_left_drawer);
		TestServer.waitFor(() -> drawer.getAdapter().getCount() == 3 && ((List<?>) field(map, "userlist")).size() == 3);
		return act;
	}

	private static void toast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** How many requests of that type the server has answered (it logs each answer). */
	private static int answered(String type) {
		// split with limit -1 keeps trailing empty strings, so pieces minus one is the number of
		// matches: a log containing "type=policetime -> " twice splits into 3, giving 2.
		return TestServer.printed().split("type=" + type + " -> ", -1).length - 1;
	}

	/** Opens (or resumes) a fence screen, then runs the looper until the server has answered that many member and fence loads, and handles the answers. */
	private static <T> T loaded(int members, int fences, Callable<T> open) throws Exception {
		// The targets are counted before the screen opens, so answers logged earlier don't count
		// toward this screen.
		int m = answered("groupdetail") + members, f = answered("policetime") + fences;
		T screen = open.call();
		// ">=" lets answers from other screens' loads also be counted without stalling the wait.
		TestServer.waitFor(() -> answered("groupdetail") >= m && answered("policetime") >= f);
		// The screen handles the answers after they are all in.
		TestServer.drain();
		return screen;
	}

	private String gathering() throws Exception {
		// Strips the outer wrapper: {"realuts":[…]} becomes […]; an answer that doesn't match is
		// returned unchanged.
		return req("Assembled.aspx", "type", "details", "hxid", gid).replaceAll("^\\{\"realuts\":(.*)\\}$", "$1");
	}

	/** A fence as GroupAlarmActivity saves it (centerx the longitude), 500 m, from in an hour; returns its start. */
	private String fence(double lat, double lng) throws Exception {
		// time(60) is the start an hour ahead and time(600) the end; centerx gets the longitude,
		// centery the latitude.
		String start = time(60);
		req("MyTeam.aspx", "type", "setalarm", "hxid", gid, "alarmstart", start, "alarmend", time(600), "centerx", "" + lng,
				"centery", "" + lat, "distance", "500");
		return start;
	}

	private void gps(double lat, double lng) {
		// A GPS fix with 10 m accuracy, stamped with the current time.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Picks a day days ahead at h:m in the screen's time dialog; returns the text it writes. */
	private static String pick(Activity act, int id, int days, int h, int m) {
		act.findViewById(id).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Today shifted by days; a negative value moves into the past.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		TimePicker t = d.findViewById(R.id.timePicker);
		t.setHour(h);
		t.setMinute(m);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// waitFor with a condition that already holds, so TestServer's waiting runs once before
		// the text is read.
		TestServer.waitFor(() -> true);
		// Calendar months are 0-based, hence the +1; the date and time are separated by two spaces
		// and minutes are zero-padded, e.g. h 9 and m 5 give "9:05".
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "  " + h + ":"
				+ (m < 10 ? "0" : "") + m;
	}

	/** Picks a place in ChooseAddressActivity (the Geocoder finds just it) for the gathering screen. */
	private static void place(Activity clump, String name, String line, double lat, double lng) throws Exception {
		clump.findViewById(R.id.clumpPlace).performClick();
		Intent ask = shadowOf(clump).getNextStartedActivity();
		ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class, ask).setup().get();
		// The result's feature name is the shown name; the address line is set only when
		// non-empty.
		Address found = new Address(Locale.CHINA);
		found.setFeatureName(name);
		if (!line.isEmpty())
			found.setAddressLine(0, line);
		found.setLatitude(lat);
		found.setLongitude(lng);
		// The screen's geocoder returns exactly this one address for any lookup.
		shadowOf((Geocoder) field(choose, "geocoder")).setFromLocation(Arrays.asList(found));
		((TextView) choose.findViewById(R.id.chooseactivity_search)).setText(name);
		ListView list = choose.findViewById(R.id.chooseactivity_lv_result);
		// Typing the name triggers the search; the test waits for the single result row.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Hands the chosen place back to the gathering screen as its result.
		shadowOf(clump).receiveResult(ask, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private Intent next(Class<?> screen) {
		// A one-element array lets the lambda store the intent it polled.
		Intent[] i = new Intent[1];
		// Polls the application's started activities, so intents started by any screen, including
		// finished ones, are seen.
		TestServer.waitFor(() -> (i[0] = shadowOf((android.app.Application) app).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	private static LatLng camera(MapView map) throws Exception {
		// The map's camera, read from its private "center" field.
		return field(map.getMap(), "center");
	}

	private static boolean near(LatLng p, double lat, double lng) {
		// Both coordinates must be within 1e-9 degrees.
		return Math.abs(p.latitude - lat) < 1e-9 && Math.abs(p.longitude - lng) < 1e-9;
	}

	/** The point under the pixel dx, dy from the centre, by the camera (Web Mercator, 256 px tiles). */
	private static LatLng under(MapView map, float dx, float dy) throws Exception {
		LatLng c = camera(map);
		// The world is 256·2^zoom pixels wide; s is the sine of the camera's latitude.
		double size = 256 * Math.pow(2, (float) field(map.getMap(), "zoom")), s = Math.sin(Math.toRadians(c.latitude));
		// Projects the camera to Mercator pixels and adds the offset; at zoom 0 with the camera at
		// (0, 0), x = 128 + 64 = 192.
		double x = (c.longitude + 180) / 360 * size + dx, y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size + dy;
		// Inverts the projection: x = 192 of 256 gives longitude 192/256·360 − 180 = 90.
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
	}

	private static Intent extras(String... kv) {
		// Arguments are key, value pairs; an odd count throws on the missing value, and a null
		// value is stored as a null String extra.
		Intent i = new Intent();
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	private static String row(ListView list, int pos, int id) {
		// Builds a fresh row view from the adapter instead of reading the one on screen.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// Walks up the superclasses so inherited private fields are found; the most derived
		// declaration wins.
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
			for (Field f : k.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return (T) f.get(o);
				}
		throw new NoSuchFieldException(name);
	}

	private static List<Marker> markers(MapView map) throws Exception {
		// The map's private marker list, in the order the markers were added.
		return field(map.getMap(), "markers");
	}

	private static Marker marker(MapView map, String snippet) throws Exception {
		// Objects.equals lets a null snippet pick the fence-centre marker; the first match wins.
		for (Marker m : markers(map))
			if (java.util.Objects.equals(snippet, m.getSnippet()))
				return m;
		throw new AssertionError("no marker " + snippet);
	}

	private static void assertAt(Marker m, double lat, double lng) {
		assertEquals(lat, m.getPosition().latitude, 1e-9);
		assertEquals(lng, m.getPosition().longitude, 1e-9);
	}

	/** A finger lifted dx, dy pixels from the map's centre. */
	private static void tap(MapView map, float dx, float dy) {
		// A single ACTION_UP event with no preceding down, placed at the view's centre plus the
		// offset.
		map.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, map.getWidth() / 2f + dx,
				map.getHeight() / 2f + dy, 0));
		TestServer.waitFor(() -> true);
	}

	/** As AlarmService uploads it: x the longitude, y the latitude. */
	private static void at(String id, double lat, double lng) throws Exception {
		// The coordinates are sent as Java double text, e.g. "120.0".
		req("Position.aspx", "type", "add", "userid", id, "x", "" + lng, "y", "" + lat);
	}
}
