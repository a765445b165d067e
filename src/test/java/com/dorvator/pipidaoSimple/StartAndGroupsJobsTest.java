/*
 * Robolectric tests cover app start, switching between the three main tabs, the groups tab and
 * group chat, the more panel, and group creation, all against a TestServer started once per class.
 * Users and groups are made on the server with user(...) and group(...). A test logs in through
 * logIn, which sets the nickname, signs in with TestServer and updates the chat nickname. Chat
 * messages travel through EMClient, and chatLogin switches which member is signed in. Started
 * activities are read from the application's shadow by next(), which consumes one intent per call,
 * so the checks must follow the order in which screens are opened. rows() reads list contents by
 * asking each adapter to draw its rows.
 */
package com.dorvator.pipidaoSimple;

import static com.dorvator.pipidaoSimple.TestServer.NONE;
import static com.dorvator.pipidaoSimple.TestServer.call;
import static com.dorvator.pipidaoSimple.TestServer.chatLogin;
import static com.dorvator.pipidaoSimple.TestServer.click;
import static com.dorvator.pipidaoSimple.TestServer.group;
import static com.dorvator.pipidaoSimple.TestServer.text;
import static com.dorvator.pipidaoSimple.TestServer.toast;
import static com.dorvator.pipidaoSimple.TestServer.type;
import static com.dorvator.pipidaoSimple.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.activity.MainActivity;
import com.dorvator.pipidaoSimple.add.AddGroupActivity;
import com.dorvator.pipidaoSimple.add.ScanActivity;
import com.dorvator.pipidaoSimple.common.Constants;
import com.dorvator.pipidaoSimple.fragment.GroupschatFragment;
import com.dorvator.pipidaoSimple.fragment.MyFragment;
import com.dorvator.pipidaoSimple.groupchat.CreatGroupActivity;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.hx.ui.ChatActivity;
import com.dorvator.pipidaoSimple.hx.ui.ConversationListFragment;
import com.dorvator.pipidaoSimple.login.LoginActivity;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

/** Start, groups tab and chat, more panel, create a group. */
@RunWith(RobolectricTestRunner.class)
public class StartAndGroupsJobsTest {
	/**
	 * Random suffixes keep group names and unknown user ids from matching data left by earlier
	 * tests on the same server.
	 */
	private static final Random random = new Random();

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@After
	public void drain() {
		TestServer.drain();
	}

	// ---- jobs

	@Test
	public void start() {
		// the application's set-up ran before the launcher
		assertSame(RuntimeEnvironment.getApplication(), PiPiDaoApplication.getInstance());
		// A value written to preferences must be readable at once through the matching getter.
		MySharedPreferences.put(Constants.SP_USERID, "u-1");
		assertEquals("u-1", MySharedPreferences.getUserId());

		// launcher() first proves that MainActivity is the launcher entry, then builds it from
		// that resolved intent.
		MainActivity main = launcher().get();
		assertEquals("会话", text(main, R.id.main_iv_chat));
		assertEquals("团聊", text(main, R.id.main_iv_groupchat));
		assertEquals("我的", text(main, R.id.main_iv_my));
		// On start, only the conversations fragment is visible. Each click below must leave
		// exactly the chosen fragment visible.
		assertShown(main, ConversationListFragment.class);
		click(main, R.id.main_iv_groupchat);
		assertShown(main, GroupschatFragment.class);
		click(main, R.id.main_iv_my);
		assertShown(main, MyFragment.class);
		click(main, R.id.main_iv_chat);
		assertShown(main, ConversationListFragment.class);
	}

