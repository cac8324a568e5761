/*
 * Holds a location result: an Android Address, a map GeoPoint and a display text, set through the
 * three-argument constructor or the setters. The public latitude and longitude fields are separate
 * values that nothing here ties to the GeoPoint.
 */
package com.entity;

import android.location.Address;

import com.amap.mapapi.core.GeoPoint;

public class LBSInfo {

	private Address addres;

	private GeoPoint point;

	/**
	 * Neither constructor sets this or geoLong, so both read 0.0 until a caller assigns them.
	 */
	public double geoLat;

	public double geoLong;

	private String addressText;

	/**
	 * Leaves the object fields null and the coordinates at 0.0.
	 */
	public LBSInfo() {

	}

	public LBSInfo(Address addres, GeoPoint point, String addressText) {
		this.addres = addres;
		this.point = point;
		this.addressText = addressText;
	}

	public Address getAddres() {
		return addres;
	}

	public void setAddres(Address addres) {
		this.addres = addres;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	public String getAddressText() {
		return addressText;
	}

	public void setAddressText(String addressText) {
		this.addressText = addressText;
	}

}
