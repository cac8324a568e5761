// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: one marked point of an ItemizedOverlay.
package com.amap.mapapi.core;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
