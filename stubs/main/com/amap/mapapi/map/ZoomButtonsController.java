// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: the stand-in map shows no zoom buttons, so the listener is never called.
package com.amap.mapapi.map;

public class ZoomButtonsController {
	public interface OnZoomListener {
		void onVisibilityChanged(boolean visible);

		void onZoom(boolean zoomIn);
	}

	public void setOnZoomListener(OnZoomListener listener) {
	}
}
