/*
 * Builds a map screen with job markers and a details popup. The constructor only inflates the
 * layout; createView must run next. It fills the address line, wires the map listeners, adds a
 * marker overlay with three fixed points, then centres and zooms the map. getMapView and
 * getMapController return null until createView has run. The overlay's click listener and the
 * map's move listener share popViewPanel and jobOverlay: a tap opens the popup for an item, and
 * moving the map hides it.
 */
package com.selvotro.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.ZoomButtonsController;
import com.selvotro.R;
import com.selvotro.customview.NJMapView;
import com.util.Tools;

/**
* 查看岗位地图总界面
*/

public class MapJobResultView {
	
	View mainView;
	NJMapView mapview;
	MapController mapController;
	Context mcontext;
	private View popViewPanel;
	private JobOverlayItem jobOverlay;
	
	public MapJobResultView(Context _context) {
		mcontext = _context;
		mainView = LayoutInflater.from(mcontext).inflate( R.layout.job_map_view, null);
	}
	public View createView(){	
		TextView currentAddressTextView=(TextView)mainView.findViewById(R.id.currentAddressTextView);
		if(Tools.currentCityAddress!=null)
			currentAddressTextView.setText(Tools.currentCityAddress.getAddressLine(1)+Tools.currentCityAddress.getAddressLine(2));
		else
			currentAddressTextView.setText("未知");
		
		mapview=(NJMapView) mainView.findViewById(R.id.main_mapView);
		mapview.setBuiltInZoomControls(false);//设置缩放按钮不可见
		mapview.setMoveListener(new NJMapView.MapViewMoveListener() {
			
			@Override
			public void onMoveed() {
				// Hides the popup and asks the overlay to reset its per-item popup state, so that
				// a later tap can open the popup again.
				popViewPanel.setVisibility(View.GONE);	
				jobOverlay.initShowpopProperty();
			}
		});
		mapview.getZoomButtonsController().setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			
			@Override
			public void onVisibilityChanged(boolean visible) {}
			
			@Override
			public void onZoom(boolean zoomIn) {}
		});
		mapController = mapview.getController();
		popViewPanel = mainView.findViewById(R.id.popview_jobdetails);
		Drawable marker=mcontext.getResources().getDrawable(R.drawable.marker_blue);;
		// Bounds are set to the drawable's intrinsic size because a drawable with empty bounds
		// draws nothing.
		marker.setBounds(0,0,marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		jobOverlay=new JobOverlayItem(marker,mcontext);
		
		GeoPoint p1 = new GeoPoint(30538111, 114343698);
		GeoPoint p2 = new GeoPoint(30533115, 114339623);
		GeoPoint p3= new GeoPoint(30540063, 114336263);
		jobOverlay.addOverlay(new NJOverlayItem(p1,"P1","point1"));
		jobOverlay.addOverlay(new NJOverlayItem(p2,"P2","point2"));
		jobOverlay.addOverlay(new NJOverlayItem(p3,"P3","point3"));
		jobOverlay.setItemClick(new JobOverlayItem.OverlayItemListener() {
			
			@Override
			public void overlayItemClick(NJOverlayItem item) {
				// Runs only when this item's popup flag is false, so another tap on the same item
				// does nothing until that flag is cleared.
				if(!item.isShowPopview())
				{
					jobOverlay.initShowpopProperty();
					int popHeight=mapview.getHeight()/2;
					popViewPanel.setVisibility(View.VISIBLE);								
					ViewGroup.LayoutParams lp = popViewPanel.getLayoutParams();
					// The popup height is half the map height minus the marker height. For
					// example, an 800 px map and a 40 px marker give 400 - 40 = 360 px.
					lp.height=popHeight-marker.getIntrinsicHeight();
					popViewPanel.setLayoutParams(lp); 
					popViewPanel.invalidate();
					popViewPanel.startAnimation(AnimationUtils.loadAnimation(mcontext, R.anim.map_pop_scale_in));
					mapController.animateTo(item.getPoint());
					item.setShowPopview(true);
				}
			}
		});
		
		mapview.getOverlays().add(jobOverlay);
		// Centres the map on the first added point, so at least one item must be added before this
		// call.
		mapController.setCenter(jobOverlay.getItem(0).getPoint());
		mapController.setZoom(14); // 设置地图zoom级别
		return mainView;
	}

	public NJMapView getMapView(){
		return mapview;
	}
	public MapController getMapController()
	{
		return mapController;
	}
}
