package com.selvotro.map;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

public class NJOverlayItem extends OverlayItem {
	/**
	 * Marks whether this item's detail panel is open; starts false.
	 */
	private boolean isShowPopview;
	
	public NJOverlayItem(GeoPoint arg0, String arg1, String arg2) {
		super(arg0, arg1, arg2);
	}

	public boolean isShowPopview() {
		return isShowPopview;
	}

	public void setShowPopview(boolean isShowPopview) {
		this.isShowPopview = isShowPopview;
	}


}
