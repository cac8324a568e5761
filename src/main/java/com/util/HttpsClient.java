/*
 * Two factory methods build independent clients. getNewHttpsClient registers plain sockets for
 * http and TlsSocketFactory for https on a single-connection manager. getHttpClientBySetTimeOut
 * uses the library's default schemes with both timeouts set. TlsSocketFactory creates a plain
 * socket, connects it with the request's timeouts, then wraps it in TLS whose handshake checks the
 * host name.
 */
package com.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient factory. https goes through the JVM's default SSL socket factory (not HttpClient's
 * org.apache.http.conn.ssl.SSLSocketFactory, which the Android host replaces with its own older
 * class), so a server certificate must be trusted by the default trust store
 * (javax.net.ssl.trustStore on a JVM) and carry the host name the request uses.
 */
public class HttpsClient {

	/**
	 * A client for the https Weibo calls.
	 */
	public HttpClient getNewHttpsClient() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new TlsSocketFactory()));
		// No timeouts are set on this client, so connectSocket reads 0 for both, which sockets
		// treat as no limit. BasicClientConnectionManager holds a single connection, so requests
		// on one client must run one at a time, each response consumed before the next.
		return new DefaultHttpClient(new BasicClientConnectionManager(registry));
	}

	/** TLS over the default SSL socket factory, checking the certificate's host name. */
	static class TlsSocketFactory implements SchemeLayeredSocketFactory {
		public Socket createSocket(HttpParams params) {
			// Returned unconnected; connectSocket connects it later.
			return new Socket();
		}

		public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
				HttpParams params) throws IOException {
			Socket plain = socket != null ? socket : new Socket();
			// Binds a local address only when one is requested.
			if (local != null)
				plain.bind(local);
			plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			// Passes the host name, not the address, so the TLS layer can send it in the handshake
			// and check it against the certificate.
			return createLayeredSocket(plain, remote.getHostName(), remote.getPort(), params);
		}

		public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params)
				throws IOException {
			SSLSocket tls = (SSLSocket) ((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory
					.getDefault()).createSocket(socket, host, port, true);
			SSLParameters checks = tls.getSSLParameters();
			// With this set, a certificate that does not match host fails the handshake instead of
			// connecting.
			checks.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(checks);
			// Handshaking here makes a certificate or name failure throw IOException during
			// connect rather than at the first read.
			tls.startHandshake();
			return tls;
		}

		public boolean isSecure(Socket socket) {
			// Every socket from this factory carries TLS.
			return true;
		}
	}

	/**
	 * A client whose connect and read timeouts are both timeOut milliseconds.
	 */
	public HttpClient getHttpClientBySetTimeOut(int timeOut) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		// Uses the default scheme registry, so https on this client goes through HttpClient's own
		// SSL factory, not TlsSocketFactory.
		return new DefaultHttpClient(params);
	}
}
