/*
 * Switches between a map of job results and an area tag cloud inside one frame panel with a
 * two-part 3D flip, and marks the user's position when a location fix arrives. Both views are
 * added to viewPanel in onCreate, the map last so it starts on top, and currentView tracks which
 * one is showing; each button flips only toward the view not already shown. LocationManager calls
 * complete with a fix, which drops a red marker there and pans the result map to it.
 */
package com.selvotro.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.amap.mapapi.map.MapActivity;
import com.entity.LBSInfo;
import com.selvotro.R;
import com.util.LocationManager;
import com.util.Rotate3dAnimation;
import com.util.SkinUpdateUtil;

public class MapJobActivity extends MapActivity implements LocationManager.LBSListenerComplete {
	private MapJobResultView mapJobResultView;
	FrameLayout viewPanel;
	View tagsView;
	View mapResultView, currentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_job_result_layout);
		findViewById(R.id.activityTitlePanel).getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		LocationManager locationManager = new LocationManager(this);
		locationManager.setAddressListenerComplete(this);
		locationManager.enableMyLocation();
		viewPanel = (FrameLayout) findViewById(R.id.mapPanel);
		AreaCloudTagsView areaTags = new AreaCloudTagsView(this);
		tagsView = areaTags.createView();
		viewPanel.addView(tagsView);
		mapJobResultView = new MapJobResultView(this);
		mapResultView = mapJobResultView.createView();
		mapResultView.setEnabled(false);
		viewPanel.addView(mapResultView);
		currentView = mapResultView;
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentView != mapResultView)
					startAnimation(false, tagsView, mapResultView);
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentView != tagsView)
					startAnimation(true, mapResultView, tagsView);
			}
		});
	}

	/**
	 * The outgoing view turns from 0 to 90 degrees while the incoming one turns from the opposite
	 * 90 back to 0, both pivoting on the panel centre; isFristAnim picks the direction, e.g. for a
	 * 480 by 800 panel the pivot is 240, 400 and true turns the old view to -90.
	 */
	private void startAnimation(boolean isFristAnim,
			final View fromView, final View toView) {
		float oneFY, oneTY, twoFY, twoTY;
		if (isFristAnim) {
			oneFY = 0;
			oneTY = -90;
			twoFY = 90;
			twoTY = 0;
		} else {
			oneFY = 0;
			oneTY = 90;
			twoFY = -90;
			twoTY = 0;
		}
		Rotate3dAnimation fromViewAnim = new Rotate3dAnimation(oneFY, oneTY,
				viewPanel.getWidth() / 2, viewPanel.getHeight() / 2);
		fromViewAnim.setDuration(500);
		fromViewAnim.setFillAfter(true);
		fromViewAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The incoming view is raised only when the outgoing half ends, so it is drawn on
				// top once the old view has turned edge-on.
				toView.bringToFront();
			}
		});
		fromView.setAnimation(fromViewAnim);
		Rotate3dAnimation toViewAnim = new Rotate3dAnimation(twoFY, twoTY,
				viewPanel.getWidth() / 2, viewPanel.getHeight() / 2);
		toViewAnim.setDuration(500);
		toViewAnim.setFillAfter(true);
		toView.startAnimation(toViewAnim);
		// currentView changes at once, so pressing the same button again during the flip does
		// nothing.
		currentView = toView;
	}

	@Override
	public void complete(LBSInfo lbs) {
		// Logs the fix in integer microdegrees.
		Log.i("i", lbs.getPoint().getLatitudeE6() + ","
				+ lbs.getPoint().getLongitudeE6());
		Drawable marker = getResources().getDrawable(
				R.drawable.da_marker_red); // 得到需要标在地图上的资源
		JobOverlayItem jobItem = new JobOverlayItem(marker, this);
		jobItem.addOverlay(new NJOverlayItem(lbs.getPoint(), "", ""));
		mapJobResultView.getMapView().getOverlays().add(jobItem);
		mapJobResultView.getMapController().animateTo(lbs.getPoint());
	}
}
