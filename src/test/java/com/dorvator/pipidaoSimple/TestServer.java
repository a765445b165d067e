/*
 * Gives the Robolectric tests one in-process HTTP backend and the helpers that build state on it.
 * start() launches BackendServer on a free loopback port once per JVM, publishes its address in
 * the pipidao.server system property, and tees System.out into a buffer that printed() reads back.
 * The seeding helpers (req, call, user, group) talk to that server directly, while logIn and
 * chatLogin set the app's preferences and chat session. waitFor, drain and click pump the main
 * looper so callbacks posted from background threads run on the test thread. start() must run
 * before req or any seeding helper, since req builds its URL from that property.
 */
package com.dorvator.pipidaoSimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Starts the backend replacement once per JVM on a free loopback port and points HttpURL at it,
 * and runs the main looper until the app's asynchronous work has come back. Also the set-up steps
 * the test classes share: requests straight to the server, users, groups, logging in, views.
 */
public class TestServer {
	/** A chat callback that does nothing. */
	public static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onProgress(int progress, String status) {
		}

		public void onError(int code, String message) {
		}
	};
	/**
	 * Shared by every phone() call in this copy of the class.
	 */
	private static final Random random = new Random();
	/**
	 * Every byte written to System.out since start(), guarded by its own monitor because writers
	 * may be background threads.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static PrintStream out;

	/** Call before any app class reads HttpURL. Also starts keeping what is printed (see printed()). */
	public static synchronized void start() {
		// A system property is JVM-wide, so a second sandbox sees the first server's address and
		// reuses it; port 0 lets the OS pick a free port.
		if (System.getProperty("pipidao.server") == null) {
			BackendServer server = BackendServer.start(0);
			System.setProperty("pipidao.server", "http://127.0.0.1:" + server.port() + "/");
		}
		// A later copy wraps the PrintStream an earlier copy installed, so each write reaches
		// every copy's buffer and then the real console.
		if (out == null) { // once per copy of this class: each Robolectric sandbox loads its own
			out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					// Routes single bytes through the array overload so every write takes the same
					// lock.
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) {
					synchronized (printed) {
						printed.write(b, off, len);
					}
					// Forwarded outside the lock so a slow console does not hold up other writers.
					out.write(b, off, len);
				}
			}, true));
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// idle() runs every task already due on the main looper, so the condition sees the
				// results of callbacks that background threads have posted.
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The pause gives network and chat threads time to post their next result before
				// the looper is run again.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Any exception from the condition, or an interrupt, fails the test with the exception
			// as its cause.
			throw new AssertionError(e);
		}
		// Reached only when the condition stayed false for the whole ten seconds.
		fail("timed out");
	}

	/**
	 * At a test's end: runs the main looper until nothing has come for 300 ms, so that the answers
	 * to the requests its screens sent are handled in it, not in the next test.
	 */
	public static void drain() {
		// Holds the last time the looper had work; the loop ends 300 ms after that. For example,
		// tasks arriving at 0 ms and 250 ms keep it running until at least 550 ms.
		long quiet = System.currentTimeMillis();
		try {
			while (System.currentTimeMillis() - quiet < 300) {
				if (!Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
					Shadows.shadowOf(Looper.getMainLooper()).idle();
					quiet = System.currentTimeMillis();
				}
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The java.util.Timer threads still running. */
	public static Set<Thread> timers() {
		Set<Thread> l = new HashSet<Thread>();
		// Matched by class name as a string because java.util.TimerThread is not public.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getName().equals("java.util.TimerThread"))
				l.add(t);
		return l;
	}

	/** All printed since start(): the backend prints its SMS codes and the feedback it stores. */
	public static String printed() {
		synchronized (printed) {
			return new String(printed.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** A request to the server's page (e.g. "MyTeam.aspx") with the key/value pairs; returns the whole answer. */
	public static String req(String page, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// Pairs go in order as key, value; only values are URL-encoded. For example ("type",
		// "register", "pwd", "x") gives "type=register&pwd=x". An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pipidao.server") + page).openConnection();
		// Enabling output makes HttpURLConnection send the form as a POST body.
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
		// getInputStream throws on an error status such as the server's 404 for an unknown page,
		// so the calling test fails.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** As req, but returns the answer's "realuts" as text. */
	public static String call(String page, String... kv) throws Exception {
		// get throws if the answer has no "realuts"; a list or object comes back as its JSON text.
		return new JSONObject(req(page, kv)).get("realuts").toString();
	}

	/** A time minutes from now, as the app's date pickers write it. */
	public static String time(int minutes) {
		// The pattern has no zero padding and two spaces before the hour. The long constant keeps
		// minutes * 60000 from overflowing int, and negative minutes give a past time.
		return new SimpleDateFormat("yyyy-M-d  H:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	/** A random mobile number. */
	public static String phone() {
		// nextInt gives 0 to 99999999, padded to eight digits, so the result always has eleven
		// digits and starts with 139.
		return "139" + String.format("%08d", random.nextInt(100000000));
	}

	/** A new user on the server with a new phone and that nick (none if null); returns its id. */
	public static String user(String nick) throws Exception {
		return user(phone(), nick);
	}

	/** A new user on the server with that phone and nick (none if null); returns its id. */
	public static String user(String phone, String nick) throws Exception {
		// Register answers only a status, so the new id is then looked up by phone.
		assertEquals("2", call("userinfo.aspx", "type", "register", "usertel", phone, "pwd", "x"));
		String id = call("userinfo.aspx", "type", "getaguid", "tel", phone);
		if (nick != null)
			assertEquals("2", call("userinfo.aspx", "type", "editinfo", "aguid", id, "petname", nick));
		return id;
	}

	/** A chat group the owner made with the members, registered as CreatGroupActivity does; returns its id. */
	public static String group(String owner, String name, String remark, String... members) throws Exception {
		// Logging in first matters because createGroup acts as the current chat user, who becomes
		// the group's owner.
		chatLogin(owner);
		String hxid = EMClient.getInstance().groupManager()
				.createGroup(name, remark, members, "", new EMGroupManager.EMGroupOptions()).getGroupId();
		// Members go to the server as one "|"-joined list under the same keys the app's group
		// creation sends.
		assertEquals("2", call("MyTeam.aspx", "type", "addgroup", "userid", owner, "Hxid", hxid, "name", name, "remark", remark,
				"groupuser", String.join("|", members)));
		return hxid;
	}

	/** The user logged in locally (preferences) and in chat. */
	public static void logIn(String id) {
		MySharedPreferences.put(Constants.SP_USERID, id);
		chatLogin(id);
	}

	/** The user signed in to chat only. */
	public static void chatLogin(String id) {
		// The callback is ignored; waiting on getCurrentUser means a failed login shows up as a
		// timeout instead.
		EMClient.getInstance().login(id, "", NONE);
		waitFor(() -> id.equals(EMClient.getInstance().getCurrentUser()));
	}

	public static void toast(String text) {
		// Waits until the most recent toast has exactly this text; an earlier toast with the same
		// text also satisfies it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the QR code a GroupQRCodeActivity shows. */
	public static String qrCode(Activity a) throws Exception {
		// Assumes the image view holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.groupqrcode_iv_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies the ARGB pixels row by row with a stride of one width, the layout
		// RGBLuminanceSource reads.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Throws if no QR code is found in the image, which fails the calling test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** Clicks the view and runs the main looper. */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs only the tasks already queued by the click; answers still on the network need
		// waitFor or drain.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
