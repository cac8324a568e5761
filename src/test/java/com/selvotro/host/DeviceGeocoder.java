/*
 * Stands in for Geocoder under Robolectric. Both lookups read one static address list, which
 * Host.address fills and Host.device clears, so every Geocoder instance sees the same entries. A
 * position lookup returns the single nearest entry, and a name lookup returns the entries whose
 * joined address lines match the name.
 */
package com.selvotro.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Host: the device's geocoder. Every Geocoder answers from one address book that the host fills:
 * the nearest address for a position, and the addresses whose lines hold a looked-up name.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	/**
	 * Static and shared by all instances, so entries outlive a test until Host.device clears the
	 * list.
	 */
	static final List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// The result holds at most one address: the closest by plain distance in degrees. On a tie
		// the earlier entry is kept, because the comparison is strict. An empty list or a
		// maxResults of 0 gives an empty result.
		List<Address> found = new ArrayList<Address>();
		Address nearest = null;
		for (Address a : addresses)
			if (nearest == null || distance(a, latitude, longitude) < distance(nearest, latitude, longitude))
				nearest = a;
		if (nearest != null && maxResults > 0)
			found.add(nearest);
		return found;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address a : addresses) {
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
				lines.append(a.getAddressLine(i));
			if (found.size() < maxResults && name != null && name.length() > 0
					&& (lines.toString().contains(name) || name.contains(a.getAddressLine(2))))
				found.add(a);
		}
		return found;
	}

	private static double distance(Address a, double latitude, double longitude) {
		return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
	}
}
