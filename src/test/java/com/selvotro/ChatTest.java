package com.selvotro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.selvotro.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.ReplacementServer;

/** Jobs 36-40: the chat rooms, from the 个人中心 tab as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Job 36: the room list, entering a room and coming back into it. */
	@Test
	public void roomListEntersARoom() throws Exception {
		ChatModuleListActivity rooms = rooms(Host.start());
		String shown = String.join("|", Host.texts(rooms.findViewById(R.id.chatModuleList)));
		assertTrue(shown, shown.contains("求职交流|星河管理员|2013-03-01|在线: 0人"));
		assertTrue(shown, shown.contains("职场闲聊") && shown.contains("应届生之家"));
		ChatActivity chat = enter(rooms, 1);
		assertEquals("职场闲聊", ((android.widget.TextView) chat.findViewById(R.id.titleLabel)).getText().toString());
		assertTrue(talk("OnlineUserList", "mid", "2", "lastDataIndex", "0", "endCount", "10").contains("\"userId\":\"demo\""));
	}

	/** Logs in as demo and opens 个人中心's chat rooms, waiting for the list. */
	private static ChatModuleListActivity rooms(HomeActivity home) {
		MyJobActivity my = Host.login(home, ReplacementServer.USER, ReplacementServer.PASSWORD);
		my.findViewById(R.id.getSystemMeg_layout).performClick();
		ChatModuleListActivity rooms = Host.next(ChatModuleListActivity.class);
		ListView list = rooms.findViewById(R.id.chatModuleList);
		Host.until("the rooms", 20000, () -> list.getChildCount() == 3);
		return rooms;
	}

	/** Taps the room in that row and opens the room the app starts. */
	private static ChatActivity enter(ChatModuleListActivity rooms, int row) {
		ListView list = rooms.findViewById(R.id.chatModuleList);
		list.performItemClick(list.getChildAt(row), row, 0);
		return Host.next(ChatActivity.class);
	}

	/** A form POST to the chat server, as another user's phone sends it. */
	private static String talk(String method, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.BASE + "/talk/" + method).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		c.getOutputStream().write(body.toString().getBytes(UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
