/*
 * Common base for the app's screens. It reports resume and pause to the GFAgent statistics SDK and
 * keeps each live instance in the static SkinUpdateUtil.skinActivitys list, so skinChange can
 * forward skin updates to the overridable onSkinChanged.
 */
package com.selvotro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.entity.SkinChangeListener;
import com.gfan.sdk.statitistics.GFAgent;
import com.util.SkinUpdateUtil;

public class BaseActivity extends Activity implements SkinChangeListener{
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		GFAgent.setReportUncaughtExceptions(true);
	}
	
	@Override
	public void skinChange(int skinIndex) {
		onSkinChanged(skinIndex);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SkinUpdateUtil.skinActivitys.add(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the activity on destroy keeps the static list from holding finished screens and
		// sending them skin changes.
		SkinUpdateUtil.skinActivitys.remove(this);
	}
	
	protected void onSkinChanged(int skinIndex){
	}
	
	/**
	 * Uses the skin index as the drawable level of the title panel and, when present, the back
	 * button; the title panel is not null-checked, so the layout must contain it.
	 */
	protected void setTitleStyle(){
		
		View titleTextPanel = this.findViewById(R.id.activityTitlePanel);
		titleTextPanel.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		
		View backButton = this.findViewById(R.id.back_activity_button);
		if(backButton != null){
			backButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		}
	}
	
}
