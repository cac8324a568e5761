/*
 * Requests coarse location updates from the AMap proxy, reverse-geocodes fixes on background
 * threads and hands the first result to an LBSListenerComplete. enableMyLocation registers this
 * object for updates. Each fix posts code 17 to the inner handler and, while isGetLocation is
 * false, starts a geocoder thread that posts 34 with an LBSInfo or 819 with an error text. The
 * handler runs on the thread that built this object; it stops updates on the first 34 and calls
 * the listener.
 */
package com.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.location.LocationManagerProxy;
import com.entity.LBSInfo;

import java.util.List;

public class LocationManager implements LocationListener {
	/**
	 * 解析完成实现方法
	 */
	public static interface LBSListenerComplete {
		public void complete(LBSInfo info);
	}

	private LocationManagerProxy locationManager = null;
	boolean isGetLocation = false;
	private Context mcontext;
	LBSListenerComplete lbs;

	/**
	 * 构造器
	 * 
	 * @param _context
	 */
	public LocationManager(Context _context) {
		mcontext = _context;
		locationManager = LocationManagerProxy.getInstance(mcontext);
	}

	/**
	 * 请求位置信息
	 */
	public boolean enableMyLocation() {
		// The result is true in every case, including when the request throws.
		boolean result = true;
		try {
			Criteria cri = new Criteria();
			cri.setAccuracy(Criteria.ACCURACY_COARSE);
			cri.setAltitudeRequired(false);
			cri.setBearingRequired(false);
			cri.setCostAllowed(false);
			String bestProvider = locationManager.getBestProvider(cri, false);
			// Updates arrive at most every 1000 ms, with no minimum distance.
			locationManager.requestLocationUpdates(bestProvider, 1000, 0, this);
		} catch (Exception e) {
		}
		return result;
	}

	public void disableMyLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			Message msg = new Message();
			if (handler != null) {
				msg.what = 17;
				handler.sendMessage(msg);
			}
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			if (!isGetLocation) {
				// isGetLocation only turns true when the handler processes 34, so every fix
				// arriving before that starts another geocoder thread.
				locationGeocoder(geoLat, geoLng, handler);
			}
		}
	}

	/**
	 * 解析经纬度,返回地址
	 * 
	 * @param geoLat
	 *            纬度
	 * @param geoLng
	 *            经度
	 */
	public void locationGeocoder(final double geoLat, final double geoLng, final Handler _handler) {
		final Geocoder coder = new Geocoder(mcontext);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<Address> address = coder.getFromLocation(geoLat, geoLng, 3);
					if (address != null && address.size() > 0) {

						Address addres = address.get(0);
						GeoPoint point = null;
						String addressName = addres.getAddressLine(1)
								+ addres.getAddressLine(2);
						Message msg = new Message();
						msg.obj = addressName;
						// Degrees are scaled to integer microdegrees and truncated: 30.5 becomes
						// 30500000.
						point = new GeoPoint((int) (addres.getLatitude() * 1E6),
								(int) (addres.getLongitude() * 1E6));

						if (_handler != null) {
							LBSInfo lbs = new LBSInfo(addres, point,
									addressName);
							lbs.geoLat = addres.getLatitude();
							lbs.geoLong = addres.getLongitude();
							msg.what = 34;
							msg.obj = lbs;
							_handler.sendMessage(msg);
						}
					}

				} catch (AMapException e) {
					Message mesg = new Message();
					// The class's own handler ignores 819; only a caller-supplied handler acts on
					// it.
					mesg.what = 819;
					mesg.obj = e.getMessage();
					_handler.sendMessage(mesg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		t.start();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this object, so
	 * construction needs a Looper thread, and the listener runs on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 17)
			{
			} else if (msg.what == 34) {
				LBSInfo loc = (LBSInfo) msg.obj;
				// Without a listener the result is dropped and updates keep running. With one,
				// updates stop, the proxy is destroyed and nulled, and then complete runs on the
				// handler's thread, for the first result only.
				if (lbs != null && !isGetLocation) {
					isGetLocation = true;
					if (locationManager != null) {
						locationManager.removeUpdates(LocationManager.this);
						locationManager.destory();
					}
					locationManager = null;
					lbs.complete(loc);
				}
			}
		}

	};

	public void setAddressListenerComplete(LBSListenerComplete l) {
		lbs = l;
	}
}
