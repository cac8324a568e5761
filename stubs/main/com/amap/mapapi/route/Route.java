// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: no routing service; a route is the straight way between the two points.
package com.amap.mapapi.route;

import android.content.Context;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {
	private final GeoPoint startPos;
	private final GeoPoint targetPos;

	private Route(GeoPoint startPos, GeoPoint targetPos) {
		this.startPos = startPos;
		this.targetPos = targetPos;
	}

	public static class FromAndTo {
		private final GeoPoint from;
		private final GeoPoint to;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** One route from fromAndTo's start to its end, whatever the mode (bus 0, driving 10). */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode)
			throws AMapException {
		if (fromAndTo.from == null || fromAndTo.to == null)
			throw new AMapException("Route needs a start and an end point");
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.from, fromAndTo.to));
		return routes;
	}

	public GeoPoint getStartPos() {
		return startPos;
	}

	public GeoPoint getTargetPos() {
		return targetPos;
	}

	public GeoPoint getLowerLeftPoint() {
		return new GeoPoint(Math.min(startPos.getLatitudeE6(), targetPos.getLatitudeE6()),
				Math.min(startPos.getLongitudeE6(), targetPos.getLongitudeE6()));
	}

	public GeoPoint getUpperRightPoint() {
		return new GeoPoint(Math.max(startPos.getLatitudeE6(), targetPos.getLatitudeE6()),
				Math.max(startPos.getLongitudeE6(), targetPos.getLongitudeE6()));
	}
}
