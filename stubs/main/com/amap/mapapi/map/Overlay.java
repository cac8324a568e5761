// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: a layer a MapView draws over its ground.
package com.amap.mapapi.map;

import android.graphics.Canvas;

import com.amap.mapapi.core.GeoPoint;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called for a tap on the map; true consumes it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
