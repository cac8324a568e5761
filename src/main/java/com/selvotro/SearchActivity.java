/*
 * Builds and runs a job-search screen for a host Activity: onCreate inflates the layout, wires the
 * condition rows, search-type tabs and buttons, and returns the root view for the caller to show.
 * A search copies the keyword and each row's tag/text pair into the shared Tools.searchCondition,
 * asks RequestServiceClass to call GetJobList, and waits on searchHanlder. That handler's success
 * branch caches the condition and opens SearchJobResultActivity. Past conditions in
 * Tools.SearchConditionCacheList are drawn as rows that rerun a copy of themselves through
 * Tools.historySearchCondition. A daemon timer refreshes the hot keywords every 20 seconds until
 * destroy is called, and OpenMapSearch swaps the search and map buttons with slide animations.
 */
package com.selvotro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.adapter.KeywordsLayout;
import com.entity.SearchCondition;
import com.entity.TreeElementModel;
import com.selvotro.customview.CustomTouchView;
import com.selvotro.map.MapJobActivity;
import com.util.HttpUtil;
import com.util.RequestServiceClass;
import com.util.ScaleViewAnim;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * Not an Activity subclass: all context work goes through the Activity given to the constructor,
 * and onCreate must run before the view-using methods because it assigns every view field.
 */
public class SearchActivity implements WebServiceHelper.InsertSoapObject {
	private View searchRecordView;
	private ViewGroup searchMainview;
	public RelativeLayout schoolLayout;
	private RelativeLayout functionsCondition,areaCondition,industryCondition,
	landmarksLayout,publishDateCondition;
	private CustomTouchView searchTypeToAllContent, searchTypeToCompnayName,searchTypeToJobName;
	
	List<TreeElementModel> city_contents=null;
	private EditText key_text;
	
	private String searchString=null;
	private String searchConnection;
	/**
	 * True while a history row's search is in flight: setSoapObjectProperty then sends
	 * Tools.historySearchCondition instead of Tools.searchCondition, and the success branch skips
	 * caching.
	 */
	private boolean isCacheSearch=false;
	
	private ViewFlipper keywordFlipper;
	
	private Handler searchHanlder;
	private KeywordsLayout keywordsLayout;
	private RequestServiceClass requestUtil;
	private View searchButton,labdmarksLine,searchMapButton,searchButtonPanel;
	private boolean isMapSearch=false;
	private ScaleViewAnim viewAnim;
	int i=0;
	boolean runConection=true;
	/**
	 * Label of the highlighted search-type tab; chanageStyle resets it to the job-name label.
	 */
	private TextView currentTextView;
	private int keywordColor;
	private LayoutInflater inflater;
	
	private Activity mcontext;
	