	@Test
	public void groupsTabAndChat() throws Exception {
		String owner = user("Owner16"), deputy = user("Deputy16");
		String name = "group" + random.nextInt(1000000);
		String hxid = group(owner, name, "intro", deputy);
		// After this call answers "2", the deputy is the id that the chat screen later passes as
		// ftzId.
		assertEquals("2", call("MyTeam.aspx", "type", "setup", "hxid", hxid, "userid", deputy));
		logIn(owner, "Owner16");

		ActivityController<MainActivity> controller = launcher();
		MainActivity main = controller.get();
		ListView conversations = (ListView) fragment(main, ConversationListFragment.class).getView().findViewById(R.id.list);
		// Right after login there are no conversations yet. This makes the later single row come
		// only from this test's chat.
		assertEquals(0, conversations.getAdapter().getCount());
		click(main, R.id.main_iv_groupchat);
		ListView groups = (ListView) main.findViewById(R.id.mygrouplist);
		TestServer.waitFor(() -> rows(groups, R.id.list_groupname).equals(Arrays.asList(name)));
		groups.performItemClick(null, 0, 0);
		Intent chat = next();
		assertChat(chat, hxid, name);
		// Pausing the main screen means the later resume can refresh the conversation list with
		// the new last message.
		controller.pause();
		// meanwhile the deputy writes in the group
		chatLogin(deputy);
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hello from deputy", hxid));
		chatLogin(owner);

		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		assertEquals(name, text(a, R.id.title));
		ListView messages = (ListView) a.findViewById(R.id.message_list);
		// the other member's nick comes from the server's member list
		TestServer.waitFor(() -> rows(messages, R.id.tv_userid, R.id.tv_chatcontent)
				.equals(Arrays.asList("Deputy16|hello from deputy")));
		type(a, R.id.et_sendmessage, "hi all");
		click(a, R.id.btn_send);
		// No wait is used, so a sent message is added to the list at once. The owner's own
		// nickname comes from logIn.
		assertEquals(Arrays.asList("Deputy16|hello from deputy", "Owner16|hi all"),
				rows(messages, R.id.tv_userid, R.id.tv_chatcontent));
		// After sending, the input box is empty.
		assertEquals("", text(a, R.id.et_sendmessage));
		click(a, R.id.right_layout);
		Intent more = next();
		assertEquals(GroupMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(hxid, more.getStringExtra("id"));
		// ifChat "1" marks that the more screen was opened from a chat.
		assertEquals("1", more.getStringExtra("ifChat"));
		assertEquals(deputy, more.getStringExtra("ftzId"));

		// back on the main screen, the conversations tab shows the chat with its last message
		controller.resume();
		click(main, R.id.main_iv_chat);
		assertEquals(Arrays.asList(name + "|hi all"), rows(conversations, R.id.name, R.id.message));
		conversations.performItemClick(null, 0, 0);
		assertChat(next(), hxid, name);
	}

	@Test
	public void morePanel() {
		MainActivity main = launcher().get();
		click(main, R.id.main_iv_groupchat);
		click(main, R.id.groupchat_tv_chatmore);
		Intent open = next();
		assertEquals(MoreActivity.class.getName(), open.getComponent().getClassName());

		// logged out: every button asks to log in, and 确认 opens the login screen
		for (int id : new int[] { R.id.chat_group, R.id.chat_addgroup, R.id.chat_sao }) {
			MoreActivity m = Robolectric.buildActivity(MoreActivity.class, open).setup().get();
			click(m, id);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("您还没有登录,请登录", shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The start of the login screen is posted to the main looper, so the looper is idled
			// before next() can see it.
			idle();
			assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
			assertFalse(m.isFinishing());
		}

		// Any stored user id counts as logged in for the panel.
		MySharedPreferences.put(Constants.SP_USERID, "u-17");
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class, open).setup().get();
		click(m, R.id.chat_group);
		assertEquals(CreatGroupActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(m.isFinishing());

		m = Robolectric.buildActivity(MoreActivity.class, open).setup().get();
		click(m, R.id.chat_addgroup);
		ShadowActivity.IntentForResult add = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(AddGroupActivity.class.getName(), add.intent.getComponent().getClassName());
		// Choosing to add a group stores "2" under the chatmore preference before the panel
		// closes.
		assertEquals("2", MySharedPreferences.getChatmore());
		assertTrue(m.isFinishing());

		// the scanner's answer comes back to the panel, so it stays open
		m = Robolectric.buildActivity(MoreActivity.class, open).setup().get();
		click(m, R.id.chat_sao);
		ShadowActivity.IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner is started for a result with request code 1. The panel stays open to receive
		// that result.
		assertEquals(1, scan.requestCode);
		assertFalse(m.isFinishing());
	}

	@Test
	public void createGroup() throws Exception {
		String owner = user("Maker18");
		logIn(owner, "Maker18");
		String name = "trip" + random.nextInt(1000000);
		CreatGroupActivity a = Robolectric.buildActivity(CreatGroupActivity.class).setup().get();
		// The name is typed with surrounding spaces. The server's GROUPNAME below equals the bare
		// name, so the name is trimmed before it is sent.
		type(a, R.id.creategroup_et_name, " " + name + " ");
		type(a, R.id.creategroup_et_introduction, "to the hills");
		click(a, R.id.creatgroup_btn_submit);
		// The success toast must appear, and only then are the finishing state and the start of
		// MainActivity checked.
		toast("建团成功");
		assertTrue(a.isFinishing());
		Intent main = next();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// the server keeps the group under the chat group's id, owned by the user
		JSONArray mine = new JSONArray(call("MyTeam.aspx", "type", "usergroup", "userid", owner));
		// A fresh owner has exactly one group, so index 0 is the group just created.
		assertEquals(1, mine.length());
		String hxid = mine.getJSONObject(0).getString("ID");
		assertEquals(name, mine.getJSONObject(0).getString("GROUPNAME"));
		assertEquals(owner, mine.getJSONObject(0).getString("GROUPUSERID"));
		// The server's ID equals the chat group's id, so the same id finds the group in the chat
		// service with the same name, description and owner.
		EMGroup group = EMClient.getInstance().groupManager().getGroup(hxid);
		assertEquals(name, group.getGroupName());
		assertEquals("to the hills", group.getDescription());
		assertEquals(owner, group.getOwner());

		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		click(m, R.id.main_iv_groupchat);
		ListView groups = (ListView) m.findViewById(R.id.mygrouplist);
		TestServer.waitFor(() -> rows(groups, R.id.list_groupname).equals(Arrays.asList(name)));
	}

	// ---- rules

	/** CreatGroupActivity: login and input checks, the server's codes, a failed chat group. */
	@Test
	public void createGroup_checksAndAnswers() throws Exception {
		CreatGroupActivity a = Robolectric.buildActivity(CreatGroupActivity.class).setup().get();
		type(a, R.id.creategroup_et_name, "x");
		type(a, R.id.creategroup_et_introduction, "y");
		click(a, R.id.creatgroup_btn_submit);
		// With no one logged in, the toast appears before any input check.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		String owner = user("Checker");
		logIn(owner, "Checker");
		type(a, R.id.creategroup_et_name, "  ");
		click(a, R.id.creatgroup_btn_submit);
		assertEquals("请输入团名称", ShadowToast.getTextOfLatestToast());
		type(a, R.id.creategroup_et_name, "dup");
		type(a, R.id.creategroup_et_introduction, " ");
		click(a, R.id.creatgroup_btn_submit);
		assertEquals("请输入团简介", ShadowToast.getTextOfLatestToast());
		// The application's shadow is checked because a start from any context would show up
		// there. Failed checks must start nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the same owner already has a group of that name: "1", the screen stays, MainActivity opens
		group(owner, "dup", "intro");
		type(a, R.id.creategroup_et_introduction, "y");
		click(a, R.id.creatgroup_btn_submit);
		toast("该用户同名团已存在");
		assertFalse(a.isFinishing());
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

		// a user the server does not know: "9"
		logIn("no-such-user-" + random.nextInt(1000000), "Nobody");
		click(a, R.id.creatgroup_btn_submit);
		toast("操作失败");

		// the chat service refuses (not signed in): its reason follows the failure text
		EMClient.getInstance().logout(true, NONE);
		click(a, R.id.creatgroup_btn_submit);
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("创建团失败："));
		assertFalse(a.isFinishing());
	}

	/** Issue 19 find 8: after a pick, a second pick of no members leaves that member out of the new group. */
	@Test
	public void createGroup_emptyPickAfterPick() throws Exception {
		// The first pick selects the friend. The second pick returns no ids and a count of 0, and
		// the friend is then found in no group.
		String owner = user("Picker"), friend = user("Friend");
		logIn(owner, "Picker");
		CreatGroupActivity a = Robolectric.buildActivity(CreatGroupActivity.class).setup().get();
		pick(a, friend);
		pick(a);
		type(a, R.id.creategroup_et_name, "pick" + random.nextInt(1000000));
		type(a, R.id.creategroup_et_introduction, "y");
		click(a, R.id.creatgroup_btn_submit);
		toast("建团成功");
		assertEquals("[]", call("MyTeam.aspx", "type", "usergroup", "userid", friend));
	}

	/** ChatActivity: ftzId is "" in a group with no deputy; blank text is not sent. */
	@Test
	public void chat_noDeputyAndBlankText() throws Exception {
		String owner = user("Boss"), member = user("Member");
		String name = "nodeputy" + random.nextInt(1000000);
		String hxid = group(owner, name, "intro", member);
		chatLogin(member);
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hi", hxid));
		logIn(owner, "Boss");
		// The intent is built by hand with the same extras a list click produces, with chatType 2
		// for a group chat.
		Intent chat = new Intent().putExtra("chatType", 2).putExtra("userId", hxid).putExtra("name", name);
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		ListView messages = (ListView) a.findViewById(R.id.message_list);
		TestServer.waitFor(() -> rows(messages, R.id.tv_userid).equals(Arrays.asList("Member")));
		type(a, R.id.et_sendmessage, "   ");
		click(a, R.id.btn_send);
		// The conversation still holds only the member's message, so the blank text was never
		// sent.
		assertEquals(1, EMClient.getInstance().chatManager().getConversation(hxid).getAllMessages().size());
		click(a, R.id.right_layout);
		// With no deputy set up for the group, ftzId is an empty string rather than absent.
		assertEquals("", next().getStringExtra("ftzId"));
	}

	// ---- helpers

	private static ActivityController<MainActivity> launcher() {
		Context c = RuntimeEnvironment.getApplication();
		// setPackage limits resolution to this app, so a launcher from another package cannot
		// answer.
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
		ResolveInfo info = c.getPackageManager().resolveActivity(i, 0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, i).setup();
	}

	/** Only the fragment of that class is showing, inside main_fl. */
	private static void assertShown(MainActivity main, Class<?> type) {
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		// MainActivity is expected to keep all three tab fragments added and to switch only their
		// visibility.
		assertEquals(3, all.size());
		for (Fragment f : all) {
			// The class's simple name is the failure message, which shows the fragment whose
			// visibility was wrong.
			assertEquals(f.getClass().getSimpleName(), f.getClass() == type, f.isVisible());
			// Each fragment's root view must sit directly in the main_fl container.
			assertEquals(R.id.main_fl, ((View) f.getView().getParent()).getId());
		}
	}

	/**
	 * Returns the first fragment of exactly that class, or null if none is added.
	 */
	private static Fragment fragment(MainActivity main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.getClass() == type) return f;
		return null;
	}

