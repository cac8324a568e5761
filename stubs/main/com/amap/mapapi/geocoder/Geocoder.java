// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: hands on to android.location.Geocoder.
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.mapapi.core.AMapException;

import java.io.IOException;
import java.util.List;

/**
 * Asks the platform's android.location.Geocoder, whereas the SDK's class queries its provider's
 * own geocoding service.
 */
public class Geocoder {
	private final android.location.Geocoder geocoder;

	public Geocoder(Context context) {
		geocoder = new android.location.Geocoder(context);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws AMapException {
		try {
			return geocoder.getFromLocation(latitude, longitude, maxResults);
		} catch (IOException e) {
			throw new AMapException(e.getMessage());
		}
	}

	public List<Address> getFromLocationName(String locationName, int maxResults)
			throws AMapException {
		try {
			return geocoder.getFromLocationName(locationName, maxResults);
		} catch (IOException e) {
			throw new AMapException(e.getMessage());
		}
	}
}