	public SearchActivity(Activity _context) {
		this.mcontext=_context;
	}
	/**
	 * 判断指定的view是否在当前屏幕中可见
	 * */
	public boolean isViewVisible(final View view) {
		Rect currentViewRect = new Rect();
		// getGlobalVisibleRect fills in the on-screen part of the view and returns false when none
		// of it shows.
		boolean isGlobalVisible = view.getGlobalVisibleRect(currentViewRect); 
		//可见区域高度不小于40时才算可见
		boolean isShowHalfHeight=currentViewRect.bottom-currentViewRect.top>=40;
		// Example: a rect from top 500 to bottom 530 is on screen but only 30 px tall, so the view
		// counts as not visible.
		if (isGlobalVisible&&isShowHalfHeight) {
			return true;
		}
		return false;
	}
	/**
	 * 标记周边搜索条件的展开动画是否已执行
	 * */
	private boolean isAnimed;
	/**
	 * viewAnim is assigned only by the runnable posted to landmarksLayout in onCreate, so this
	 * must not run before that runnable. When the button panel is already off screen the scale
	 * animation starts at once; otherwise isAnimed stays false and the slide animations' end
	 * callback starts it after the buttons have swapped.
	 */
	public void OpenMapSearch(boolean isOpen){
		isMapSearch=isOpen;
		isAnimed=false;
		//如果不可见就开启动画
		if(!isViewVisible(searchButtonPanel)){
			viewAnim.startViewAnim(isMapSearch);
			isAnimed=true;
		}
		//开启周边搜索：显示地图搜索按钮，隐藏搜索按钮
		if(isOpen){
			searchMapButton.setVisibility(View.VISIBLE);
			// The map button slides in from one of its own heights above (-1 to 0); when it ends,
			// searchButton is set GONE.
			searchMapButton.startAnimation(createTransAnim(-1, 0.0f, searchButton));
			// searchButton slides down by its own height (0 to 1) and is left for the map button's
			// callback to hide.
			searchButton.startAnimation(createTransAnim(0.0f, 1, null));
		//关闭周边搜索：显示搜索按钮，隐藏地图搜索按钮
		}else{
			searchButton.setVisibility(View.VISIBLE);
			// Reverse swap: the map button slides up out of place while searchButton slides back
			// up from one height below, and the end of searchButton's animation hides the map
			// button.
			searchMapButton.startAnimation(createTransAnim(0,-1,null));
			searchButton.startAnimation(createTransAnim(1,0.0f, searchMapButton));
		}
	}
	/**
	 * Offsets are fractions of the animated view's own height, so fy = -1 starts one full height
	 * above its resting place; x never moves. The end callback hides hideView when one is given,
	 * syncs the landmark divider and layout with isMapSearch, and starts the scale animation if
	 * OpenMapSearch did not.
	 */
	private TranslateAnimation createTransAnim(float fy,float ty,final View hideView) {
		TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fy,
				Animation.RELATIVE_TO_SELF, ty);
		ta.setDuration(400);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(hideView!=null)
					hideView.setVisibility(View.GONE);
				labdmarksLine.setVisibility(isMapSearch?View.VISIBLE:View.GONE);
				// landmarksLayout is only made visible here; closing map search does not set it
				// GONE in this callback.
				if(isMapSearch)landmarksLayout.setVisibility(View.VISIBLE);
				if(!isAnimed)
					viewAnim.startViewAnim(isMapSearch);
			}
		});
		//判断开启地图搜索与关闭的操作
		searchRecordView.setVisibility(isMapSearch?View.GONE:View.VISIBLE);
		return ta;
	}
	
	public void chanageStyle(){
		keywordColor=SkinUpdateUtil.loadSkinColor(mcontext);
		SkinUpdateUtil.foreachTextViewChanageColor(searchMainview,keywordColor);
		//刷新单选按钮的点击状态
		currentTextView=(TextView) searchTypeToJobName.getChildAt(0);
		currentTextView.setTextColor(keywordColor);
		//更改按钮“背景”
		searchButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		searchMapButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		//刷新热门关键词风格色
		createKeywordView();
	}
	private Timer timer;
	/**
	 * Result of Tools.setSoapObject for the last request; the success branch reads it to decide
	 * whether to cache the condition.
	 */
	private boolean searchChange;
	public View  onCreate () {
		//初始化加装View对象
		inflater=LayoutInflater.from(mcontext);
		
		searchMainview= (ViewGroup) inflater.inflate(R.layout.search_home, null);
		searchButtonPanel=searchMainview.findViewById(R.id.buttonPanel);
		
		// Handles the codes passed to searchJobList (0, 290, 324) plus 2449 from the timer;
		// because it is created here, timer messages run on this thread and not on the timer
		// thread. Every message, whatever its code, dismisses the progress dialog when one exists.
		searchHanlder=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//搜索岗位信息
				if(msg.what==0){
					//刷新搜索记录
					Tools.searchCondition.setRecordNumber(Integer.parseInt(Tools.jobinfoList.get(0).getDataCount()));
					
					// The record count set above assumes Tools.jobinfoList has a first entry whose
					// data count parses as an int. A fresh search that reported a change is
					// copied, so later edits to Tools.searchCondition do not alter the cached
					// entry.
					if(searchChange && !isCacheSearch){
						SearchCondition sc=new SearchCondition(Tools.searchCondition);
						// Example: key "java" alone gives "java+", so searchConnection becomes
						// "java" and the header text is derived from it.
						searchString=spliceSearchString(sc);
						//用来传递给结果页面(without the last "+").
						searchConnection=searchString.substring(0,searchString.length()-1);
						//对字符串进行子串截取,以方便在头布局中进行显示
						searchString=Tools.subValue(searchConnection, 15);

						// The add is skipped when Tools reports the condition already present in
						// the cache list.
						if(!Tools.checkObjectIsExist(sc, Tools.SearchConditionCacheList)){
							Tools.SearchConditionCacheList.add(sc);
						}
					}
					
					// For a cache search or an unchanged fresh search, searchConnection keeps the
					// value set earlier, such as the title set by a history row's click handler.
					Intent intnet=new Intent(mcontext, SearchJobResultActivity.class);
					//对搜索线路标记位进行标注
					intnet.putExtra("isSchoolSearch",false);
					intnet.putExtra("activityTitleBySearchString",searchConnection);
					intnet.putExtra("isCacheSearch",isCacheSearch);
					mcontext.startActivity(intnet);
				}else if(msg.what==290){
					Toast.makeText(mcontext, "没有搜索到想匹配的职位", 3000).show();
				}else if(msg.what==324){
					Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
				}else if(msg.what==2449)
					//刷新热点关键词
					createKeywordView();
				if(dialog!=null)
					dialog.dismiss();
			}
		};
		//热点关键词层
		keywordFlipper=(ViewFlipper) searchMainview.findViewById(R.id.keywordViewFlipper);
		
		//查询条件控件
		key_text=(EditText) searchMainview.findViewById(R.id.search_keyword);
		// The keyboard's search action runs the same path as the search button; other actions
		// return false so their default handling still applies.
		key_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled=false;
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					startSerachJob();
					handled=true;
				}
				return handled;
			}
		});
		//初始化label控件，以及相关事件,范文职能  公司  JD
		View.OnClickListener click=selectSearchType();
		//监听搜索类别选项
		searchTypeToJobName=(CustomTouchView) searchMainview.findViewById(R.id.typeJobName);
		searchTypeToJobName.addClickListener(click);
		searchTypeToCompnayName=(CustomTouchView) searchMainview.findViewById(R.id.typeCompnayName);
		searchTypeToCompnayName.addClickListener(click);
		searchTypeToAllContent=(CustomTouchView) searchMainview.findViewById(R.id.typeAll);
		searchTypeToAllContent.addClickListener(click);
		//设置默认搜索类别文字
		searchTypeToJobName.setBackgroundResource(R.drawable.search_type_left_round);
	
		//初始化查询条件对象
		View.OnClickListener searchConditionListener=selectConition();
		areaCondition=(RelativeLayout) searchMainview.findViewById(R.id.area_layout);
		areaCondition.setOnClickListener(searchConditionListener);
		//gps定位
		if (Tools.gpsCityModel!=null) {
			TextView areaLabel =(TextView)areaCondition.findViewById(R.id.search_item_value);
			areaLabel.setText(Tools.gpsCityModel.getName());
			areaLabel.setTag(Tools.gpsCityModel.getValue());
		}
		functionsCondition=(RelativeLayout) searchMainview.findViewById(R.id.functions_layout);
		functionsCondition.setOnClickListener(searchConditionListener);
		//周边搜索
		landmarksLayout=(RelativeLayout) searchMainview.findViewById(R.id.landmarksLayout);
		// Posted so the height is read from the layout params later; viewAnim stays null until
		// this runnable runs.
		landmarksLayout.post(new Runnable() {
			@Override
			public void run() {
				viewAnim=new ScaleViewAnim(landmarksLayout, landmarksLayout.getLayoutParams().height);
			}
		});
		landmarksLayout.setOnClickListener(searchConditionListener);
		labdmarksLine=searchMainview.findViewById(R.id.landmarksLine);
		
		industryCondition=(RelativeLayout) searchMainview.findViewById(R.id.industry_layout);
		industryCondition.setOnClickListener(searchConditionListener);
		publishDateCondition=(RelativeLayout) searchMainview.findViewById(R.id.publish_date_layout);
		publishDateCondition.setOnClickListener(searchConditionListener);
		//搜索统计view
		searchRecordView=searchMainview.findViewById(R.id.searchRecordLayout);
		//搜索
		searchButton=searchMainview.findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//启动搜索关键字方法
				startSerachJob();
			}
		});
		
		searchMapButton=searchMainview.findViewById(R.id.search_map_button);
		searchMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontext.startActivity(new Intent(mcontext, MapJobActivity.class));
			}
		});
		
		//搜索请求实体类.
		requestUtil=new RequestServiceClass(searchHanlder,mcontext);
		//刷新搜索缓存
		searchMainview.post(new Runnable() {
			@Override
			public void run() {
				//刷新搜索缓存
				refreshLoadCacheView();
			}
		});
		//更改皮肤
		chanageStyle();
		//生成关键词layout
		keywordsLayout=new KeywordsLayout(mcontext,keywordFlipper);
		// Daemon timer: first run after 20 s, then every 20 s; the task only posts message 2449,
		// leaving the view work to the handler, and runs until destroy cancels it.
		timer=new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				searchHanlder.sendMessage(Message.obtain(searchHanlder, 2449));
			}
		}, 20000, 20000);
		return searchMainview;
	}
	//生成关键词方法.
	private void createKeywordView(){
		// Skipped while keywordsLayout is null. A keyword tap replaces the job key, keeps every
		// other condition already in Tools.searchCondition, and searches without re-reading the
		// condition rows.
		if(keywordsLayout!=null){
			keywordsLayout.setItemClick(new KeywordsLayout.KeywordItemClick() {
				@Override
				public void itemClick(String text) {
					Tools.searchCondition.setJobKey(text);
					isCacheSearch=false;
					requestUtil.searchJobList(SearchActivity.this, 324, 290, 0, "GetJobList");
					dialog = Tools.progressDialogShow(mcontext);
				}
			});
			keywordsLayout.createKeywordGroup();
		}
	}
	
	/**
	 * Cancelling stops the 20 s keyword refresh; otherwise the timer keeps posting to the handler.
	 */
	public void destroy(){
		if(timer!=null){
			timer.cancel();
		}
	}
	//关键字搜索方法.
	private void startSerachJob(){
		//首先要判断是否有网.
		if(HttpUtil.checkNet(mcontext)){
			//范文搜索的关键字.
			String keyword_value=key_text.getText().toString();
			// Either branch stores the text as typed, so an empty box clears a keyword left over
			// from a keyword tap.
			if(!keyword_value.equals("")){
				Tools.searchCondition.setJobKey(keyword_value);
			}else{
				Tools.searchCondition.setJobKey("");
			}
			//获取已经选择的搜索条件.
			getSelectSearchCondition();
			//对于全局搜索结果做判断,
			if(Tools.searchCondition.checkSearchCondition(false)){
				//发送关键词列表数据反问请求.
				isCacheSearch=false;
				// isCacheSearch is cleared first so setSoapObjectProperty sends
				// Tools.searchCondition and a success gets cached; 324, 290 and 0 are the codes
				// searchHanlder tests.
				requestUtil.searchJobList(this, 324, 290, 0, "GetJobList");
				// Kept in the field so searchHanlder can dismiss it when the reply arrives.
				dialog = Tools.progressDialogShow(mcontext);
			}else{
				//缺少关键字或者职位分类
				Toast.makeText(mcontext, "请选填关键字或职位(职能)", Toast.LENGTH_SHORT).show();
			}
		}else{
			//没有网络弹出提示.
			Toast.makeText(mcontext, "当前没有网络连接,无法搜索！", 3000).show();
		}
	}
	//所有查询条件控件的监听事件
	private void getSelectSearchCondition(){
		//所有地点
		TextView areaLabel =(TextView)areaCondition.findViewById(R.id.search_item_value);
		// A row still showing the "所有" placeholder sends an empty string; any other sends
		// "tag,text", e.g. tag 5 and text X give "5,X".
		String area="";
		if(!areaLabel.getText().toString().contains("所有")){
			area=areaLabel.getTag()+","+areaLabel.getText();
		}
		//范文地点结果
		Tools.searchCondition.setArea(area);
		
		String jobStation="";
		TextView jobStationLabel =(TextView)functionsCondition.findViewById(R.id.search_item_value);
		if(!jobStationLabel.getText().toString().contains("所有")){
			jobStation=jobStationLabel.getTag()+","+jobStationLabel.getText();
		}
		//范文职能
		Tools.searchCondition.setJobStation(jobStation);
		
		String industry="";
		TextView industryLabel =(TextView)industryCondition.findViewById(R.id.search_item_value);
		if(!industryLabel.getText().toString().contains("所有")){
			industry=industryLabel.getTag()+","+industryLabel.getText();
		}
		//返回行业
		Tools.searchCondition.setJobIndustry(industry);

		String pubDate="";
		TextView pubDateLabel =(TextView)publishDateCondition.findViewById(R.id.search_item_value);
		// The date row tests a different placeholder, "不限", for no limit.
		if(!pubDateLabel.getText().toString().contains("不限")){
			pubDate=pubDateLabel.getTag()+","+pubDateLabel.getText();
		}
		//返回发布日期.
		Tools.searchCondition.setPubdate(pubDate);
	}
	
	//职位,公司,JD 三个切换搜索类别的列表
	private View.OnClickListener selectSearchType(){
		return new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				
				// Tags "0", "1" and "2" pick the job-name, company-name and all-content tabs; any
				// other tag changes no tab but is still stored as the search type.
				if(v.getTag().equals("0")){
					searchTypeViewSelectState(0);
				}else if(v.getTag().equals("1")){
					searchTypeViewSelectState(1);
				}else if(v.getTag().equals("2")){
					searchTypeViewSelectState(2);
				}
				Tools.searchCondition.setSearchType(v.getTag().toString());
			  }
			};
	}
	//查询条件点击事件
	private void searchTypeViewSelectState(final int mark){
		//刷新单选按钮的点击状态
		searchTypeToJobName.setBackgroundDrawable(null);
		// All three tabs are reset to no background and the default text color before the chosen
		// one is highlighted, so only the chosen one stays marked.
		TextView jobNameLabel=(TextView) searchTypeToJobName.getChildAt(0);
		jobNameLabel.setTextColor(mcontext.getResources().getColor(R.color.all_text_color));
		
		searchTypeToCompnayName.setBackgroundDrawable(null);
		TextView companyNameLabel=(TextView) searchTypeToCompnayName.getChildAt(0);
		companyNameLabel.setTextColor(mcontext.getResources().getColor(R.color.all_text_color));
		
		searchTypeToAllContent.setBackgroundDrawable(null);
		TextView allContentLabel=(TextView) searchTypeToAllContent.getChildAt(0);
		allContentLabel.setTextColor(mcontext.getResources().getColor(R.color.all_text_color));
		
		// The chosen tab gets its own rounded background and the skin's keyword color, and becomes
		// currentTextView.
		switch (mark) {
		case 0:
			searchTypeToJobName.setBackgroundResource(R.drawable.search_type_left_round);
			jobNameLabel.setTextColor(keywordColor);
			currentTextView=jobNameLabel;
			break;
		case 1:
			searchTypeToCompnayName.setBackgroundResource(R.drawable.search_type_center_round);
			companyNameLabel.setTextColor(keywordColor);
			currentTextView=companyNameLabel;
			break;
		case 2:
			searchTypeToAllContent.setBackgroundResource(R.drawable.search_type_right_round);
			allContentLabel.setTextColor(keywordColor);
			currentTextView=allContentLabel;
			break;
		default:
			break;
		}
	}
