// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: draws a Route as a line on the MapView.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.mapapi.route.Route;

/**
 * Ignores the context and draws one straight start-to-target line, while the SDK's overlay follows
 * the route's segments.
 */
public class RouteOverlay extends Overlay {
	private final Route route;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Context context, Route route) {
		this.route = route;
		paint.setColor(0xCC1F83FB);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Point start = mapView.toPixels(route.getStartPos());
		Point end = mapView.toPixels(route.getTargetPos());
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
	}
}
