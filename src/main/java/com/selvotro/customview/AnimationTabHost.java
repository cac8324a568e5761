/*
 * A TabHost that slides the old tab's content out and the new tab's content in whenever the
 * current tab changes. It picks the direction by comparing the old and new index. With more than
 * two tabs, moving between the last and first tab counts as a wrap, so it keeps the direction of
 * moving onward. addTab keeps the tab count that this wrap test needs.
 */
package com.selvotro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.selvotro.R;

public class AnimationTabHost extends TabHost  {

	private Animation left_in;
	private Animation left_out;
	private Animation right_in;
	private Animation right_out;
	
	boolean isStart=false;
	/**
	 * Counts only tabs added through addTab; it is used to recognise the first and last tab.
	 */
	int countTab;
	private View currentView;
	public AnimationTabHost(Context context,AttributeSet attrs) {
		super(context,attrs);
		if(isInEditMode())return;
		left_in=AnimationUtils.loadAnimation(context,R.anim.slide_left_in);
		left_out=AnimationUtils.loadAnimation(context,R.anim.slide_left_out);
		right_in=AnimationUtils.loadAnimation(context,R.anim.slide_right_in);
		right_out=AnimationUtils.loadAnimation(context,R.anim.slide_right_out);
	}
	@Override
	public void addTab(TabHost.TabSpec tabSpec) {
		countTab++;
		super.addTab(tabSpec);
	}
	

	@Override
	public void setCurrentTab(int index) {
		// Read before super.setCurrentTab changes them. The local view is null before any tab is
		// shown, and then no animation runs.
		int tabIndex=getCurrentTab();
		View currentView=getCurrentView();
		if(currentView!=null){
			// With 4 tabs, going from 3 to 0 uses left_out/left_in like a forward move, and going
			// from 0 to 3 uses right_out/right_in. With 2 tabs these wrap branches are skipped and
			// plain index order decides. An equal index animates nothing.
			if(countTab>2&&tabIndex==countTab-1&&index==0){
				getCurrentView().startAnimation(left_out);
			}else if(countTab>2&&tabIndex==0&&index==countTab-1){
				getCurrentView().startAnimation(right_out);
			}else if (index > tabIndex) {
				getCurrentView().startAnimation(left_out);
			} else if(index<tabIndex) {
				getCurrentView().startAnimation(right_out);
			}
		}
		super.setCurrentTab(index);
		if(currentView!=null){
			if(countTab>2&&tabIndex==countTab-1&&index==0){
				getCurrentView().startAnimation(left_in);
			}else if(countTab>2&&tabIndex==0&&index==countTab-1){
				getCurrentView().startAnimation(right_in);
			}else if (index > tabIndex) {
				getCurrentView().startAnimation(left_in);
			} else if(index<tabIndex) {
				getCurrentView().startAnimation(right_in);
			}
		}
	}
	
}
