// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: the centre and zoom level of a MapView.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

import java.util.List;

public class MapController {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;

	private final MapView mapView;
	int centerLatitudeE6;
	int centerLongitudeE6;
	int zoom = 10;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		centerLatitudeE6 = point.getLatitudeE6();
		centerLongitudeE6 = point.getLongitudeE6();
		mapView.refresh();
	}

	/** Moves at once; the stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.refresh();
	}

	/** Centres on the points' bounding box and takes the closest zoom that shows all of them. */
	public void setFitView(List<GeoPoint> points) {
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLng = Math.min(minLng, p.getLongitudeE6());
			maxLng = Math.max(maxLng, p.getLongitudeE6());
		}
		if (points.isEmpty())
			return;
		if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
			int level = MAX_ZOOM;
			while (level > MIN_ZOOM
					&& ((maxLng - minLng) / 1E6 * MapView.pixelsPerDegree(level) > mapView.getWidth()
					|| (maxLat - minLat) / 1E6 * MapView.pixelsPerDegree(level) > mapView.getHeight()))
				level--;
			zoom = level;
		}
		setCenter(new GeoPoint((int) (((long) minLat + maxLat) / 2), (int) (((long) minLng + maxLng) / 2)));
	}
}
