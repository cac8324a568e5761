// The project's replacement of the app's chat service (R.string.talkUrl + method name), for tests and the start: rooms, their online users and per-user message queues, in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form POSTs (UTF-8) to /talk/&lt;method&gt;; replies are plain text or JSON in UTF-8. Users are
 * keyed by the login name the app sends as userId and markId. readMessage is held until there is
 * something for the user, at most HOLD_MILLIS, then answers empty (the app then posts nothing and
 * starts reading again after its next NoticeOnlineState gets "0"). While unreachable, every call
 * (a held read too) ends with its connection closed and no reply. The server that mounts this
 * handler must run it on a pool of threads, since held reads block theirs.
 */
public class ChatService implements HttpHandler {
	static final long HOLD_MILLIS = 60000;

	private static final Object lock = new Object();
	private static final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private static final Map<String, Mailbox> mailboxes = new HashMap<String, Mailbox>();
	/** Raised by reset(): every held read answers empty. */
	private static int generation;
	/** Set by reachable(false): every call, held reads too, ends without a reply. */
	private static volatile boolean unreachable;

	static {
		reset();
	}

	static class Room {
		String id, name, creator, createDate;
		Map<String, User> users = new LinkedHashMap<String, User>();
	}

	static class User {
		String id, name, area, sex, dType;
	}

	static class Mailbox {
		List<String> messages = new ArrayList<String>();
		boolean kicked;
		int waiting;
		/** Raised when the user enters or leaves a room: the user's held reads answer empty. */
		int release;
	}

	/** Back to the starting rooms, nobody online, no messages; held reads answer empty. */
	public static void reset() {
		synchronized (lock) {
			rooms.clear();
			mailboxes.clear();
			generation++;
			unreachable = false;
			addRoom("1", "求职交流", "星河管理员", "2013-03-01");
			addRoom("2", "职场闲聊", "星河管理员", "2013-03-15");
			addRoom("3", "应届生之家", "星河管理员", "2013-04-02");
			lock.notifyAll();
		}
	}

	/** false: the connections of every call close without a reply, as if the server were gone. */
	static void reachable(boolean reachable) {
		synchronized (lock) {
			unreachable = !reachable;
			lock.notifyAll();
		}
	}

