/*
 * Drives AlarmService under Robolectric against the shared TestServer. Each test creates users and
 * groups through server requests, sets fences or gathering points, logs a member in, and then
 * starts the service at a simulated GPS position with run. The service's behaviour is read back in
 * four ways: broadcasts collected by alerts ("action"/"wlstr" for fences, "action1"/"jhstr" for
 * gatherings), positions read from MyTeam.aspx, notifications, and the alert screen started from
 * MainActivity. open binds the running service before building an alert screen, so the screen's
 * snooze and close buttons reach it, and their effect is checked in MySharedPreferences. Every
 * started service is kept in services and destroyed after each test.
 */
package com.dorvator.pipidaoSimple;

import static com.dorvator.pipidaoSimple.TestServer.group;
import static com.dorvator.pipidaoSimple.TestServer.logIn;
import static com.dorvator.pipidaoSimple.TestServer.req;
import static com.dorvator.pipidaoSimple.TestServer.time;
import static com.dorvator.pipidaoSimple.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.activity.MainActivity;
import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.service.AlarmService;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** AlarmService's position upload, fence and gathering checks, and the two alert screens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceJobsTest {
	/**
	 * Gives group names a random suffix, so names left on the shared server by earlier runs don't
	 * satisfy a test's contains checks.
	 */
	private static final Random RANDOM = new Random();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by run; stopServices destroys every entry, so a test that destroys a service itself
	 * must remove it first to avoid a second destroy.
	 */
	private final List<ServiceController<AlarmService>> services = new ArrayList<ServiceController<AlarmService>>();

	@BeforeClass
	public static void server() {
		// Started once for the class; all tests share its state, which is why each test makes
		// fresh users.
		TestServer.start();
	}

	@After
	public void stopServices() {
		// Destroying the services ends their poll timers (serviceEndsAndUnboundClose shows this)
		// before TestServer.drain runs.
		for (ServiceController<AlarmService> c : services)
			c.destroy();
		TestServer.drain();
	}

	@Test
	public void backgroundAlarms() throws Exception {
		String owner = user(null), me = user(null);
		String name = "fence" + RANDOM.nextInt(1000000);
		String hxid = group(owner, name, "", me);
		// The window runs from 60 minutes ago to 60 minutes ahead, and the fence is centred on
		// 30.0, 120.0 with a 500 m radius.
		fence(hxid, 30.0, 120.0, time(-60), time(60));
		logIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A latitude of 30.02 is 0.02 degrees north of the centre, about 2.2 km away and well
		// outside 500 m.
		ServiceController<AlarmService> service = run(30.02, 120.0);
		// [^}]* keeps the match inside one member's JSON object, so the ZBX and ZBY found belong
		// to me. ZBX carries the longitude and ZBY the latitude.
		TestServer.waitFor(() -> req("MyTeam.aspx", "type", "teamuser", "hxid", hxid)
				.matches(".*\"AGUID\":\"" + me + "\"[^}]*\"ZBX\":\"120.0\",\"ZBY\":\"30.02\".*"));
		TestServer.waitFor(() -> alerts("action", "wlstr").size() == 1);
		assertTrue(alerts("action", "wlstr").get(0).contains(name));
		// The first notification the service posted is the fence notification; its text is the
		// fixed out-of-range message.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("你已超出团设置的范围!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Idling the main looper runs what the service posted there, so the alert screen's start
		// is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent alert = shadowOf(main).getNextStartedActivity();
		assertEquals(CloseNotificationActivity.class.getName(), alert.getComponent().getClassName());
		assertTrue(alert.getStringExtra("wlstr").contains(name));
		// a new fix is uploaded too
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(30.03, 120.01));
		TestServer.waitFor(() -> req("MyTeam.aspx", "type", "teamuser", "hxid", hxid)
				.matches(".*\"AGUID\":\"" + me + "\"[^}]*\"ZBX\":\"120.01\",\"ZBY\":\"30.03\".*"));

		// the alert screen: snooze five minutes; once they have passed the alert comes again and is reported
		CloseNotificationActivity screen = open(CloseNotificationActivity.class, alert, service);
		assertTrue(((TextView) screen.findViewById(R.id.textView1)).getText().toString().contains(name));
		screen.findViewById(R.id.alarm_notification_iv_btn_five).performClick();
		// "1" is the five-minute flag and "2" the ten-minute flag, as assertSnooze checks.
		assertEquals("1", MySharedPreferences.getFlags());
		// Setting the snooze end one second in the past ends the five minutes without waiting them
		// out.
		MySharedPreferences.put(Constants.MINUTE_LATER, past());
		run(30.02, 120.0);
		// After the snooze, the member's row on the server shows ALARMSTATE "1", so the repeated
		// alert was reported.
		TestServer.waitFor(() -> req("MyTeam.aspx", "type", "teamuser", "hxid", hxid)
				.matches(".*\"AGUID\":\"" + me + "\"[^}]*\"ALARMSTATE\":\"1\".*"));
		// run cleared the earlier broadcasts, so this single alert comes from the second service.
		assertEquals(1, alerts("action", "wlstr").size());
	}

	/** Inside the fence no alert, outside one; a fence whose window has not begun stays quiet. */
	@Test
	public void fenceCheck_distanceAndTimeWindow() throws Exception {
		String owner = user(null), me = user(null);
		String tag = "" + RANDOM.nextInt(1000000);
		// The "in" centre lies about 111 m north and about 96 m east of 30.0, 120.0, roughly 147 m
		// away and inside 500 m. "out" lies about 2.2 km away. "later" has a window that only
		// begins in 60 minutes.
		fence(group(owner, "in" + tag, "", me), 30.001, 120.001, time(-60), time(60));
		fence(group(owner, "out" + tag, "", me), 30.02, 120.0, time(-60), time(60));
		fence(group(owner, "later" + tag, "", me), 30.02, 120.0, time(60), time(120));
		logIn(me);
		run(30.0, 120.0);
		TestServer.waitFor(() -> alerts("action", "wlstr").toString().contains("out" + tag));
		// The list is passed as the message so a failure shows which fences alerted.
		assertEquals(alerts("action", "wlstr").toString(), 1, alerts("action", "wlstr").size());
		// the next poll comes before a new fix: it alerts once more, not once per poll so far
		poll(services.get(0).get());
		TestServer.waitFor(() -> alerts("action", "wlstr").size() >= 2);
		assertEquals(alerts("action", "wlstr").toString(), 2, alerts("action", "wlstr").size());
	}

	/** The poll timer ends with the service; close tapped before the alert screens are bound just closes them. */
	@Test
	public void serviceEndsAndUnboundClose() throws Exception {
		// Snapshot of the timer threads alive before this service starts.
		Set<Thread> timers = TestServer.timers();
		ServiceController<AlarmService> service = run(30.0, 120.0);
		services.remove(service);
		service.destroy();
		// The wait ends once every timer thread still alive was already in the snapshot, that is,
		// once the service's own timer thread has gone.
		TestServer.waitFor(() -> timers.containsAll(TestServer.timers()));
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, AlarmService.class)); // no binding comes
		for (Class<? extends android.app.Activity> c : Arrays.asList(CloseNotificationActivity.class, CloseClumpActivity.class)) {
			android.app.Activity screen = Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
			screen.findViewById(R.id.alarm_notification_iv_btn_closealarm).performClick();
			assertTrue(screen.isFinishing());
		}
		// The two switches are joined as strings; "00" means close turned both the fence switch
		// and the gathering switch to "0".
		assertEquals("00", MySharedPreferences.getNotifition() + MySharedPreferences.getClumpNotifition());
	}

	/** The alert screen's buttons: five or ten minutes of quiet, and close turns fence alerts off. */
	@Test
	public void fenceSnoozeAndClose() throws Exception {
		String owner = user(null), me = user(null);
		fence(group(owner, "snooze" + RANDOM.nextInt(1000000), "", me), 30.02, 120.0, time(-60), time(60));
		logIn(me);
		ServiceController<AlarmService> service = run(30.0, 120.0);
		TestServer.waitFor(() -> alerts("action", "wlstr").size() == 1);
		Intent intent = new Intent(app, CloseNotificationActivity.class).putExtra("wlstr", "x");
		// The switch starts at "0", so assertSnooze's check for "1" proves the snooze button
		// turned it on.
		MySharedPreferences.put(Constants.SP_NOTIFITION, "0");
		open(CloseNotificationActivity.class, intent, service).findViewById(R.id.alarm_notification_iv_btn_five).performClick();
		assertSnooze("1", 5, MySharedPreferences.getNotifition(), MySharedPreferences.getFlags(), MySharedPreferences.getWLTime());
		open(CloseNotificationActivity.class, intent, service).findViewById(R.id.alarm_notification_iv_btn_ten).performClick();
		assertSnooze("2", 10, MySharedPreferences.getNotifition(), MySharedPreferences.getFlags(), MySharedPreferences.getWLTime());
		// During the ten-minute snooze the check still runs but raises no alert.
		assertEquals(0, quietRun());
		// Ending the snooze early lets the next run alert again.
		MySharedPreferences.put(Constants.MINUTE_LATER, past());
		run(30.0, 120.0);
		TestServer.waitFor(() -> alerts("action", "wlstr").size() == 1);
		open(CloseNotificationActivity.class, intent, service).findViewById(R.id.alarm_notification_iv_btn_closealarm).performClick();
		assertEquals("0", MySharedPreferences.getNotifition());
		// With the switch at "0" after close, the check finds the outside position but raises
		// nothing.
		assertEquals(0, quietRun());
	}

	/**
	 * Far from a gathering point of a group one is a member of: alert and CloseClumpActivity; near it none;
	 * none for the owner's own point, also when a later group in the answer has another owner; a point
	 * with no warning time is skipped.
	 */
	@Test
	public void gatheringCheck() throws Exception {
		String owner = user(null), me = user(null);
		String tag = "" + RANDOM.nextInt(1000000);
		// me owns "mine", so its far point must not alert me.
		gathering(group(me, "mine" + tag, "", owner), owner, 30.02, 120.0);
		// Same far point, but with an empty warning time, so the point is skipped.
		req("Assembled.aspx", "type", "addassembled", "hxid", group(owner, "blank" + tag, "", me), "place", "gate", "assembdate",
				time(30), "confines", "100", "time", "", "zbx", "30.02", "zby", "120.0", "userid", owner);
		// 30.02 is about 2.2 km from 30.0, beyond the 100 m radius.
		gathering(group(owner, "far" + tag, "", me), owner, 30.02, 120.0);
		// 0.0003 degrees of latitude is about 33 m, inside 100 m.
		gathering(group(owner, "near" + tag, "", me), owner, 30.0003, 120.0);
		logIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServiceController<AlarmService> service = run(30.0, 120.0);
		TestServer.waitFor(() -> alerts("action1", "jhstr").toString().contains("far" + tag));
		// the answer lists mine, blank, far, near; each group's points are checked once
		assertEquals(1, alerts("action1", "jhstr").size());
		// Only "far" produces a notification.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		shadowOf(Looper.getMainLooper()).idle();
		Intent alert = shadowOf(main).getNextStartedActivity();
		assertEquals(CloseClumpActivity.class.getName(), alert.getComponent().getClassName());
		CloseClumpActivity screen = open(CloseClumpActivity.class, alert, service);
		assertTrue(((TextView) screen.findViewById(R.id.textView1)).getText().toString().contains("far" + tag));
		screen.findViewById(R.id.alarm_notification_iv_btn_ten).performClick();
		// The gathering snooze uses its own switch, flag and end time, separate from the fence
		// ones.
		assertSnooze("2", 10, MySharedPreferences.getClumpNotifition(), MySharedPreferences.getJHFlags(), MySharedPreferences.getJHTime());
	}

	/**
	 * on, flags and time are the stored switch, flag and snooze end, read before the call.
	 */
	private void assertSnooze(String flag, int minutes, String on, String flags, String time) throws Exception {
		assertEquals("1", on);
		assertEquals(flag, flags);
		// The stored snooze end has one-second resolution, which is why up to 5 s of slack below
		// the full span is allowed. For five minutes, left must fall in (295000, 300000] ms.
		long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() - new Date().getTime();
		assertTrue(left + " ms", left > (minutes * 60 - 5) * 1000L && left <= minutes * 60000L);
	}

	/** Runs a fence check that reaches the alert switches and returns the number of alerts it raised. */
	private int quietRun() {
		// run clears the log first, so the log entry waited for below comes from this run.
		run(30.0, 120.0);
		// Waiting for the service's log line ensures the alert count is read only after the check
		// has run. Without it, 0 could be read too early.
		TestServer.waitFor(() -> !ShadowLog.getLogsForTag("AlarmService325alarm").isEmpty());
		return alerts("action", "wlstr").size();
	}

	/** The fence request that the service's timer sends every two minutes. */
	private static void poll(AlarmService service) throws Exception {
		// getGroupAllUser is private, so it is reached by reflection and called with the same URL
		// and user id the timer uses.
		java.lang.reflect.Method m = AlarmService.class.getDeclaredMethod("getGroupAllUser", String.class, String.class);
		m.setAccessible(true);
		m.invoke(service, HttpURL.getUserGroup, MySharedPreferences.getUserId());
	}

	private <T extends android.app.Activity> T open(Class<T> screen, Intent intent, ServiceController<AlarmService> service) {
		// Registers this service's binder for AlarmService, so the screen's bindService connects
		// to the running instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmService.class),
				service.get().onBind(intent));
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Delivers the service connection before the caller taps a button.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts AlarmService as LoginActivity does, at this position; its poll runs a second later. */
	private ServiceController<AlarmService> run(double lat, double lng) {
		// Clearing broadcasts and logs limits alerts and quietRun to what this service does.
		shadowOf(app).clearBroadcastIntents();
		ShadowLog.clear();
		// The last known position must be set before create, because the service reads it when it
		// starts.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(lat, lng));
		ServiceController<AlarmService> c = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		services.add(c);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static Location at(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		return here;
	}

	private List<String> alerts(String action, String extra) {
		// Keeps the order of the broadcasts; an intent without the extra adds null.
		List<String> l = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				l.add(i.getStringExtra(extra));
		return l;
	}

	/** As GroupAlarmActivity sends it: centerx the longitude, centery the latitude; 500 m. */
	private static void fence(String hxid, double lat, double lng, String start, String end) throws Exception {
		// The window start and end and the centre are sent as strings, with the longitude first as
		// centerx.
		req("MyTeam.aspx", "type", "setalarm", "hxid", hxid, "alarmstart", start, "alarmend", end, "centerx", "" + lng,
				"centery", "" + lat, "distance", "500");
	}

	/** As ClumpActivity sends it: zbx the latitude; in 30 minutes, warned 60 minutes ahead, 100 m. */
	private static void gathering(String hxid, String userid, double lat, double lng) throws Exception {
		// assembdate is 30 minutes ahead and time is 60, so the point is already inside its
		// warning period.
		req("Assembled.aspx", "type", "addassembled", "hxid", hxid, "place", "gate", "assembdate", time(30), "confines",
				"100", "time", "60", "zbx", "" + lat, "zby", "" + lng, "userid", userid);
	}

	private static String past() {
		// One second ago, in the same format assertSnooze parses.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - 1000));
	}
}
