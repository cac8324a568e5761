/*
 * Turns coordinates into place data through the Baidu geocoder web service and opens map views.
 * requestGetLocation sends one GET, reads the city from the JSON reply, looks it up through
 * DatabaseHelper and posts the result to a Handler, or posts the failure code instead.
 * asynRequestGetLocation runs that same call on a new thread. showMpasIntent tries a geo: URI
 * first and falls back to a Baidu web page. processLocationOffset converts coordinates through a
 * second endpoint and then calls getAddress.
 */
package com.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class GPSLocation {
	/**
	 * Appended as the key parameter to both geocoder request URLs built in this class.
	 */
	public static final String biaduApiKey = "YOUR_BAIDU_API_KEY";
	/**
	 * Static, so all instances share it; each getDeviceLocation call replaces it with the system
	 * location service.
	 */
	private static android.location.LocationManager locationManager;

	/**
	 * 请求获取地理位置
	 */
	public static void requestGetLocation(final Handler hanlder, DatabaseHelper databaseHelper, Location location, int success, int failure) {
		// Blocking network call. Each path ends by sending one message: success with the looked-up
		// city object, or the failure code with obj left null. A null location sends failure
		// without any request.
		if (location != null) {
			HttpGet httpGet = new HttpGet("http://api.map.baidu.com/geocoder?output=json&location=" + location.getLatitude() + "," + location.getLongitude() + "&key=" + biaduApiKey);
			httpGet.setHeader("charset", "UTF-8");
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			try {
				response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {

					String responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

					JSONObject jsonObject = new JSONObject(responseText);
					// A missing status, result or addressComponent key makes the JSON getters
					// throw, and the catch below turns that into the failure message.
					if (jsonObject.getString("status").equals("OK")) {
						JSONObject resultJson = (JSONObject) jsonObject.get("result");
						jsonObject = resultJson.getJSONObject("addressComponent");
						String cityName = jsonObject.getString("city");
						String addresss = jsonObject.getString("district");
						String business = resultJson.getString("business");

						if ((business != null) && !business.equals("")) {
							// From a comma list the second entry is kept: "A,B,C" gives "B". "A,"
							// splits to just ["A"] because split drops trailing empties, so "A" is
							// kept. The chosen part is appended to the district, or the street is
							// appended when business is empty.
							if (business.indexOf(",") >= 0) {
								String[] businesList = business.split(",");
								if (businesList.length >= 2)
									business = businesList[1];
								else
									business = businesList[0];
							}
							addresss += business;
						} else
							addresss += jsonObject.getString("street");
						Message msg = new Message();
						// Only the city name reaches the handler; msg.obj holds whatever the
						// DatabaseHelper lookup returns for it.
						msg.obj = databaseHelper.findCityObjectByCityNameOrId(cityName, false);
						msg.what = success;
						hanlder.sendMessage(msg);
					} else
						fialureMessage(hanlder, failure);
				} else
					fialureMessage(hanlder, failure);
			} catch (Exception e) {
				fialureMessage(hanlder, failure);
				e.printStackTrace();
			}
		} else
			fialureMessage(hanlder, failure);
	}

	private static void fialureMessage(final Handler hanlder, int failure) {
		Message msg = new Message();
		msg.what = failure;
		hanlder.sendMessage(msg);
	}

	/**
	 * 异步位置请求
	 */
	public static void asynRequestGetLocation(final Handler hanlder, final DatabaseHelper databaseHelper, final Location location, final int success, final int failure) {
		// A fresh thread per call keeps the blocking request off the caller's thread. The message
		// still arrives on the thread that owns the handler's Looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GPSLocation.requestGetLocation(hanlder, databaseHelper, location, success, failure);
			}
		}).start();
	}

	/**
	 * 显示地图
	 */
	public static void showMpasIntent(Context context, String companyName, String companyAddress, String point) {
		// With a point, its two comma parts are swapped for the geo URI: "116.4,39.9" becomes
		// "39.9,116.4". A point without a comma throws at pointXY[1], lands in the last catch, and
		// nothing opens.
		Intent intent = new Intent("android.intent.action.VIEW");
		try {
			String Url;
			if (point != null) {
				String[] pointXY = point.split(",");
				point = pointXY[1] + "," + pointXY[0];
				Url = "geo:" + point + "?q=" + point + "(" + companyName + ")";
			} else {
				Url = "geo:0,0?q=" + companyName;
			}
			intent.setData(Uri.parse(Url));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Runs when no app handles the geo: URI. By then point has already been swapped, and
			// this split keeps that order, so the marker also gets "39.9,116.4". An exception
			// thrown inside this block is not caught by the catch below and reaches the caller.
			String Url = null;
			if (point != null) {
				String[] pointXY = point.split(",");
				point = pointXY[0] + "," + pointXY[1];
				Url = "http://api.map.baidu.com/marker?location=" + URLEncoder.encode(point) + "&&title=" + companyName + "&&content=" + companyAddress + "&output=html";
			} else
				Url = "http://api.map.baidu.com/geocoder?address=" + URLEncoder.encode(companyAddress) + "&referer=" + companyName + "&output=html";
			intent.setData(Uri.parse(Url));
			context.startActivity(intent);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * 获取设备位置信息
	 */
	public Location getDeviceLocation(Context mcontext) {
		// Walks providers in getAllProviders order and returns the first non-null last known fix,
		// or null when none has one. No new fix is requested.
		locationManager = (android.location.LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
		List<String> lists = locationManager.getAllProviders();
		Location lc = null;

		for (String provider : lists) {
			if (lc != null) {
				break;
			}
			lc = locationManager.getLastKnownLocation(provider);
		}

		return lc;
	}

	/**
	 * 获取地理位置
	 */
	public void getAddress(String lat, String lon) {
		// Uses the same request and parsing as requestGetLocation, with lat and lon inserted as
		// the given strings; any failure is only printed.
		HttpGet httpGet = new HttpGet("http://api.map.baidu.com/geocoder?output=json&location=" + lat + "," + lon + "&key=" + biaduApiKey);
		httpGet.setHeader("charset", "UTF-8");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

				JSONObject jsonObject = new JSONObject(responseText);
				if (jsonObject.getString("status").equals("OK")) {
					JSONObject resultJson = (JSONObject) jsonObject.get("result");
					jsonObject = resultJson.getJSONObject("addressComponent");
					String address = jsonObject.getString("district");
					String business = resultJson.getString("business");

					if ((business != null) && !business.equals("")) {
						if (business.indexOf(",") >= 0) {
							String[] businesList = business.split(",");
							if (businesList.length >= 2)
								business = businesList[1];
							else
								business = businesList[0];
						}
						address += business;
					} else
						address += jsonObject.getString("street");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 地理位置偏移
	 */
	public void processLocationOffset(double x, double y) {
		HttpGet httpGet = new HttpGet("http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=" + x + "&y=" + y);
		httpGet.setHeader("charset", "UTF-8");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

				JSONObject jsonObject = new JSONObject(responseText);
				// The reply's x and y are Base64 text. Once decoded, y is passed as the latitude
				// and x as the longitude, so this method blocks for two requests in a row.
				String longitude = jsonObject.getString("x");
				String latitude = jsonObject.getString("y");

				String decodedLongitude = new String(Base64.decode(longitude));
				String decodedLatitude = new String(Base64.decode(latitude));

				getAddress(decodedLatitude, decodedLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取定位条件
	 */
	private static Criteria getCriteria() {
		// Asks for fine accuracy at low power, with no cost and no speed, bearing or altitude.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}
}
