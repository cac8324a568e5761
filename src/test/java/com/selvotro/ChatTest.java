/*
 * Drives the chat rooms from the personal tab under Robolectric, while the test itself plays the
 * other phones. talk() posts forms straight to ReplacementServer's chat endpoints to enter rooms,
 * send messages, whispers and kicks, and to read what the app sent. Robolectric does not run the
 * app's ReadMessageService by itself, so serve() builds it from the intent the room started, after
 * front() sets which activity is on top. waitRead() must come before server-side events the
 * service should pick up, and most checks poll through Host.until.
 */
package com.selvotro;

import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvotro.service.ReadMessageService;
import com.util.DatabaseHelper;
import com.util.Tools;

import com.selvotro.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import stubserver.ReplacementServer;

/** Jobs 36-40: the chat rooms, from the 个人中心 tab as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/** What a new process of the app starts with, whatever an earlier test left. */
	@Before
	public void freshProcess() {
		// Tools' static fields outlive a test, so each test starts logged out in module "0".
		Tools.loginedPersonalInfo = null;
		Tools.ModuleId = "0";
	}

	/** Job 36: the room list and entering a room (its refusal after a kick: whisperThenKickedOut). */
	@Test
	public void roomListEntersARoom() throws Exception {
		ChatModuleListActivity rooms = rooms(Host.start());
		String shown = String.join("|", Host.texts(rooms.findViewById(R.id.chatModuleList)));
		// Row texts are joined with '|', so one contains() checks the first room's name, admin,
		// date and online count in order.
		assertTrue(shown, shown.contains("求职交流|星河管理员|2013-03-01|在线: 0人"));
		assertTrue(shown, shown.contains("职场闲聊") && shown.contains("应届生之家"));
		ChatActivity chat = enter(rooms, 1);
		assertEquals("职场闲聊", ((TextView) chat.findViewById(R.id.titleLabel)).getText().toString());
		// The server's online list for room 2 now includes the logged-in user.
		assertTrue(talk("OnlineUserList", "mid", "2", "lastDataIndex", "0", "endCount", "10").contains("\"userId\":\"demo\""));

		// A refused entry: the toast, and the spinner gone.
		ReplacementServer.answerNext("EnterTalk", 200, "0");
		ListView list = rooms.findViewById(R.id.chatModuleList);
		// The room list is still there behind the room, so row 2 can be tapped directly.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Host.toast("进入失败,请重试!");
		// The progress dialog must be closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed answer (not 200) is a refusal too.
		ReplacementServer.answerNext("EnterTalk", 500, "");
		list.performItemClick(list.getChildAt(2), 2, 0);
		Host.toast("进入失败,请重试!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Job 37: receiving through the background service, sending, the new-message bar, copying, a
	 * notification without vibration when the room is not in front, the history, clearing it and
	 * leaving the room.
	 */
	@Test
	public void inARoom() throws Exception {
		ChatModuleListActivity rooms = rooms(Host.start());
		ChatActivity chat = enter(rooms, 0);
		// This must follow enter(), since serve() takes the service intent that the room started.
		ServiceController<ReadMessageService> service = serve(ChatActivity.class);
		// Another user joins room 1 from the server side.
		talk("EnterTalk", "userId", "bob", "name", "小王", "area", "南京", "sex", "0", "dType", "iphone", "mid", "1", "lastMid", "0");
		ListView list = chat.findViewById(R.id.messageListView);
		for (int i = 1; i <= 25; i++)
			say("第" + i + "条");
		// The 25 messages plus one more row give 26.
		Host.until("25 messages", 20000, () -> list.getCount() == 26 && Host.texts(list).contains("第25条"));

		((EditText) chat.findViewById(R.id.editText1)).setText("你好小王");
		chat.findViewById(R.id.button1).performClick();
		// What the app sent is delivered to the other user and read back as JSON.
		assertTrue(talk("readMessage", "markId", "bob", "mid", "1").contains("\"contentText\":\"你好小王\""));

		drag(list, 600); // back to older messages: a new one shows in the bar
		say("新消息");
		Host.until("the new-message bar", 20000, () -> chat.findViewById(R.id.message_tip_layout).isShown());
		// The bar shows the sender, then the text.
		assertEquals("[小王:, 新消息]", Host.texts(chat.findViewById(R.id.message_tip_layout)).toString());

		// The long-click listener is called directly; it puts the first message's text on the
		// clipboard.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 1, 0);
		assertEquals("第1条", ((ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("消息已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		// Tapping the vibrate item turns vibration off, and the label then offers to turn it back
		// on.
		View menu = menu(chat, R.id.vibrateLayout);
		assertEquals("打开震动提醒", ((TextView) menu.findViewById(R.id.vibrateTextView)).getText().toString());
		// The service's read must be waiting, or the whisper could be missed.
		waitRead();
		talk("sendWishperMessage", "messageContent", "请注意", "userName", "星河管理员", "userId", "demo", "mid", "1");
		Host.until("the whisper tip", 20000, chat.findViewById(R.id.chat_message_tips)::isShown);
		// With vibration off, the whisper does not vibrate; with vibration on it gives 150 ms, as
		// whisperThenKickedOut shows.
		assertEquals(0, shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// With the home screen on top, the next message becomes notification 1, titled with the
		// sender and with no vibration pattern.
		front(HomeActivity.class);
		say("在吗");
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Host.until("a notification", 20000, () -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("小王|在吗", n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertNull(n.vibrate);

		// Leaving and entering again reloads the room from the stored history.
		chat.findViewById(R.id.back_activity_button).performClick();
		ChatActivity again = enter(rooms, 0);
		ListView history = again.findViewById(R.id.messageListView);
		// The 20 records come with the 查看更多聊天记录 row at the top, which makes 21 rows.
		Host.until("the last 20 records", 20000, () -> history.getCount() == 21 && Host.texts(history).contains("在吗"));
		history.setSelection(0);
		Host.settle(100);
		assertEquals("查看更多聊天记录", Host.texts(history.getChildAt(0)).get(0));
		// Tapping that top row loads the older records.
		history.getChildAt(0).performClick();
		Host.until("the older records", 20000, () -> history.getCount() == 29);
		Host.settle(100);
		assertTrue(Host.texts(history).contains("第8条"));

		menu(again, R.id.clear_chat_record);
		// Confirms the clearing in the popup.
		ShadowDialog.getLatestDialog().findViewById(R.id.selectall).performClick();
		DatabaseHelper db = new DatabaseHelper(again);
		// Only the top row remains, and the database holds no records for this user in room 1.
		Host.until("the records deleted", 20000, () -> history.getCount() == 1 && db.findChatDatatToCount("demo", "1") == 0);

		menu(again, R.id.exit_chat);
		// Exiting finishes the room, stops ReadMessageService and removes the user from the room's
		// online list.
		Host.until("the room left", 20000, again::isFinishing);
		assertEquals(ReadMessageService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertFalse(talk("OnlineUserList", "mid", "1", "lastDataIndex", "0", "endCount", "10").contains("\"userId\":\"demo\""));
		// The controller built in serve() has to be destroyed by the test itself.
		service.destroy();
	}

	/** Job 37: a message that the chat server refuses is reported as not sent. */
	@Test
	public void refusedMessageIsReported() throws Exception {
		ChatActivity chat = enter(rooms(Host.start()), 0);
		// SendMeg is answered with a 500 status once.
		ReplacementServer.answerNext("SendMeg", 500, "");
		((EditText) chat.findViewById(R.id.editText1)).setText("你好");
		chat.findViewById(R.id.button1).performClick();
		// The toast names the text that failed.
		Host.toast("\"你好\"发送失败");
	}

	/** Job 38: online users paged as the list scrolls; on the admin's phone a kick and a whisper. */
	@Test
	public void onlineUsersOnTheAdminPhone() throws Exception {
		ChatActivity chat = enter(rooms(Host.start(Host.app().getString(R.string.mydeviceid))), 0);
		// Twelve extra users join so that the online list needs two pages.
		for (int i = 1; i <= 12; i++)
			talk("EnterTalk", "userId", "u" + i, "name", "用户" + i, "area", "南京", "sex", "1", "dType", "iphone", "mid", "1", "lastMid", "0");
		menu(chat, R.id.online_user_layout);
		ActivityController<ChatOnlineUserListActivity> shown = Robolectric
				.buildActivity(ChatOnlineUserListActivity.class, Host.started(ChatOnlineUserListActivity.class)).setup();
		ChatOnlineUserListActivity users = shown.get();
		ListView list = users.findViewById(R.id.onLineUserList);
		// A page of 10 users plus one extra row gives 11.
		Host.until("the first page", 20000, () -> list.getCount() == 11);
		shown.pause().stop().restart().start().resume(); // away to another app and back
		Host.settle(1000);
		// Coming back must not load the page again: the list still has 11 rows.
		assertEquals(11, list.getCount());
		assertTrue(Host.texts(list).toString(), Host.texts(list).containsAll(List.of("张明", "南京市", "android在线", "用户1", "iphone在线")));
		// A negative dy drags upward and scrolls down, which asks for the next page: 13 users plus
		// one row give 14.
		drag(list, -2000);
		Host.until("the second page", 20000, () -> list.getCount() == 14);
		drag(list, -2000);
		assertTrue(Host.texts(list).containsAll(List.of("用户12", "共有13人在线")));

		// The option button shows the kick buttons on the rows.
		users.findViewById(R.id.user_option_button).performClick();
		Host.settle(100);
		row(list, "用户12").findViewById(R.id.kickedOuButton).performClick();
		// The kicked user leaves the list, so 13 rows remain, and the server gives that user
		// "kickedOut".
		Host.until("用户12 kicked", 20000, () -> list.getCount() == 13);
		assertEquals("kickedOut", talk("readMessage", "markId", "u12", "mid", "1"));
		drag(list, -2000);
		Host.settle(500);
		// Dragging again fetches nothing more, and the footer total drops to 12.
		assertEquals(13, list.getCount());
		assertTrue(Host.texts(list).toString(), Host.texts(list).contains("共有12人在线"));

		View row = row(list, "用户11");
		// Tapping a row opens the whisper window for that user.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Dialog window = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) window.findViewById(R.id.context_layout)).getChildAt(0)).setText("请注意言辞");
		window.findViewById(R.id.selectall).performClick();
		String whisper = talk("readMessage", "markId", "u11", "mid", "1");
		assertTrue(whisper, whisper.contains("\"contentText\":\"请注意言辞\",\"userName\":\"星河管理员\"") && whisper.contains("\"privateMessage\":\"1\""));

		// A kick answered after the back button.
		row(list, "用户10").findViewById(R.id.kickedOuButton).performClick();
		// Back is pressed before the kick is answered; the kick still reaches the server, and the
		// screen then finishes.
		users.findViewById(R.id.back_activity_button).performClick();
		assertEquals("kickedOut", talk("readMessage", "markId", "u10", "mid", "1"));
		Host.settle(500);
		assertTrue(users.isFinishing());
	}

	/** Job 39 (and 36's refusal): a whisper in its own window; kicked out, the rooms stay shut. */
	@Test
	public void whisperThenKickedOut() throws Exception {
		ChatModuleListActivity rooms = rooms(Host.start());
		ChatActivity chat = enter(rooms, 0);
		ServiceController<ReadMessageService> service = serve(ChatActivity.class);
		talk("sendWishperMessage", "messageContent", "请注意言辞", "userName", "星河管理员", "userId", "demo", "mid", "1");
		View tip = chat.findViewById(R.id.chat_message_tips);
		Host.until("the whisper tip", 20000, tip::isShown);
		// Vibration is on by default here, so the whisper vibrates for 150 ms.
		assertEquals(150, shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// A whisper goes to the tip, not to the public list.
		assertFalse(Host.texts(chat.findViewById(R.id.messageListView)).contains("请注意言辞"));
		tip.performClick();
		Host.settle(100);
		assertTrue(Host.texts(chat.findViewById(R.id.privateMegBgView)).contains("请注意言辞"));
		// Back closes the whisper window first and leaves the room open.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.until("the whisper window closed", 5000, () -> !chat.findViewById(R.id.privateMegBgView).isShown());
		assertFalse(chat.isFinishing());

		waitRead();
		// A kick of the logged-in user in room 1, sent from the server side.
		talk("KickedOut", "userId", "demo", "mid", "1");
		Host.until("the kick notice", 20000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("由于你发送不良信息,被系统自动踢出."));
		// Confirming the notice leaves the room and stops the service.
		ShadowDialog.getLatestDialog().findViewById(R.id.selectall).performClick();
		Host.until("the room left", 20000, chat::isFinishing);
		assertEquals(ReadMessageService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		ListView list = rooms.findViewById(R.id.chatModuleList);
		// Entering any room is now refused with the 10-minute notice, and no activity is started.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Host.settle(100);
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你被系统自动踢出,10分钟后才能进入."));
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	/** Job 40: the chat server gone shows the connection lost; back, it is found and reads again. */
	@Test
	public void connectionLostAndFound() throws Exception {
		ChatModuleListActivity rooms = rooms(Host.start());
		ChatActivity chat = enter(rooms, 0);
		ServiceController<ReadMessageService> service = serve(ChatActivity.class);
		talk("EnterTalk", "userId", "bob", "name", "小王", "area", "南京", "sex", "0", "dType", "android", "mid", "1", "lastMid", "0");
		View lost = chat.findViewById(R.id.timeoutLayout);
		// While the chat server is unreachable, the room shows the timeout bar.
		ReplacementServer.chatReachable(false);
		Host.until("the lost connection shown", 20000, lost::isShown);
		assertEquals("网络连接已断开,正在重新连接...", ((TextView) lost).getText().toString());
		ReplacementServer.chatReachable(true);
		Host.until("the connection found", 20000, () -> !lost.isShown());
		// The test waits for the read after reconnection before sending.
		waitRead();
		say("又连上了");
		Host.until("a message after the reconnection", 20000, () -> Host.texts(chat.findViewById(R.id.messageListView)).contains("又连上了"));

		// A message that comes while the room closes after the back button.
		chat.findViewById(R.id.back_activity_button).performClick();
		ChatActivity again = enter(rooms, 0);
		// The message sent while the first room is closing must show in the room entered again.
		say("再见");
		Host.until("the message in the room entered again", 20000, () -> Host.texts(again.findViewById(R.id.messageListView)).contains("再见"));
		service.destroy();
	}

	/** Host.start() on the admin's phone: R.string.mydeviceid is the device id the splash reads. */
	/** The list's row that shows that text. */
	private static View row(ListView list, String text) {
		// Only rows that are laid out now are searched.
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError(text + " not shown");
	}

	/** Logs in as demo and opens 个人中心's chat rooms, waiting for the list. */
	private static ChatModuleListActivity rooms(HomeActivity home) {
		MyJobActivity my = Host.login(home, ReplacementServer.USER, ReplacementServer.PASSWORD);
		my.findViewById(R.id.getSystemMeg_layout).performClick();
		ChatModuleListActivity rooms = Host.next(ChatModuleListActivity.class);
		ListView list = rooms.findViewById(R.id.chatModuleList);
		// The list must show all three rooms.
		Host.until("the rooms", 20000, () -> list.getChildCount() == 3);
		return rooms;
	}

	/** Taps the room in that row and opens the room the app starts. */
	private static ChatActivity enter(ChatModuleListActivity rooms, int row) {
		ListView list = rooms.findViewById(R.id.chatModuleList);
		list.performItemClick(list.getChildAt(row), row, 0);
		return Host.next(ChatActivity.class);
	}

	/** Builds the service the room asked for, as the system would, with that screen in front. */
	private static ServiceController<ReadMessageService> serve(Class<?> inFront) throws Exception {
		// Takes the next started service intent and checks that it is ReadMessageService.
		Intent intent = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ReadMessageService.class.getName(), intent.getComponent().getClassName());
		front(inFront);
		// create() and one startCommand (flags 0, startId 1) stand in for the system's handling of
		// startService.
		ServiceController<ReadMessageService> service = Robolectric.buildService(ReadMessageService.class, intent).create().startCommand(0, 1);
		waitRead();
		return service;
	}

	/** The running-task list the service reads: that activity on top. */
	private static void front(Class<?> cls) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(Host.app(), cls);
		// The shadow ActivityManager then reports a single task with that activity on top.
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** Waits until the app's read of the chat server is waiting for messages. */
	private static void waitRead() {
		Host.until("the app's read", 20000, () -> {
			try {
				// Polls the server until it reports that the user's read in room 1 is waiting
				// ("1"); any error counts as not yet.
				return talk("NoticeOnlineState", "markId", "demo", "mid", "1").equals("1");
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** bob (小王) says that in room 1. */
	private static void say(String text) throws Exception {
		// Sent from the server side, so the app receives it like any other user's message.
		talk("SendMeg", "messageContent", text, "userName", "小王", "lbs", "玄武区", "userId", "bob", "mid", "1");
	}

	/** Opens the room's menu and taps that item; returns the menu. */
	private static View menu(ChatActivity chat, int item) {
		// The room's menu is a PopupWindow opened by this button; the latest window's content is
		// used.
		chat.findViewById(R.id.onlie_user_button).performClick();
		View menu = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		menu.findViewById(item).performClick();
		Host.settle(100);
		return menu;
	}

	/** A finger's slow drag down the view by dy pixels. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at a quarter of the height; a dy of 600 moves in 60 px steps 50 ms
		// apart.
		float x = v.getWidth() / 2f, y = v.getHeight() / 4f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		// A last move after a long pause leaves no speed at release, so the list stops instead of
		// flinging.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
		Host.settle(100);
	}

	/** A form POST to the chat server, as another user's phone sends it. */
	private static String talk(String method, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.BASE + "/talk/" + method).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		c.getOutputStream().write(body.toString().getBytes(UTF_8));
		// HttpURLConnection throws on an error status here, so a refused call fails the test, or
		// counts as not yet inside waitRead.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
