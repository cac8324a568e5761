// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: a plain light ground with the overlays and pinned child views drawn on it (no map tiles).
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Projection: linear in longitude and latitude around the controller's centre, 256 * 2^zoom
 * pixels for 360 degrees. A drag pans the map; a tap goes to the overlays, topmost first, until
 * one consumes it. Children with MapView.LayoutParams are pinned to their GeoPoint, others sit at
 * the top left.
 */
public class MapView extends ViewGroup {
	private static final int GROUND_COLOR = 0xFFF2EFE9;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final ZoomButtonsController zoomButtonsController = new ZoomButtonsController();
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		if (getBackground() == null)
			setBackgroundColor(GROUND_COLOR);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** The stand-in draws no zoom buttons either way. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public ZoomButtonsController getZoomButtonsController() {
		return zoomButtonsController;
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}

	Point toPixels(GeoPoint point) {
		double ppd = pixelsPerDegree(controller.zoom);
		int x = getWidth() / 2
				+ (int) Math.round((point.getLongitudeE6() - controller.centerLongitudeE6) / 1E6 * ppd);
		int y = getHeight() / 2
				- (int) Math.round((point.getLatitudeE6() - controller.centerLatitudeE6) / 1E6 * ppd);
		return new Point(x, y);
	}

	GeoPoint fromPixels(float x, float y) {
		double ppd = pixelsPerDegree(controller.zoom);
		int lat = controller.centerLatitudeE6 - (int) Math.round((y - getHeight() / 2) / ppd * 1E6);
		int lng = controller.centerLongitudeE6 + (int) Math.round((x - getWidth() / 2) / ppd * 1E6);
		return new GeoPoint(lat, lng);
	}

	/** The centre or zoom changed: pinned children move and the overlays are drawn again. */
	void refresh() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params instanceof LayoutParams && ((LayoutParams) params).point != null) {
				LayoutParams lp = (LayoutParams) params;
				Point p = toPixels(lp.point);
				x = p.x + lp.x;
				y = p.y + lp.y;
				int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				if (horizontal == Gravity.CENTER_HORIZONTAL)
					x -= width / 2;
				else if (horizontal == Gravity.RIGHT)
					x -= width;
				int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (vertical == Gravity.CENTER_VERTICAL)
					y -= height / 2;
				else if (vertical == Gravity.BOTTOM)
					y -= height;
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(event.getX() - downX) > touchSlop
					|| Math.abs(event.getY() - downY) > touchSlop))
				dragging = true;
			if (dragging) {
				double ppd = pixelsPerDegree(controller.zoom);
				controller.centerLongitudeE6 -= (int) Math.round((event.getX() - lastX) / ppd * 1E6);
				controller.centerLatitudeE6 += (int) Math.round((event.getY() - lastY) / ppd * 1E6);
				lastX = event.getX();
				lastY = event.getY();
				refresh();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint point = fromPixels(event.getX(), event.getY());
				List<Overlay> topFirst = new ArrayList<Overlay>(overlays);
				for (int i = topFirst.size() - 1; i >= 0; i--)
					if (topFirst.get(i).onTap(point, this))
						break;
			}
			break;
		}
		return true;
	}

	/** Places a child view at a GeoPoint, moved by (x, y) pixels and aligned by Gravity flags. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
