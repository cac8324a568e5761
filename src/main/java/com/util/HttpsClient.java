package com.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient factory. https goes through the default SSL socket factory, so a server certificate
 * must be trusted by the default trust store (javax.net.ssl.trustStore on a JVM) and carry the
 * host name the request uses.
 */
public class HttpsClient {

	/**
	 * A client for the https Weibo calls.
	 */
	public HttpClient getNewHttpsClient() {
		return new DefaultHttpClient();
	}

	/**
	 * A client whose connect and read timeouts are both timeOut milliseconds.
	 */
	public HttpClient getHttpClientBySetTimeOut(int timeOut) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		return new DefaultHttpClient(params);
	}
}
