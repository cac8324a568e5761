/*
 * Marker overlay whose items live in GeoList: addOverlay appends an item and calls populate so the
 * base ItemizedOverlay rereads size and createItem, and a tap on an item focuses it and forwards
 * it to an optional listener. The marker is anchored bottom-centre on each point.
 */
package com.selvotro.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class JobOverlayItem extends ItemizedOverlay<NJOverlayItem> {
	private List<NJOverlayItem> GeoList = new ArrayList<NJOverlayItem>();
	private Drawable marker;
	private Context mContext;
	OverlayItemListener itemListener;
	public JobOverlayItem(Drawable marker, Context context) {
		super(boundCenterBottom(marker));
		this.marker = marker;
		this.mContext = context;
	}
	
	public void setItemClick(OverlayItemListener listener){
		this.itemListener=listener;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

	@Override
	protected NJOverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	/**
	 * Returns true so the tap is consumed here; the listener is optional and skipped while unset.
	 */
	@Override
	protected boolean onTap(int index) {
		setFocus(GeoList.get(index));
		if(itemListener!=null)
			itemListener.overlayItemClick(GeoList.get(index));
		return true;
	}

	public void initShowpopProperty() {
		// Clears the popup flag on every item, e.g. before a single item is marked to show its
		// popup.
		for (NJOverlayItem item : GeoList)
			item.setShowPopview(false);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}

	public void addOverlay(NJOverlayItem item) {
		GeoList.add(item);
		// populate must follow each change to GeoList, or the base class keeps drawing the old
		// item count.
		populate();
	}
	public interface  OverlayItemListener{
	public void overlayItemClick(NJOverlayItem item);
	}

}
