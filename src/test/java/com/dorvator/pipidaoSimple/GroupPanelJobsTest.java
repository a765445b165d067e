/*
 * Drives the group screens through Robolectric against a local HTTP server that is started once
 * for the whole class. Each test creates users and a chat group with TestServer calls, logs one
 * user in, and builds a screen with the extras its caller would pass. It then clicks views and
 * reads back the intents, dialogs, toasts and list rows that result. Server replies arrive off the
 * main thread, so steps wait with TestServer.waitFor on something observable (a log line, a toast,
 * a finishing activity) rather than on a fixed delay. The helpers at the end share one pattern:
 * note the latest dialog or the started-activity queue, click, then read what changed.
 */
package com.dorvator.pipidaoSimple;

import static com.dorvator.pipidaoSimple.TestServer.call;
import static com.dorvator.pipidaoSimple.TestServer.logIn;
import static com.dorvator.pipidaoSimple.TestServer.phone;
import static com.dorvator.pipidaoSimple.TestServer.qrCode;
import static com.dorvator.pipidaoSimple.TestServer.text;
import static com.dorvator.pipidaoSimple.TestServer.type;
import static com.dorvator.pipidaoSimple.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.around.OtherDataActivity;
import com.dorvator.pipidaoSimple.groupchat.AddManyToGroupActivity;
import com.dorvator.pipidaoSimple.groupchat.AddOneToGroupActivity;
import com.dorvator.pipidaoSimple.groupchat.GroupAlarmActivity;
import com.dorvator.pipidaoSimple.groupchat.GroupListActivity;
import com.dorvator.pipidaoSimple.groupchat.GroupQRCodeActivity;
import com.dorvator.pipidaoSimple.hx.ui.GroupDetailsActivity;
import com.hyphenate.chat.EMClient;

