/*
 * Extends the map OverlayItem with one flag for whether the item's popup is shown;
 * MapJobResultView reads and sets that flag.
 */
package com.selvotro.map;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

public class NJOverlayItem extends OverlayItem {
	private boolean isShowPopview;
	
	public NJOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public boolean isShowPopview() {
		return isShowPopview;
	}

	public void setShowPopview(boolean isShowPopview) {
		this.isShowPopview = isShowPopview;
	}


}
