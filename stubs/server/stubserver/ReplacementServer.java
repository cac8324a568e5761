// The project's replacement of the app's own SOAP web services (JobServices, PersonServices, JobNews and EditResume .asmx), for tests and the start: the HTTP servers on the loopback address and the SOAP transport.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Port 18080: "/" answers the SOAP 1.1 calls of the four service URLs (dispatched on the body
 * element's local name, whatever the path and namespace) and plain GETs of the images and the
 * update file; "/talk/" is the chat; "/feedback" takes the feedback SDK's form. Port 80 is the
 * weather service, port 443 (HTTPS) the Weibo APIs; the JVM's hosts file (stubs/hosts) points their
 * host names here. The state lives in memory, loaded from services.xml on the class path.
 */
public final class ReplacementServer {
	/** The data file's demo user (resumes, records, head image). */
	public static final String USER = "demo";
	public static final String PASSWORD = "demo123";
	/** The second user (no resume), e.g. for chat. */
	public static final String USER2 = "lisi";
	public static final String PASSWORD2 = "lisi123";
	public static final String BASE = "http://127.0.0.1:18080";

	private static final String RESET = "stubserver.ReplacementServer.reset";
	private static final String OFFER = "stubserver.ReplacementServer.offerUpdate";
	private static final String REACHABLE = "stubserver.ReplacementServer.chatReachable";
	private static final String NEXT = "stubserver.ReplacementServer.answerNext";

	static volatile Store store;
	private static boolean started;

	private ReplacementServer() {
	}

