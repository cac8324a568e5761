/*
 * Collects HTTP GET helpers, a bitmap download and connectivity checks. Each request builds its
 * own client or connection and reads the whole body before returning. The network checks read
 * ConnectivityManager, and isNetworkAvailable can also show a modal dialog when no network is
 * available.
 */
package com.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	static int clientNumber = 0;

	/**
	 * android HttpGet请求访问 要指定methog=get，如：url是以GET方式，不仅仅只是get请求
	 * 
	 * @throws Exception
	 */
	public InputStream getUrlDate(String httpUrl) throws Exception {
		// Uses 10-second connect and read timeouts, and buffers the full body in memory before
		// wrapping it in a stream. A non-200 status returns null, while network errors propagate
		// to the caller.
		InputStream is = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet method = new HttpGet(httpUrl);
		HttpParams params = method.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpResponse resp = httpClient.execute(method);
		
		if (resp.getStatusLine().getStatusCode() == 200) {
			byte[] databyte = EntityUtils.toByteArray(resp.getEntity());
			is = new ByteArrayInputStream(databyte);
		}
		return is;
	}

	/**
	 * get Request
	 * 
	 * @param httpUrl
	 * @return
	 */
	public static String StreamtoString(String httpUrl) {
		String resoponseText = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet method = new HttpGet(httpUrl);

		try {
			// Returns the body whatever the status code, and null only when execute or reading
			// fails. When the reply names no charset, EntityUtils.toString falls back to
			// ISO-8859-1.
			HttpResponse resp = httpClient.execute(method);
			resoponseText = EntityUtils.toString(resp.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resoponseText;
	}

	/**
	 * 网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		// True only when an active network exists and is connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkCurrentNetWorkIsWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks at the Wi-Fi network alone, whether or not it is the active one.
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		}

		return false;
	}

	/**
	 * 返回Http请求的bitmap
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap RequestDownLoadBitMap(String path) {
		Bitmap bitmap = null;

		// A null or empty path returns null without connecting. Non-200 replies, IOException and
		// undecodable data also give null.
		if (path == null || path.equals(""))
			return bitmap;

		HttpURLConnection conn = null;
		try {
			URL myFileUrl = new URL(path);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			// The connection is disconnected on both the success path and the IOException path.
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context, Boolean isShowDialog) {
		boolean isAvailable = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// Tests isAvailable rather than isConnected, so this can be true while checkNet is
			// false.
			if (networkinfo != null && networkinfo.isAvailable())
				isAvailable = true;
		}

		// isShowDialog is unboxed here, so passing null throws NullPointerException.
		if (isShowDialog && !isAvailable)
			ShowConnectionError(context);
		return isAvailable;
	}

	/**
	 * 网络是否可用提示框
	 * 
	 * @param context
	 */
	public static void ShowConnectionError(Context context) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("没有网络连接").setMessage("应用程序没有网络连接导致模块不能使用").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).create();
		dialog.show();
	}
}