import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Group panel, group details, add members, group QR, members, manage a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupPanelJobsTest {
	/**
	 * Shared by every test for random group names and unknown group ids, so names rarely repeat
	 * between tests or runs against the same server data.
	 */
	private static final Random random = new Random();

	@BeforeClass
	public static void server() {
		// Runs once per class, so all tests share the server's data; that is why every test picks
		// its own nicknames, such as the suffixes 22 and 23.
		TestServer.start();
	}

	@After
	public void drain() {
		TestServer.drain();
	}

	// ---- jobs

	@Test
	public void groupPanel() throws Exception {
		String owner = user("团主22"), member = user("团员22");
		String hxid = group(owner, member);
		logIn(owner);

		// An empty ftzId opens the panel as the owner would, with no deputy passed in.
		GroupMoreActivity a = panel(hxid, "");
		// the location state comes from the server before the location button hands it on
		TestServer.waitFor(() -> ShadowLog.getLogsForTag("isPostion").size() > 0);
		// The location button starts GroupListActivity and finishes the panel, as the assertion
		// below checks.
		Intent i = tap(a, R.id.group_loaction);
		assertScreen(GroupListActivity.class, hxid, i);
		assertEquals("", i.getStringExtra("ftzId"));
		assertEquals("1", i.getStringExtra("isPostion"));
		assertTrue(a.isFinishing());

		// Each button gets a fresh panel, because some buttons finish the panel and tap has
		// already taken the last started intent off the queue.
		i = tap(panel(hxid, ""), R.id.group_xiangqing);
		assertScreen(GroupDetailsActivity.class, hxid, i);
		assertEquals("1", i.getStringExtra("ifChat"));

		// no gathering point and no fence yet: the owner is offered to set them
		AlertDialog d = dialog(panel(hxid, ""), R.id.group_clump);
		// With nothing set on the server, the gathering button shows a dialog first; its positive
		// button leads to ClumpActivity, and ok returns that intent.
		assertEquals("前往设置集合点", shadowOf(d).getMessage().toString());
		assertScreen(ClumpActivity.class, hxid, ok(d));
		d = dialog(panel(hxid, ""), R.id.group_weilan);
		assertEquals("你还未设置电子围栏", shadowOf(d).getTitle().toString());
		assertScreen(GroupAlarmActivity.class, hxid, ok(d));

		// A fence whose end lies far ahead stays in force, and the gathering point added next is
		// also dated ahead; after that both buttons skip the dialogs.
		fence(hxid, "2999-01-01 00:00");
		assertEquals("2", call("Assembled.aspx", "type", "addassembled", "hxid", hxid, "zbx", "30.5", "zby", "114.3", "place", "东门",
				"assembdate", "2999-01-01 08:00", "confines", "200", "time", "10"));
		assertScreen(AppealActivity.class, hxid, tap(panel(hxid, ""), R.id.group_clump));
		a = panel(hxid, "");
		i = tap(a, R.id.group_weilan);
		assertScreen(AlarmActivity.class, hxid, i);
		assertTrue(a.isFinishing());
	}

	@Test
	public void groupDetails() throws Exception {
		String owner = user("团主23"), member = user("团员23"), phone = phone();
		// This user is registered under a known phone number, so the add-one screen can find them
		// by typing that number.
		String added = user(phone, "新人23");
		String hxid = group(owner, member);
		// The rename happens on the server before the screen opens, so the name shown must come
		// from the server's reply. The id and member count are already there at setup, but the
		// name needs a waitFor.
		assertEquals("2", call("MyTeam.aspx", "type", "edit", "hxid", hxid, "name", "新团名23", "remark", "新介绍"));
		logIn(owner);

		// started as GroupMoreActivity's details button starts it
		ActivityController<GroupDetailsActivity> c = Robolectric.buildActivity(GroupDetailsActivity.class,
				new Intent().putExtra("groupId", hxid).putExtra("ifChat", "1")).setup();
		GroupDetailsActivity a = c.get();
		assertEquals(hxid, text(a, R.id.tv_group_id_value));
		assertEquals("2人", text(a, R.id.tv_group_id_number));
		TestServer.waitFor(() -> "新团名23".equals(text(a, R.id.tv_group_id_name)));
		assertEquals("新介绍", text(a, R.id.tv_group_info));

		assertScreen(TuanChengYuanActivity.class, hxid, click(a, R.id.rl_tuanchengyuan));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_group_management).getVisibility());
		assertScreen(ManagementGroup.class, hxid, click(a, R.id.rl_group_management));
		Intent qr = click(a, R.id.rl_group_qrcode);
		assertEquals(GroupQRCodeActivity.class.getName(), qr.getComponent().getClassName());
		// The QR payload is the group id with this prefix.
		assertEquals("ppdGroupId_" + hxid, qr.getStringExtra("ppdGroupId"));
		a.findViewById(R.id.tv_group_iv_addmany2).performClick();
		// getNextStartedActivityForResult keeps the request code, so receiveResult below can route
		// the answer back to the same handler.
		ShadowActivity.IntentForResult one = shadowOf(a).getNextStartedActivityForResult();
		assertScreen(AddOneToGroupActivity.class, hxid, one.intent);
		a.findViewById(R.id.rl_group_addmany).performClick();
		ShadowActivity.IntentForResult many = shadowOf(a).getNextStartedActivityForResult();
		assertScreen(AddManyToGroupActivity.class, hxid, many.intent);

		// the ids the add screen returns join the chat group
		AddOneToGroupActivity add = Robolectric.buildActivity(AddOneToGroupActivity.class, one.intent).setup().get();
		type(add, R.id.addonetogroup_et, phone);
		add.findViewById(R.id.addonetogroup_btn_sure).performClick();
		TestServer.waitFor(add::isFinishing);
		// The result is delivered between pause and resume, as Android does around
		// onActivityResult; the count "3人" is read only after resume.
		c.pause();
		shadowOf(a).receiveResult(one.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		c.resume();
		// The ids in the returned result are added to the group held by the chat client, not only
		// to the server's list.
		assertTrue(EMClient.getInstance().groupManager().getGroup(hxid).getMembers().contains(added));
		assertEquals("3人", text(a, R.id.tv_group_id_number));
	}

	@Test
	public void addMembers() throws Exception {
		String owner = user("团主24"), p1 = phone(), p2 = phone(), p3 = phone();
		String u1 = user(p1, "甲"), u2 = user(p2, "乙"), u3 = user(p3, "丙");
		String hxid = group(owner);
		logIn(owner);
		Intent start = new Intent().putExtra("groupId", hxid);

		AddOneToGroupActivity one = Robolectric.buildActivity(AddOneToGroupActivity.class, start).setup().get();
		type(one, R.id.addonetogroup_et, p1);
		one.findViewById(R.id.addonetogroup_btn_sure).performClick();
		TestServer.waitFor(one::isFinishing);
		// The result intent carries user ids in newmembers, not the phone numbers that were typed.
		assertEquals("已发送邀请", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
		assertEquals(Arrays.asList(u1), Arrays.asList(shadowOf(one).getResultIntent().getStringArrayExtra("newmembers")));

		// several numbers, the full-width comma too
		AddManyToGroupActivity many = Robolectric.buildActivity(AddManyToGroupActivity.class, start).setup().get();
		type(many, R.id.addmanytogroup_et, p2 + "，" + p3);
		many.findViewById(R.id.addmanytogroup_btn_send).performClick();
		TestServer.waitFor(many::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(many).getResultCode());
		assertEquals(Arrays.asList(u2, u3), Arrays.asList(shadowOf(many).getResultIntent().getStringArrayExtra("newmembers")));
		// The server lists members in the order they joined: owner first, then p1, p2, p3.
		assertEquals(Arrays.asList(owner, u1, u2, u3), ids(hxid));

		// handed back to the details screen, they join the chat group
		ActivityController<GroupDetailsActivity> c = Robolectric.buildActivity(GroupDetailsActivity.class, start).setup();
		c.get().findViewById(R.id.rl_group_addmany).performClick();
		ShadowActivity.IntentForResult r = shadowOf(c.get()).getNextStartedActivityForResult();
		// The add-many result is handed straight to the details screen, so only the joining of the
		// chat group is tested here.
		shadowOf(c.get()).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(many).getResultIntent());
		assertTrue(EMClient.getInstance().groupManager().getGroup(hxid).getMembers().containsAll(Arrays.asList(u2, u3)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void groupQrCode() throws Exception {
		// No one logs in here; the QR payload depends only on the group id. The native graphics
		// mode gives the drawn bitmap real pixels for qrCode to read.
		String hxid = group(user("团主25"));
		GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class,
				new Intent().putExtra("groupId", hxid)).setup().get();
		GroupQRCodeActivity a = Robolectric.buildActivity(GroupQRCodeActivity.class, click(details, R.id.rl_group_qrcode))
				.setup().get();
		assertEquals("ppdGroupId_" + hxid, qrCode(a));
	}

	@Test
	public void membersList() throws Exception {
		String owner = user("团主26"), deputy = user("副手26"), member = user("团员26");
		// Members join as owner, member, deputy, yet the list shows the deputy second, so the rows
		// are ordered by role, not by join order.
		String hxid = group(owner, member, deputy);
		assertEquals("2", call("MyTeam.aspx", "type", "setup", "hxid", hxid, "userid", deputy));
		assertEquals("2", call("userinfo.aspx", "type", "editinfo", "aguid", member, "signatures", "爱爬山", "sex", "男",
				"email", "m@x.cn", "address", "武汉"));
		// The list is read as a plain member sees it.
		logIn(member);

		ListView list = members(hxid);
		assertEquals(Arrays.asList("团主26|团主", "副手26|副团主", "团员26|"), rows(list));
		// Position 2 is the ordinary member's row; the screen starts OtherDataActivity through the
		// application, so the intent is read from the application's queue.
		list.performItemClick(null, 2, 2);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OtherDataActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(member, i.getStringExtra("userid"));

		OtherDataActivity o = Robolectric.buildActivity(OtherDataActivity.class, i).setup().get();
		TestServer.waitFor(() -> "团员26".equals(text(o, R.id.otherdata_head_tv_name)));
		assertEquals("爱爬山", text(o, R.id.otherdata_head_tv_sign));
		assertEquals("男", text(o, R.id.otherdata_tv_sex));
		assertEquals("m@x.cn", text(o, R.id.otherdata_tv_email));
		assertEquals("武汉", text(o, R.id.otherdata_tv_address));
	}

	@Test
	public void manageGroup() throws Exception {
		String owner = user("团主27"), member = user("团员27");
		String hxid = group(owner, member);
		logIn(owner);
		ManagementGroup m = Robolectric.buildActivity(ManagementGroup.class, new Intent().putExtra("groupId", hxid)).setup().get();

		Intent edit = click(m, R.id.group_edit_Layout);
		assertScreen(ModifyGroupsDataActivity.class, hxid, edit);
		ModifyGroupsDataActivity e = Robolectric.buildActivity(ModifyGroupsDataActivity.class, edit).setup().get();
		type(e, R.id.creategroup_et_name, "改名27");
		type(e, R.id.creategroup_et_introduction, "改过的介绍");
		e.findViewById(R.id.creatgroup_btn_submit).performClick();
		TestServer.waitFor(e::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// shown back on the details screen
		GroupDetailsActivity d = Robolectric.buildActivity(GroupDetailsActivity.class, new Intent().putExtra("groupId", hxid))
				.setup().get();
		TestServer.waitFor(() -> "改名27".equals(text(d, R.id.tv_group_id_name)));
		assertEquals("改过的介绍", text(d, R.id.tv_group_info));

		Intent boss = click(m, R.id.group_make_boss_layout);
		assertScreen(MakeBossActivity.class, hxid, boss);
		MakeBossActivity b = Robolectric.buildActivity(MakeBossActivity.class, boss).setup().get();
		ListView list = (ListView) b.findViewById(R.id.chat_left_drawer1);
		// The rows are read only once both member replies are logged; earlier, the adapter may be
		// empty.
		waitForReplies(2);
		assertEquals(Arrays.asList("团主27|团主", "团员27|"), rows(list));
		// Picking row 1 labels the member as deputy in the list at once, before anything is
		// submitted.
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("团主27|团主", "团员27|副团主"), rows(list));
		b.findViewById(R.id.submitForBoss).performClick();
		TestServer.waitFor(b::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Index 1 of the server's member list is the ordinary member, because the owner joined
		// first.
		JSONObject second = json(call("MyTeam.aspx", "type", "groupuser", "hxid", hxid, "userid", owner)).get(1);
		assertEquals(member, second.getString("AGUID"));
		assertEquals("副团主", second.getString("IDENTITY"));
	}

	// ---- rules

	/** GroupMoreActivity: what a plain member and the deputy (ftzId) get in each state. */
	@Test
	public void groupPanelRoutesByRoleAndState() throws Exception {
		String owner = user("团主p"), deputy = user("副手p"), member = user("团员p");
		String hxid = group(owner, member, deputy);
		assertEquals("2", call("MyTeam.aspx", "type", "setup", "hxid", hxid, "userid", deputy));

		// A plain member gets different dialog texts from the owner's for the same unset state.
		logIn(member);
		assertEquals("团主尚未设置集合点", message(dialog(panel(hxid, deputy), R.id.group_clump)));
		assertEquals("团主未设置电子围栏，无法查看", message(dialog(panel(hxid, deputy), R.id.group_weilan)));
		// With the gathering closed, the dialog's positive button starts no screen, so ok returns
		// null, and the panel finishes.
		assertEquals("2", call("MyTeam.aspx", "type", "isgather", "hxid", hxid, "state", "0"));
		GroupMoreActivity a = panel(hxid, deputy);
		AlertDialog d = dialog(a, R.id.group_clump);
		assertEquals("集合尚未开启", message(d));
		assertNull(ok(d));
		assertTrue(a.isFinishing());
		// A fence whose end is already past counts as expired, while one ending ahead lets a
		// member reach AlarmActivity.
		fence(hxid, "2000-01-01 00:00");
		assertEquals("围栏已失效", message(dialog(panel(hxid, deputy), R.id.group_weilan)));
		fence(hxid, "2999-01-01 00:00");
		assertScreen(AlarmActivity.class, hxid, tap(panel(hxid, deputy), R.id.group_weilan));
		// Closing the fence changes a member's message again; the deputy below still reaches
		// AlarmActivity on the same closed fence.
		assertEquals("2", call("MyTeam.aspx", "type", "launched", "hxid", hxid, "isopen", "0"));
		assertEquals("围栏已关闭", message(dialog(panel(hxid, deputy), R.id.group_weilan)));

		// the deputy manages the closed fence, and opens the closed gathering
		logIn(deputy);
		assertScreen(AlarmActivity.class, hxid, tap(panel(hxid, deputy), R.id.group_weilan));
		d = dialog(panel(hxid, deputy), R.id.group_clump);
		assertEquals("集合未开启，是否前往开启集合？", message(d));
		// For the deputy, the closed gathering dialog leads to AppealActivity and passes their
		// ftzId on.
		Intent i = ok(d);
		assertScreen(AppealActivity.class, hxid, i);
		assertEquals(deputy, i.getStringExtra("ftzId"));
		TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// After that, the server's gathering details for the group are an empty array.
		assertEquals("[]", call("Assembled.aspx", "type", "details", "hxid", hxid));

		// a group the server does not know
		panel("nogroup" + random.nextInt(1000000), "").findViewById(R.id.group_clump).performClick();
		TestServer.waitFor(() -> "操作异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Input checks and server codes of the add, edit and appoint screens; management is the owner's. */
	@Test
	public void addEditAndAppointChecks() throws Exception {
		String owner = user("团主c"), member = user("团员c");
		String hxid = group(owner, member);
		logIn(owner);
		Intent start = new Intent().putExtra("groupId", hxid);

		AddOneToGroupActivity one = Robolectric.buildActivity(AddOneToGroupActivity.class, start).setup().get();
		// With the input empty, the screen shows no toast at all.
		one.findViewById(R.id.addonetogroup_btn_sure).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Eleven digits alone do not pass the screen's phone check.
		type(one, R.id.addonetogroup_et, "12345678901");
		one.findViewById(R.id.addonetogroup_btn_sure).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// a number nobody registered
		type(one, R.id.addonetogroup_et, phone());
		one.findViewById(R.id.addonetogroup_btn_sure).performClick();
		TestServer.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(one.isFinishing());

		AddManyToGroupActivity many = Robolectric.buildActivity(AddManyToGroupActivity.class, start).setup().get();
		// The add-many check names the first entry that fails, here the seven-digit one.
		type(many, R.id.addmanytogroup_et, phone() + ",1380013");
		many.findViewById(R.id.addmanytogroup_btn_send).performClick();
		assertEquals("你输入的1380013不是手机号", ShadowToast.getTextOfLatestToast());
		type(many, R.id.addmanytogroup_et, phone());
		many.findViewById(R.id.addmanytogroup_btn_send).performClick();
		TestServer.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(many.isFinishing());

		// the owner already has a group of that name
		String other = group(owner);
		ModifyGroupsDataActivity e = Robolectric.buildActivity(ModifyGroupsDataActivity.class,
				new Intent().putExtra("groupId", other)).setup().get();
		type(e, R.id.creategroup_et_name, name(hxid));
		ShadowToast.reset(); // the add screen's answer was the same text
		e.findViewById(R.id.creatgroup_btn_submit).performClick();
		TestServer.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(e.isFinishing());

		// the owner's row can't be picked, and nothing is sent without a pick
		MakeBossActivity b = Robolectric.buildActivity(MakeBossActivity.class, start).setup().get();
		ListView list = (ListView) b.findViewById(R.id.chat_left_drawer1);
		waitForReplies(2);
		ShadowToast.reset();
		// Position 0 is the owner's row, which cannot be picked. Submitting without a pick must
		// send nothing.
		list.performItemClick(null, 0, 0);
		b.findViewById(R.id.submitForBoss).performClick();
		// When nothing should happen there is no event to wait for, so the test sleeps, then runs
		// the main looper, and only then checks that no toast came.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("团主c|团主", "团员c|"), rows(list));

		logIn(member);
		GroupDetailsActivity d = Robolectric.buildActivity(GroupDetailsActivity.class, start).setup().get();
		// Only the owner sees the management row; for a member it is gone, not merely hidden.
		assertEquals(View.GONE, d.findViewById(R.id.rl_group_management).getVisibility());
	}

	/** Issue 9 slip 7: a recycled owner row drawn for an ordinary member drops the 团主 label. */
	@Test
	public void recycledMemberRowHasNoRoleLabel() throws Exception {
		String owner = user("团主r"), member = user("团员r");
		String hxid = group(owner, member);
		logIn(owner);
		ListView list = members(hxid);
		// Built with no view to reuse, the owner's row shows its role label.
		View ownerRow = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, ownerRow.findViewById(R.id.identity).getVisibility());
		// The owner's row is passed in as the view to reuse, so the label must be hidden again for
		// an ordinary member.
		View row = list.getAdapter().getView(1, ownerRow, list);
		assertEquals("团员r", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.identity).getVisibility());
	}

	/** Issue 19 find 5: a refetch answered "9" (the group gone) empties both member lists, and they are told. */
	@Test
	public void memberListsRefetchedForGoneGroup() throws Exception {
		String owner = user("团主g"), member = user("团员g");
		String hxid = group(owner, member);
		logIn(owner);
		// Log entries pile up within a test, so the reply count waited for is a running total
		// across both screens.
		int replies = 0;
		for (Class<? extends Activity> screen : Arrays.asList(TuanChengYuanActivity.class, MakeBossActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent().putExtra("groupId", hxid)).setup();
			waitForReplies(replies += 2);
			ListView list = (ListView) c.get().findViewById(
					screen == MakeBossActivity.class ? R.id.chat_left_drawer1 : R.id.tuanchengyuan_list);
			assertEquals(2, list.getCount());
			// the stand-in deletes no group, so the screen asks again for one it does not know
			ReflectionHelpers.setField(c.get(), "groupId", "gone" + random.nextInt(1000000));
			// Stopping and restarting the screen triggers the refetch, which logs one more reply.
			c.pause().stop().restart().resume();
			waitForReplies(replies += 1);
			// Both counts are checked: the adapter must be empty, and the list must have been told
			// so.
			assertEquals(0, list.getAdapter().getCount());
			assertEquals(0, list.getCount());
		}
	}

	/** Issue 19 find 15: the deputy is appointed on a slow network, the answer coming 1.5 s late. */
	@Test
	public void appointOnSlowNetwork() throws Exception {
		String owner = user("团主s"), member = user("团员s");
		String hxid = group(owner, member);
		logIn(owner);
		MakeBossActivity b = Robolectric.buildActivity(MakeBossActivity.class, new Intent().putExtra("groupId", hxid)).setup().get();
		waitForReplies(2);
		((ListView) b.findViewById(R.id.chat_left_drawer1)).performItemClick(null, 1, 1);
		// The slow request is in place before submit, so the appoint request waits behind it for
		// about 1.5 s.
		slowServer(1500);
		b.findViewById(R.id.submitForBoss).performClick();
		TestServer.waitFor(b::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	/** A slow network: an upload that holds the stand-in server (one request at a time) for ms. */
	private static void slowServer(int ms) throws Exception {
		// The server address comes from a system property, and a raw socket is opened to it.
		URL u = new URL(System.getProperty("pipidao.server"));
		Socket s = new Socket(u.getHost(), u.getPort());
		// The request declares a one-byte body but sends none yet, so the server stays busy
		// reading it.
		s.getOutputStream().write("POST /slow HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		// This short pause gives the server time to take up the slow request before the test goes
		// on.
		Thread.sleep(200);
		// A background thread sends the missing byte after ms milliseconds, waits for the first
		// byte of the answer, and only then closes the socket.
		new Thread(() -> {
			try {
				Thread.sleep(ms);
				s.getOutputStream().write('x');
				s.getInputStream().read();
				s.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	/** The panel as ChatActivity's title-bar button opens it. */
	private static GroupMoreActivity panel(String hxid, String ftzId) {
		// The panel reads the group id from "id", not "groupId"; the screens it starts get it as
		// "groupId".
		Intent i = new Intent().putExtra("id", hxid).putExtra("ifChat", "1").putExtra("ftzId", ftzId);
		return Robolectric.buildActivity(GroupMoreActivity.class, i).setup().get();
	}

	/** Taps a panel button and waits for the screen it starts. */
	private static Intent tap(Activity a, int button) {
		a.findViewById(button).performClick();
		// peek does not take the intent off the queue, so the loop can wait on it and the next
		// line then takes it.
		TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps a panel button and waits for the dialog it shows. */
	private static AlertDialog dialog(Activity a, int button) {
		// The previous dialog is noted first, so an old dialog is not mistaken for the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(button).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** The dialog's positive button; returns the screen it starts. */
	private static Intent ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets work posted by the click handler finish. The result is null
		// when no screen was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Unlike tap, this does not wait; it is for clicks that start their screen at once. It returns
	 * null if none was started.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Every screen reached from the group screens is expected to get the hxid as "groupId".
	 */
	private static void assertScreen(Class<?> screen, String hxid, Intent i) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(hxid, i.getStringExtra("groupId"));
	}

	/** TuanChengYuanActivity as the details screen opens it, once both of its member loads are in. */
	private static ListView members(String hxid) {
		Activity a = Robolectric.buildActivity(TuanChengYuanActivity.class, new Intent().putExtra("groupId", hxid)).setup().get();
		// The screen makes two member loads, so the rows are complete only after two replies are
		// logged.
		waitForReplies(2);
		return (ListView) a.findViewById(R.id.tuanchengyuan_list);
	}

	/** TuanChengYuanActivity and MakeBossActivity log each member reply under this tag. */
	private static void waitForReplies(int n) {
		// Only messages that begin with "reply:" count. The total covers the whole test, so
		// callers pass a running number.
		TestServer.waitFor(() -> ShadowLog.getLogsForTag("MakeBossActivity").stream()
				.filter(l -> l.msg.startsWith("reply:")).count() >= n);
	}

	/** Each row: the nick and the shown role label. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the view to reuse builds each row fresh, so no label carries over
			// from another row.
			View row = list.getAdapter().getView(i, null, list);
			TextView role = (TextView) row.findViewById(R.id.identity);
			// A label that is not visible is shown as empty text, so a plain member reads as
			// "nick|".
			rows.add(((TextView) row.findViewById(R.id.user_name)).getText() + "|"
					+ (role.getVisibility() == View.VISIBLE ? role.getText() : ""));
		}
		return rows;
	}

	private static List<JSONObject> json(String realuts) throws Exception {
		// Server list replies are JSON arrays of objects; this turns one into a list of its
		// objects.
		JSONArray a = new JSONArray(realuts);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private static List<String> ids(String hxid) throws Exception {
		List<String> l = new ArrayList<String>();
		// Member ids come back in the server's order, which is join order.
		for (JSONObject o : json(call("MyTeam.aspx", "type", "groupuser", "hxid", hxid)))
			l.add(o.getString("AGUID"));
		return l;
	}

	private static String name(String hxid) throws Exception {
		// The details reply is an array whose first object holds the group's name.
		return new JSONArray(call("MyTeam.aspx", "type", "details", "hxid", hxid)).getJSONObject(0).getString("TEAMNAME");
	}

	private static void fence(String hxid, String end) throws Exception {
		// The fence always starts in 2000; only its end decides whether it is expired or still in
		// force.
		assertEquals("2", call("MyTeam.aspx", "type", "setalarm", "hxid", hxid, "centerx", "114.3", "centery", "30.5",
				"distance", "500", "alarmstart", "2000-01-01 00:00", "alarmend", end));
	}

	/** A chat group with a new name; see TestServer.group. */
	private static String group(String owner, String... members) throws Exception {
		// Each group gets a random name, so groups made for the same owner in different tests
		// don't share one.
		return TestServer.group(owner, "团" + random.nextInt(100000000), "intro", members);
	}
}
