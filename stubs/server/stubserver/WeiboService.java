// The project's plain stand-in for the Sina and QQ Weibo APIs (https, reached through stubs/hosts and trusted through stubs/weibo-trust.p12), for tests and the start: sign-in pages, token exchange and posts that succeed.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes on the Host header and the path, answering in the shapes WeiBoUtil parses: Sina's token
 * as JSON, QQ's as a query string ending in nick; a Sina post as a status with its user, a QQ
 * post as errcode 0 with data. The authorize pages are a small page whose link is the app's
 * redirect with a code (QQ's with openid and openkey).
 */
public class WeiboService implements HttpHandler {
	static final String KEYSTORE = "weibo.p12";
	static final char[] PASSWORD = "changeit".toCharArray();
	private static final String REDIRECT = "http://nj.weibo.com/?code=";
	/** The posts received: route, a line break, then the body as text (a form decoded). */
	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	/** The server's key and certificate, from weibo.p12 on the class path or in stubs/. */
	public static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = WeiboService.class.getResourceAsStream("/" + KEYSTORE);
		if (in == null) {
			in = new FileInputStream("stubs/" + KEYSTORE);
		}
		try {
			ks.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			host = host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':'));
			String path = ex.getRequestURI().getPath();
			String route = host + path;
			Object[] next = ReplacementServer.takeNext(route);
			if (next != null) {
				ReplacementServer.send(ex, (Integer) next[0], "application/json; charset=UTF-8",
						((String) next[1]).getBytes(StandardCharsets.UTF_8));
				return;
			}
			long now = System.currentTimeMillis();
			String type = "application/json";
			String reply;
			if (route.contains("/api/t/add") || route.contains("/statuses/")) {
				String form = "application/x-www-form-urlencoded";
				posts.add(route + "\n" + (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith(form)
						? URLDecoder.decode(request, StandardCharsets.UTF_8) : request));
			}
			// This page links straight to the redirect with a fresh code, without the sign-in and
			// consent that the real Sina and QQ authorize pages ask for.
			if (route.equals("api.weibo.com/oauth2/authorize")) {
				type = "text/html";
				reply = page("新浪微博", REDIRECT + "sina" + now);
			} else if (route.equals("open.t.qq.com/cgi-bin/oauth2/authorize")) {
				type = "text/html";
				reply = page("腾讯微博", REDIRECT + "qq" + now + "&openid=openid" + now + "&openkey=openkey" + now);
			} else if (route.equals("api.weibo.com/oauth2/access_token")) {
				// The code, client id and secret in the request are never checked here, unlike the
				// real token endpoints, which reject a wrong or reused code.
				reply = "{\"access_token\":\"2.00sina" + now + "\",\"remind_in\":\"157679999\","
						+ "\"expires_in\":157679999,\"uid\":\"1860000001\"}";
			} else if (route.equals("open.t.qq.com/cgi-bin/oauth2/access_token")) {
				type = "text/plain";
				reply = "access_token=qq" + now + "&expires_in=8035200&refresh_token=refresh" + now
						+ "&openid=openid" + now + "&name=najijob&nick=示例用户";
			} else if (route.equals("api.weibo.com/2/statuses/update.json")
					|| route.equals("upload.api.weibo.com/2/statuses/upload.json")) {
				// Any access token, or none, gets a success here, unlike the Sina and QQ APIs,
				// which reject an invalid or missing token.
				reply = "{\"created_at\":\"" + new java.util.Date() + "\",\"id\":" + now + ",\"idstr\":\""
						+ now + "\",\"user\":{\"id\":1860000001,\"screen_name\":\"示例用户\"}}";
			} else if (route.equals("open.t.qq.com/api/t/add")
					|| route.equals("open.t.qq.com/api/t/add_pic")) {
				reply = "{\"data\":{\"id\":\"" + now + "\",\"time\":" + now / 1000
						+ "},\"errcode\":0,\"msg\":\"ok\",\"ret\":0}";
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ReplacementServer.send(ex, 200, type + "; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static String page(String title, String redirect) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><p>"
				+ title + "授权</p><a href=\"" + redirect.replace("&", "&amp;") + "\">授权</a></body></html>";
	}
}
