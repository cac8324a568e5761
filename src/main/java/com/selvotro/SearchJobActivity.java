/*
 * Hosts two search screens in one panel and flips between them with a two-part 3D turn: the right
 * button turns the panel edge-on, swaps which embedded view is visible, then turns it back from
 * the other side while the title text changes. The embedded screen objects supply the views and
 * receive skin, resume and map-search calls from here. isSearchOrSchoolSearch (1 or -1) and
 * currentViewMark (2184 or 2457) track the showing view and change along the animation path.
 */
package com.selvotro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.util.Rotate3dAnimation;
import com.util.SkinUpdateUtil;

@SuppressWarnings("deprecation")
public class SearchJobActivity extends EmptyActivity implements
		ViewSwitcher.ViewFactory{
	private  ViewGroup panelView;
	private SearchActivity search;
	private SchoolSearchActivity schoolSearch;
	
	private View serchView;
	private View serchSchoolView;
	
	private 	View mapButtonView ;
	private View searchButtonView;
	/**
	 * Each click passes the current value to startAnimation and then flips it between 1 and -1, so
	 * 1 means the next click leaves the social view.
	 */
	int isSearchOrSchoolSearch=1;
	// 2184 marks the social search view, 2457 the school search view
	int currentViewMark=2184;
	private TextSwitcher activityTitle;
	private TextView tabButtonTitle;
	
	@Override
	protected void onSkinChanged(int backLevel){
		loadSkin();
	}
	
	/**
	 * Applies the current skin index as the drawable level of the title panel and both buttons and
	 * restyles both embedded screens; runs at creation and on each skin change.
	 */
	private void loadSkin(){
		search.chanageStyle();
		schoolSearch.chanageStyle();
		findViewById(R.id.activityTitlePanel).getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		mapButtonView .getBackground().setLevel(SkinUpdateUtil.SkinIndex) ;
		searchButtonView.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_job_layout);
		panelView=(ViewGroup) findViewById(R.id.panelLayout);
		panelView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		search=new SearchActivity(this);
		serchView=search.onCreate();
		
		schoolSearch=new SchoolSearchActivity(this);
		serchSchoolView=schoolSearch.onCreate();
		// The school view starts hidden; the social view, added last, is drawn above it in the
		// panel.
		serchSchoolView.setVisibility(View.GONE);		
		
		panelView.addView(serchSchoolView);
		panelView.addView(serchView);
		
		mapButtonView = findViewById(R.id.right_button);
		mapButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSearchOrSchoolSearch==1){
					startAnimation(isSearchOrSchoolSearch);
					isSearchOrSchoolSearch=-1;
				}else{
					startAnimation(isSearchOrSchoolSearch);
					isSearchOrSchoolSearch=1;
				}
			}
		});

		searchButtonView = findViewById(R.id.map_button);	
		searchButtonView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Map search is toggled on the social screen only, and its state is held
						// here, starting off for each new activity.
						isOpenMapSearch=isOpenMapSearch?false:true;
						search.OpenMapSearch(isOpenMapSearch);
					}
				});
		
		activityTitle=(TextSwitcher)findViewById(R.id.acitivityTitle);
		activityTitle.setFactory(this);
        activityTitle.setOutAnimation(this, R.anim.anim_alpha_out);
        activityTitle.setInAnimation(this, R.anim.anim_scale_in);
		tabButtonTitle=(TextView)findViewById(R.id.action_textview);
		loadSkin();
	}
	
	private void setShowTitle(int isSearchOrSchoolSearch){
		if(isSearchOrSchoolSearch==1){
			activityTitle.setText("社会搜索");
			tabButtonTitle.setText("校 园");
		}else{
			activityTitle.setText("校园搜索");
			tabButtonTitle.setText("社 会");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		search.destroy();
	}
	
 	private boolean isOpenMapSearch=false;
	/**
	 * Second half of the flip, posted when the first half ends; positive is the value the flip
	 * began with, so 1 hides the social view, shows the school view, sets 2457 and turns in from
	 * -90 to 0, while -1 does the reverse from 90.
	 */
	private class nextAnimationRun implements Runnable {
		float fromDegree =-90;
		float toDegree=0;
		int positive;
		public nextAnimationRun(int isSearchOrSchoolSearch) {
			this.positive=isSearchOrSchoolSearch;
		}

		public void run() {
			if(positive>0){
				fromDegree =-90;
				toDegree=0;
				serchView.setVisibility(View.GONE);
				serchSchoolView.setVisibility(View.VISIBLE);
				currentViewMark=2457;
			}else if(positive<0){
				fromDegree =90;
				toDegree=0;
				serchView.setVisibility(View.VISIBLE);
				serchSchoolView.setVisibility(View.GONE);
				currentViewMark=2184;
			}

			Rotate3dAnimation anim = new Rotate3dAnimation(fromDegree,
					toDegree, panelView.getWidth() / 2, panelView
							.getHeight() / 2, 0);
			anim.setDuration(400);
			anim.setFillAfter(true);
			anim.setInterpolator(new DecelerateInterpolator());
			panelView.startAnimation(anim);
		}
	}
	
	/**
	 * First half: an accelerating 400 ms turn about the panel centre from 0 to 90 degrees for 1 or
	 * to -90 for -1; fill-after holds the panel edge-on until the second half starts.
	 */
	private void startAnimation(final int isSearchOrSchoolSearch) {				
		float fromDegree =0;
		float toDegree=90;
		if(isSearchOrSchoolSearch>0){
			fromDegree =0;
			toDegree=90;
		}else if(isSearchOrSchoolSearch<0){
			fromDegree =0;
			toDegree=-90;
		}
		
		Rotate3dAnimation slrAnim = new Rotate3dAnimation(fromDegree, toDegree,
				panelView.getWidth() / 2, panelView
						.getHeight() / 2, 0);
		slrAnim.setDuration(400);
		slrAnim.setFillAfter(true);
		slrAnim.setInterpolator(new AccelerateInterpolator());
		slrAnim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				// The click handler has already flipped the field by now, so the title names the
				// view being switched to, while the final parameter still carries the starting
				// value for the second half.
				setShowTitle(SearchJobActivity.this.isSearchOrSchoolSearch);
				panelView.post(new nextAnimationRun(isSearchOrSchoolSearch));
			} 
		});
		panelView.startAnimation(slrAnim);
	}
	
	protected void onStart() {
		super.onStart();
	}

	protected void onPause(){
		super.onPause();
		}
	
	@Override
	protected void onResume() {
		// Resume is forwarded only to the screen that currentViewMark says is showing.
		if(currentViewMark==2184)
			search.onResume();
		else if(currentViewMark==2457)
			schoolSearch.onResume();
		super.onResume();
	}

	/**
	 * Builds the TextSwitcher's title views: white size-20 text with a dark shadow, starting on
	 * the social search title.
	 */
	public View makeView() {
		TextView t = new TextView(this);
	    t.setShadowLayer(1, 1, 1, Color.parseColor("#333333")); 
		t.setTextSize(20);
		t.setTextColor(Color.parseColor("#FFFFFF")); 
		t.setText("社会搜索");
		return t;
	}
	
}