//范文    职能 , 地点  , 行业    ,发布日期. 这几个按钮的OnclickListener
	private View.OnClickListener selectConition(){
			return new View.OnClickListener() {
			@Override
			public void onClick(final  View v) {
				
				// Stores the clicked row's value label in the static Tools.changeTextView before
				// opening CityActivity; a later click on another row replaces it.
				Tools.changeTextView=(TextView)v.findViewById(R.id.search_item_value);
				Intent intnet=new Intent(mcontext, CityActivity.class);
				//普通搜索标识
				intnet.putExtra("isSchoolCondition",false);
				if(v==functionsCondition){
					intnet.putExtra("Operat","ZHINENG");
					intnet.putExtra("DataViewTitle", "选择职能");
				}
				else if(v==industryCondition){
					intnet.putExtra("Operat","HANGYE");
					intnet.putExtra("DataViewTitle", "选择行业");
				}
				else if(v==areaCondition||v==landmarksLayout){
					intnet.putExtra("DataViewTitle", "选择地点");
					intnet.putExtra("Operat","CITY");
				}else if(v==publishDateCondition){
					intnet.putExtra("Operat","RIQI");
					intnet.putExtra("DataViewTitle", "职位发布日期");
					
				}
				mcontext.startActivity(intnet);
			  }
			};
	}
	//接口方法
	@Override
	public void setSoapObjectProperty(SoapObject rpc) {
		// This object is handed to searchJobList as the InsertSoapObject: a history search sends
		// its own copy, a fresh search the live condition, and the return value is kept in
		// searchChange for the success branch.
		searchChange=Tools.setSoapObject(rpc, "1",false, isCacheSearch?Tools.historySearchCondition:Tools.searchCondition);
	}
	/**
	 * avtivty重新可见时调用
	 * */
	public void onResume() {
		//重新载入activity是，重置“范文”条件为空
		Tools.searchCondition.setJobKey("");
		//调用刷新缓存方法
		if(Tools.SearchConditionCacheList.isArrayChange()){
			// The rows are rebuilt only when the list reports a change, and the flag is reset
			// right after so the next resume skips the rebuild.
			refreshLoadCacheView();
			Tools.SearchConditionCacheList.restArrayChange();
		}
		//当前地址不为空时，显示在周边搜索条件中
		if(Tools.currentCityAddress!=null){
			// The three parts are joined without separators, e.g. locality A, sub-locality B and
			// feature C give "ABC".
			String cityAddres = Tools.currentCityAddress.getLocality()+""+Tools.currentCityAddress.getSubLocality()+""+
					Tools.currentCityAddress.getFeatureName();
			TextView valueTextView=(TextView) landmarksLayout.findViewById(R.id.search_item_value);
			valueTextView.setText(cityAddres);
		}
	}
	//刷新搜索结果列表。
	public void refreshLoadCacheView(){
		//获取存储搜索条件的父容器,
		final LinearLayout sc_layout=(LinearLayout)searchMainview.findViewById(R.id.search_condition_layout);
		// An empty list returns before removeAllViews, so rows already drawn stay on screen.
		int size=Tools.SearchConditionCacheList.size();
		if(size==0){
			return;
		}else{
		//首先清楚所有的子元素
		sc_layout.removeAllViews();
		for(int i=0;i<size;i++){
			final SearchCondition sc=Tools.SearchConditionCacheList.get(i);
			View cacheView = inflater.inflate(R.layout.search_condition_cache_item, null);
				//设置tag标签
			cacheView.setTag(i);
			cacheView.setFocusable(true);
			cacheView.requestFocus();
			cacheView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//首先要判断是否有网.
					if(HttpUtil.checkNet(mcontext)){
						isCacheSearch=true;
						// A copy is taken so the request cannot change the cached entry;
						// isCacheSearch makes setSoapObjectProperty send this copy and the success
						// branch skip re-caching.
						Tools.historySearchCondition=new SearchCondition(Tools.SearchConditionCacheList.get((Integer) v.getTag()));
						//获取历史搜索条件对象！
						searchString=spliceSearchString(Tools.historySearchCondition);
						// The results page is titled with this entry, not the last fresh search.
						searchConnection=searchString.substring(0,searchString.length()-1);
						searchString=Tools.subValue(searchConnection, 15);
						//发送关键词列表数据反问请求.
						requestUtil.searchJobList(SearchActivity.this, 324, 290, 0, "GetJobList");
						dialog = Tools.progressDialogShow(mcontext);
					}else{
						//没有网络弹出提示.
						Toast.makeText(mcontext, "当前没有网络连接", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// For lists of one to three entries every row gets the same skin background and each
			// row after the first is preceded by a 1-pixel divider; with four or more entries rows
			// get neither.
			switch (size) {
			case 1:
				cacheView.setBackgroundResource(R.drawable.center_round_bg_skin);
				break;
			case 2:
				switch (i) {
				case 0:
					cacheView.setBackgroundResource(R.drawable.center_round_bg_skin);
					break;
				case 1:
					View view=new View(mcontext);
					view.setBackgroundColor(mcontext.getResources().getColor(R.color.table_item_line_color));
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
					sc_layout.addView(view);
					cacheView.setBackgroundResource(R.drawable.center_round_bg_skin);
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (i) {
				case 0:
					cacheView.setBackgroundResource(R.drawable.center_round_bg_skin);
					break;
				case 1:
					View view=new View(mcontext);
					view.setBackgroundColor(mcontext.getResources().getColor(R.color.table_item_line_color));
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
					sc_layout.addView(view);
					cacheView.setBackgroundResource(R.drawable.center_round_bg_skin);
					break;
				case 2:
					View view1=new View(mcontext);
					view1.setBackgroundColor(mcontext.getResources().getColor(R.color.table_item_line_color));
					view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
					sc_layout.addView(view1);
					cacheView.setBackgroundResource(R.drawable.center_round_bg_skin);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			//截取不同的字符串的长度showJobKey
			String conditionString=spliceSearchString(sc);
			// Drops the trailing "+" and shortens the label with a limit of 11, against 15 for the
			// results title; cutting by length()-1 needs at least one non-empty part.
			conditionString=Tools.subValue(conditionString.substring(0,conditionString.length()-1), 11);
			((TextView)cacheView.findViewById(R.id.search_item_name)).setText(conditionString);
			//范文搜索结果.
			TextView totalView=(TextView)cacheView.findViewById(R.id.search_item_value);
			totalView.setTextColor(keywordColor);
			// Shows the record count copied along with the condition when it was cached.
			totalView.setText("共"+sc.getRecordNumber()+"条");
			//添加到View中显示.
			sc_layout.addView(cacheView);
		}
		}
	 }
	
	
	/**
	 * Joins the non-empty parts, each followed by "+", with the date last. For example, key
	 * "k" and area "a" with the rest empty give "k+a+".
	 */
	private String spliceSearchString(SearchCondition sc){
		//截取不同的字符串的长度showJobKey
		String conditionStr="";
		// Each part is compared with equals, so none of these getters may return null.
		String jobkey=sc.getJobKey();
		String areaa=sc.getArea(false);
		String jobSataionStr=sc.getJobStation(false);
		String jobIndustryStr=sc.getJobIndustry(false);
		String date=sc.getPubdate(false);
		conditionStr+=jobkey.equals("")?"":(jobkey+"+");
		conditionStr+=areaa.equals("")?"":(areaa+"+");
		conditionStr+=jobSataionStr.equals("")?"":(jobSataionStr+"+");
		conditionStr+=jobIndustryStr.equals("")?"":(jobIndustryStr+"+");
		conditionStr+=date.equals("")?"":(date+"+");
		return conditionStr;
	}
        
        /**
         * Progress dialog of the request in flight; replaced by each new search and dismissed by
         * searchHanlder.
         */
        private Dialog dialog;
}