	private static void addRoom(String id, String name, String creator, String createDate) {
		Room room = new Room();
		room.id = id;
		room.name = name;
		room.creator = creator;
		room.createDate = createDate;
		rooms.put(id, room);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			if (unreachable) {
				return;
			}
			String path = ex.getRequestURI().getPath();
			String method = path.substring(path.lastIndexOf('/') + 1);
			Object[] next = ReplacementServer.takeNext(method);
			if (next != null) {
				ReplacementServer.send(ex, (Integer) next[0], "text/plain; charset=UTF-8",
						((String) next[1]).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = params(ex);
			int status = 200;
			String reply;
			if (method.equals("readMessage")) {
				reply = readMessage(p.get("markId"));
			} else if (method.equals("SendMeg")) {
				status = sendMeg(p) ? 200 : 404;
				reply = "";
			} else if (method.equals("GetModuleList")) {
				reply = moduleList();
			} else if (method.equals("EnterTalk")) {
				reply = enterTalk(p);
			} else if (method.equals("OutTalk")) {
				reply = outTalk(p.get("userId"));
			} else if (method.equals("OnlineUserList")) {
				reply = onlineUserList(p.get("mid"), p.get("lastDataIndex"), p.get("endCount"));
			} else if (method.equals("KickedOut")) {
				reply = kickedOut(p.get("userId"), p.get("mid"));
			} else if (method.equals("sendWishperMessage")) {
				reply = whisper(p);
			} else if (method.equals("NoticeOnlineState")) {
				reply = noticeOnlineState(p.get("markId"));
			} else if (method.equals("checkClientOnLineState")) {
				reply = "1";
			} else {
				status = 404;
				reply = "";
			}
			if (reply == null) {
				return;
			}
			ReplacementServer.send(ex, status,
					(reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8",
					reply.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static String readMessage(String markId) {
		synchronized (lock) {
			Mailbox box = mailbox(markId);
			int gen = generation;
			int release = box.release;
			long end = System.currentTimeMillis() + HOLD_MILLIS;
			box.waiting++;
			try {
				while (!box.kicked && box.messages.isEmpty() && gen == generation
						&& release == box.release && !unreachable) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						return "";
					}
					lock.wait(left);
				}
			} catch (InterruptedException e) {
				return "";
			} finally {
				box.waiting--;
			}
			if (unreachable) {
				return null;
			}
			if (gen != generation || release != box.release) {
				return "";
			}
			if (box.kicked) {
				box.kicked = false;
				box.messages.clear();
				return "kickedOut";
			}
			String reply = box.messages.size() == 1
					? "{\"talkMessage\":" + box.messages.get(0) + "}"
					: "{\"talkMessage\":[" + String.join(",", box.messages) + "]}";
			box.messages.clear();
			return reply;
		}
	}

	/** Delivers to every other user of the room. The app's own whisper sender name marks admin messages. */
	private static boolean sendMeg(Map<String, String> p) {
		synchronized (lock) {
			Room room = rooms.get(p.get("mid"));
			if (room == null) {
				return false;
			}
			String sender = p.get("userId");
			String admin = p.get("userName").equals("星河管理员") ? "1" : "0";
			String message = message(p.get("messageContent"), p.get("userName"), sender,
					p.get("lbs"), admin, "0");
			for (String id : room.users.keySet()) {
				if (!id.equals(sender)) {
					mailbox(id).messages.add(message);
				}
			}
			lock.notifyAll();
			return true;
		}
	}

	private static String whisper(Map<String, String> p) {
		synchronized (lock) {
			Room room = rooms.get(p.get("mid"));
			String userId = p.get("userId");
			if (room == null || !room.users.containsKey(userId)) {
				return "0";
			}
			mailbox(userId).messages.add(message(p.get("messageContent"), p.get("userName"), "",
					"", "1", "1"));
			lock.notifyAll();
			return "1";
		}
	}

	private static String moduleList() {
		synchronized (lock) {
			StringBuilder sb = new StringBuilder("{\"talkModules\":[");
			String sep = "";
			for (Room room : rooms.values()) {
				sb.append(sep).append("{\"id\":").append(quote(room.id))
						.append(",\"moduleName\":").append(quote(room.name))
						.append(",\"createPersonl\":").append(quote(room.creator))
						.append(",\"createDate\":").append(quote(room.createDate))
						.append(",\"onlineNumbar\":").append(quote(String.valueOf(room.users.size())))
						.append("}");
				sep = ",";
			}
			return sb.append("]}").toString();
		}
	}

	/** A user is in one room at a time: entering leaves every other room (lastMid among them). */
	private static String enterTalk(Map<String, String> p) {
		synchronized (lock) {
			Room room = rooms.get(p.get("mid"));
			if (room == null) {
				return "0";
			}
			User user = new User();
			user.id = p.get("userId");
			user.name = p.get("name");
			user.area = p.get("area");
			user.sex = p.get("sex");
			user.dType = p.get("dType");
			leave(user.id);
			room.users.put(user.id, user);
			return "1";
		}
	}

	private static String outTalk(String userId) {
		synchronized (lock) {
			leave(userId);
			return "1";
		}
	}

	private static void leave(String userId) {
		for (Room room : rooms.values()) {
			room.users.remove(userId);
		}
		Mailbox box = mailbox(userId);
		box.messages.clear();
		box.kicked = false;
		box.release++;
		lock.notifyAll();
	}

	private static String onlineUserList(String mid, String lastDataIndex, String endCount) {
		synchronized (lock) {
			Room room = rooms.get(mid);
			List<User> users = room == null ? new ArrayList<User>()
					: new ArrayList<User>(room.users.values());
			int from = Math.max(0, parseInt(lastDataIndex));
			int to = Math.min(users.size(), from + Math.max(0, parseInt(endCount)));
			StringBuilder sb = new StringBuilder("{\"userInfos\":[");
			for (int i = from; i < to; i++) {
				User u = users.get(i);
				sb.append(i > from ? "," : "").append("{\"count\":").append(users.size())
						.append(",\"userId\":").append(quote(u.id))
						.append(",\"area\":").append(quote(u.area))
						.append(",\"sex\":").append(quote(u.sex))
						.append(",\"devicetype\":").append(quote(u.dType))
						.append(",\"uname\":").append(quote(u.name)).append("}");
			}
			return sb.append("]}").toString();
		}
	}

	private static String kickedOut(String userId, String mid) {
		synchronized (lock) {
			Room room = rooms.get(mid);
			if (room == null || room.users.remove(userId) == null) {
				return "0";
			}
			Mailbox box = mailbox(userId);
			box.messages.clear();
			box.kicked = true;
			lock.notifyAll();
			return "1";
		}
	}

	private static String noticeOnlineState(String markId) {
		synchronized (lock) {
			return mailbox(markId).waiting > 0 ? "1" : "0";
		}
	}

	private static Mailbox mailbox(String userId) {
		Mailbox box = mailboxes.get(userId);
		if (box == null) {
			box = new Mailbox();
			mailboxes.put(userId, box);
		}
		return box;
	}

	private static String message(String content, String userName, String loginName, String lbs,
			String admin, String whisper) {
		return "{\"contentText\":" + quote(content) + ",\"userName\":" + quote(userName)
				+ ",\"sendTime\":" + quote(new SimpleDateFormat("HH:mm:ss").format(new java.util.Date()))
				+ ",\"loginName\":" + quote(loginName) + ",\"lbsAddress\":" + quote(lbs)
				+ ",\"adminMessage\":" + quote(admin) + ",\"privateMessage\":" + quote(whisper) + "}";
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** Query and form fields, UTF-8; a missing field reads as "". */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String v = super.get(key);
				return v == null ? "" : v;
			}
		};
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}
}