	/** Starts the three servers once; later calls do nothing. */
	public static synchronized void start() {
		if (started)
			return;
		// Another class loader's copy (another Robolectric sandbox) may serve the ports already.
		if (System.getProperties().get(RESET) instanceof Runnable) {
			started = true;
			return;
		}
		if (store == null)
			store = Store.load();
		try {
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "replacement-server");
				t.setDaemon(true);
				return t;
			});
			HttpServer main = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
			main.createContext("/", new SoapHandler());
			main.createContext("/talk/", new ChatService());
			main.createContext("/feedback", new FeedbackHandler());
			main.setExecutor(pool);
			HttpServer weather = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			weather.createContext("/", new WeatherService());
			weather.setExecutor(pool);
			HttpsServer weibo = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			weibo.setHttpsConfigurator(new HttpsConfigurator(WeiboService.sslContext()));
			weibo.createContext("/", new WeiboService());
			weibo.setExecutor(pool);
			main.start();
			weather.start();
			weibo.start();
		} catch (Exception e) {
			throw new IllegalStateException("replacement server", e);
		}
		System.getProperties().put(RESET, (Runnable) ReplacementServer::resetHere);
		System.getProperties().put(OFFER, (Consumer<String>) ReplacementServer::offerHere);
		System.getProperties().put(REACHABLE, (Consumer<Boolean>) ChatService::reachable);
		started = true;
	}

	/** Back to the data file's state (users, records, resumes, sessions) and the chat's start. */
	public static void reset() {
		Object serving = System.getProperties().get(RESET);
		if (serving instanceof Runnable)
			((Runnable) serving).run();
		else
			resetHere();
	}

	/**
	 * Until the next reset, GetCheckVersion reports this version (the data file's is the app's
	 * own "2.0": up to date), so the app offers the update file.
	 */
	@SuppressWarnings("unchecked")
	public static void offerUpdate(String version) {
		Object serving = System.getProperties().get(OFFER);
		if (serving instanceof Consumer)
			((Consumer<String>) serving).accept(version);
		else
			offerHere(version);
	}

	/**
	 * false: until the next reset or a call with true, the chat service closes every connection
	 * without a reply (held reads too), as an unreachable server would.
	 */
	@SuppressWarnings("unchecked")
	public static void chatReachable(boolean reachable) {
		Object serving = System.getProperties().get(REACHABLE);
		if (serving instanceof Consumer)
			((Consumer<Boolean>) serving).accept(reachable);
		else
			ChatService.reachable(reachable);
	}

	/**
	 * Until the next reset, the next request for that SOAP method, chat call (the path's last
	 * part) or Weibo route (host and path) gets this status and text instead of the state's answer;
	 * for a SOAP method, 200 answers the text as the result and another status a fault. For the
	 * tests of the app's error paths.
	 */
	public static void answerNext(String name, int status, String text) {
		nexts().put(name, new Object[] { status, text });
	}

	/** The answer set for this name, taken once; null when none is set. */
	static Object[] takeNext(String name) {
		return nexts().remove(name);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object[]> nexts() {
		return (Map<String, Object[]>) System.getProperties().computeIfAbsent(NEXT,
				k -> new ConcurrentHashMap<String, Object[]>());
	}

	private static synchronized void resetHere() {
		nexts().clear();
		store = Store.load();
		ChatService.reset();
	}

	private static synchronized void offerHere(String version) {
		if (store == null)
			store = Store.load();
		synchronized (store) {
			store.version = version;
		}
	}

	static final class SoapHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				InputStream in = ex.getRequestBody();
				byte[] request = in.readAllBytes();
				if (ex.getRequestMethod().equals("GET")) {
					byte[] file = store.file(ex.getRequestURI().getPath());
					if (file == null) {
						ex.sendResponseHeaders(404, -1);
						return;
					}
					send(ex, 200, ex.getRequestURI().getPath().endsWith(".jpg") ? "image/jpeg"
							: "application/vnd.android.package-archive", file);
					return;
				}
				// The method is taken only from the body's first element, and the SOAPAction
				// header is never read, whereas an .asmx service routes a SOAP call by that header
				// by default.
				Call call = parse(request);
				Object[] next = takeNext(call.method);
				String result;
				Store s = store;
				synchronized (s) {
					result = next != null ? (String) next[1] : Calls.answer(s, call);
				}
				String reply;
				int status = next != null ? (Integer) next[0] : 200;
				if (result == null || status != 200) {
					status = status == 200 ? 500 : status;
					reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
							+ (next != null ? "Failed " : "Unknown method ") + Store.esc(call.method)
							+ "</faultstring></soap:Fault>";
				} else {
					String ns = Store.esc(call.namespace);
					reply = "<" + call.method + "Response xmlns=\"" + ns + "\">"
							+ (result.isEmpty() ? "<" + call.method + "Result/>"
									: "<" + call.method + "Result>" + Store.esc(result) + "</" + call.method + "Result>")
							+ "</" + call.method + "Response>";
				}
				send(ex, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
						+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
						+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + reply
						+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		}
	}

	/**
	 * The feedback SDK's form: a POST keeps its text (UTF-8) unless it is empty and answers whether
	 * it was stored; a GET answers the stored texts, one a line.
	 */
	static final class FeedbackHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				String reply;
				Store s = store;
				synchronized (s) {
					if (ex.getRequestMethod().equals("GET"))
						reply = String.join("\n", s.feedback);
					else if (text.isEmpty())
						reply = "反馈内容为空";
					else {
						s.feedback.add(text);
						reply = "反馈已提交,谢谢！";
					}
				}
				send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}
	}

	/** Answers the exchange with that status, content type and body (none when it is empty). */
	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	/**
	 * The body's method element (local name, namespace, children by lower-cased local name; a nil
	 * child reads as "") and the header's SecurityContexts.
	 */
	static Call parse(byte[] request) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request));
		Call call = new Call();
		for (Node part = doc.getDocumentElement().getFirstChild(); part != null; part = part.getNextSibling()) {
			if (!(part instanceof Element))
				continue;
			if (part.getLocalName().equals("Body")) {
				for (Node m = part.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element) {
						call.method = m.getLocalName();
						call.namespace = m.getNamespaceURI() == null ? "" : m.getNamespaceURI();
						for (Node p = m.getFirstChild(); p != null; p = p.getNextSibling())
							if (p instanceof Element)
								call.p.put(p.getLocalName().toLowerCase(), p.getTextContent());
						break;
					}
				}
			} else if (part.getLocalName().equals("Header")) {
				for (Node h = part.getFirstChild(); h != null; h = h.getNextSibling()) {
					if (!(h instanceof Element) || !h.getLocalName().equals("SecurityContexts"))
						continue;
					for (Node v = h.getFirstChild(); v != null; v = v.getNextSibling()) {
						if (!(v instanceof Element))
							continue;
						String name = v.getLocalName();
						if (name.equals("UserName"))
							call.user = v.getTextContent();
						else if (name.equals("PassWord"))
							call.pass = v.getTextContent();
						else if (name.equals("Enckey"))
							call.key = v.getTextContent();
					}
				}
			}
		}
		return call;
	}

	/** One SOAP call: method, its properties and the header's credentials. */
	static final class Call {
		String method = "", namespace = "", user = "", pass = "", key = "";
		final HashMap<String, String> p = new HashMap<String, String>();

		/** The property by name, any case; "" when absent. */
		String get(String name) {
			String v = p.get(name.toLowerCase());
			return v == null ? "" : v.trim();
		}

		int num(String name, int fallback) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}
}