	private static void assertChat(Intent chat, String hxid, String name) {
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals(hxid, chat.getStringExtra("userId"));
		assertEquals(name, chat.getStringExtra("name"));
	}

	/** Each row of the list as its adapter draws it: the texts of the given views joined by "|". */
	private static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the reusable view makes the adapter build a fresh row, so no
			// recycled view can leak texts from another position.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder b = new StringBuilder();
			for (int id : ids)
				b.append(b.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
			rows.add(b.toString());
		}
		return rows;
	}

	/** Logged in as LoginActivity leaves it: prefs, chat sign-in and the chat nick. */
	private static void logIn(String id, String nick) {
		// The nickname is stored before signing in, so any screen reading it after login sees the
		// new value.
		MySharedPreferences.put(Constants.SP_PETNAME, nick);
		TestServer.logIn(id);
		DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(nick);
	}

	/** The member picker's answer to CreatGroupActivity: the ids, their faces, how many are checked. */
	private static void pick(CreatGroupActivity a, String... ids) {
		// One empty face per id keeps the faces list the same length as the ids list. The count of
		// checked members is ids.length, so an empty pick sends 0.
		ArrayList<String> faces = new ArrayList<String>();
		for (String id : ids)
			faces.add("");
		// Request code 0 with RESULT_OK is delivered straight to the activity, as if the picker
		// had returned.
		shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList(ids)))
				.putStringArrayListExtra("faces", faces).putExtra("checkNum", ids.length));
	}

	private static Intent next() {
		// Reads from the application's shadow, so starts from any activity or context in the test
		// are seen. Each call removes one intent, and null means nothing more was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void idle() {
		// Runs every task already posted to the main looper, such as work a dialog button click
		// defers.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
