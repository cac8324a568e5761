/*
 * Lets the user pick a search condition from data in the local database: area, function, industry,
 * publish date, professional type or province, chosen by the "Operat" extra. In onStart, loadData
 * reads the data on a worker thread and posts message 2448 to the Handler made in onCreate, which
 * then builds the list through loadDataView. Tapping a parent row expands or collapses it by
 * inserting its children into, or removing them from, the same list the adapter shows. In single
 * choice a pick is written to Tools.changeTextView and the screen closes; in multiple choice up to
 * five picks become chips in a panel and are returned through setResult when going back. The
 * located city comes from LocationManager, which calls back into complete().
 */
package com.selvotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MultiLevelPopupWindowAdapter;
import com.adapter.SearchData;
import com.entity.LBSInfo;
import com.entity.TreeElementModel;
import com.selvotro.customview.CustomTouchView;
import com.util.DatabaseHelper;
import com.util.HttpUtil;
import com.util.LocationManager;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *@类描述:城市选择,计算机专业等等
 */
public class CityActivity extends BaseActivity implements LocationManager.LBSListenerComplete{

	/**
	 * Created in onCreate with this activity as its listener, so a finished lookup arrives in
	 * complete().
	 */
	private LocationManager locationManager;
	
	TextView cityName;
	
	View waitGpsView;
	
	ProgressBar progressBar1;
	
	TextView waitTipTextView,choiceTextview;
	
	private View choicePanelAnimLayout;
	
	private MultiLevelPopupWindowAdapter adapter;
	
	ListView cityListView;
	
	Handler hanlder;
	
	private TextView searchButtonLable;
	
	private View dictionaryLayout, searchDictionaryLayout,listViewHeader;
	
	private TextView headerTextView;
	
	/**
	 * Passed with operatString to SearchData, which drives the search result list.
	 */
	boolean isShchool;
	
	/**
	 * 获取父类的Type
	 */
	private String parentContainType;
	
	/**
	 * 隐藏'不限制'条件
	 */
	String stringAllArea;
	
	/**
	 * Filled on the worker thread in loadData and then read on the UI thread once message 2448
	 * arrives; loadChoiceCondition also walks it to find preselected values.
	 */
	List<TreeElementModel> conditionData;
	
	/**
	 * 控制打开地点或者职能多选
	 */
	boolean isArea = false, isSearchState = false,gpsLocationError = false, isMultiLevel = true,isFristLoad = true,multipleChoice = false,isShowSkinPanel = false;;
	
	/**
	 * 选择结束最多选择五个
	 */
	private ViewGroup selectRCPanelView;
	/**
	 *数据库类
	 */
	private final DatabaseHelper databaseHelper = new DatabaseHelper(this);
	
	/**
	 * Its tag holds the located city model; the click handler reads that tag to apply the city.
	 */
	View showGPSLocationView;
	
	/**
	 * Chooses the data set in loadData and decides whether the located-city row is shown; it is
	 * also returned with the multiple-choice result.
	 */
	String operatString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		locationManager = new LocationManager(this);
		locationManager.setAddressListenerComplete(this);
		
		setContentView(R.layout.city_gps_layout);
		
		cityName = (TextView) findViewById(R.id.gps_cityName);
		cityName.setTextColor(SkinUpdateUtil.loadSkinColor(this));
		
		waitGpsView = findViewById(R.id.gpsWaitlinearLayout);
		
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		waitTipTextView = (TextView) findViewById(R.id.textView2);
		
		
		
		choiceTextview = (TextView) findViewById(R.id.showSelectNumbar);
		
		selectRCPanelView = (ViewGroup) findViewById(R.id.selectRCPanel);
		
		dictionaryLayout = findViewById(R.id.dicitionaryLayout);
		
		searchDictionaryLayout = findViewById(R.id.searchDictionaryLayout);
		
		listViewHeader = findViewById(R.id.listHeaderView);
		
		headerTextView = (TextView) findViewById(R.id.headerViewTitle);
		
		showGPSLocationView = findViewById(R.id.gps_item_relativeLayout);
		
		showGPSLocationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a failed location attempt a tap retries; otherwise the tagged city is
				// applied, its name cut to 12 characters plus "..", so a 15-character name shows
				// its first 12 characters and then "..". The area is stored as "value,name".
				if (gpsLocationError) {
					getLocationCity();
				} else {
					if (v.getTag() != null) {
						TreeElementModel cityModel = (TreeElementModel)v.getTag();
						String disName = cityModel.getName();
						if (disName.length()>12) {
							disName = disName.substring(0,12)+"..";
						}
						if (Tools.changeTextView != null) {
							Tools.changeTextView.setTag(cityModel.getValue());
							Tools.changeTextView.setText(disName);
						}
						Tools.searchCondition.setArea(cityModel.getValue()+","+cityModel.getName());
						CityActivity.this.finish();
					}
				}
			}
		});
		
		findViewById(R.id.back_activity_button).setOnClickListener(click);
		findViewById(R.id.search_button).setOnClickListener(click);
		((CustomTouchView)findViewById(R.id.selectRCLayout)).addClickListener(click);
		
		searchButtonLable = (TextView) findViewById(R.id.searchButtonLabel);
		
		Bundle b = getIntent().getExtras();
		
		// The extras carry the data set key, the title, the school flag, the multiple-choice flag,
		// the key that hides the "all" entry and the parent type; every later step reads these
		// fields.
		operatString = b.getString("Operat");
		
		String title = b.getString("DataViewTitle");
		
		isShchool = b.getBoolean("isSchoolCondition");
		
		multipleChoice = b.getBoolean("multipleChoice");
		
		stringAllArea = b.getString("isHideAllArae");
		
		parentContainType=b.getString("parentContainType");
		
		// multipleArray is only created here, so the chip methods and backActivity can only work
		// with it in multiple-choice mode.
		if (multipleChoice) {
			multipleArray = new ArrayList<TreeElementModel>();
			findViewById(R.id.selectResumeContionLayout).setVisibility(View.VISIBLE);
			searchButtonLable.setVisibility(View.GONE);
			Toast.makeText(this, "选择多选完成后,返回即可保存", 4000).show();
		}
		
		// The located-city row is shown only for the area data set.
		findViewById(R.id.city_otherLayout).setVisibility(operatString.equals("CITY")?View.VISIBLE:View.GONE);
		((TextView)findViewById(R.id.cityTitle)).setText(title);
		
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread even when
		// loadData posts from its worker. 1111 scrolls the row at the given position to the top,
		// 2448 hides the wait view and builds the list, and 2177 shows the location-failed state.
		hanlder = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1111) {
					cityListView.setSelectionFromTop((Integer)msg.obj,0);
				}  else if (msg.what == 2448) {
					findViewById(R.id.conditionWaitlinearLayout).setVisibility(View.GONE);
					loadDataView(conditionData);
				} else if (msg.what == 2177) {
					gpsLocationError = true;
					waitGpsView.setVisibility(View.VISIBLE);
					cityName.setVisibility(View.GONE);
					progressBar1.setVisibility(View.GONE);
					waitTipTextView.setText("定位失败,请稍候再试!");
				}
			}
		};
		
		setTitleStyle();
		
		findViewById(R.id.search_button).getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		
		choicePanelAnimLayout = findViewById(R.id.choicePanelAnimLayout);
	}

	/***
	 * 关闭窗口
	 */
	private void backActivity() {
		// In multiple choice the picked names are joined with " | ", so picks A, B and C read "A |
		// B | C" and no picks give an empty string. The list and operatString are returned as the
		// result. Single choice only drops the data and closes.
		try {
			if (multipleChoice) {
				String mString = "";
				for (int i=0;i<multipleArray.size();i++) {
					mString += multipleArray.get(i).getName();
					if (i<multipleArray.size()-1) {
						mString += " | ";
					}
				}
				Tools.changeTextView.setText(mString);
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("multipleArray", multipleArray);
				intent.putExtra("Operat",operatString);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				conditionData = null;
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// isFristLoad keeps loading and location from running again when the activity restarts; a
		// city already held in Tools.gpsCityModel is reused instead of locating again.
		if (isFristLoad) {
			loadData();
			if (Tools.gpsCityModel == null) {
				getLocationCity();
			} else {
				showGPSLocationView.setTag(Tools.gpsCityModel);
				cityName.setText(Tools.gpsCityModel.getName());
				cityName.setVisibility(View.VISIBLE);
				waitGpsView.setVisibility(View.GONE);
				gpsLocationError = false;
			}
			isFristLoad = false;
		}
	}
	/****
	 * 获得定位城市
	 */
	private void getLocationCity() {
		// Without a network the failed state is shown at once and no location is requested.
		if (HttpUtil.checkNet(this)) {
			cityName.setVisibility(View.GONE);
			progressBar1.setVisibility(View.VISIBLE);
			waitTipTextView.setText("正在定位中,请稍候...");
			waitGpsView.setVisibility(View.VISIBLE);
			locationManager.enableMyLocation(); 
		} else {
			gpsLocationError = true;
			waitGpsView.setVisibility(View.VISIBLE);
			cityName.setVisibility(View.GONE);
			progressBar1.setVisibility(View.GONE);
			waitTipTextView.setText("定位失败,请稍候再试!");
		}
	}
	/***
	 * 加载数据
	 */
	private void loadDataView(final List<TreeElementModel> data) {
		
		// The tree adapter and the click handler share the same data list, so the inserts and
		// removals below change what the list shows after notifyDataSetChanged.
		cityListView = (ListView) findViewById(R.id.city_listView);
		//搜索结果显示
		final ListView searchResultListView = (ListView)findViewById(R.id.search_result_listView);
		EditText searchEdit =(EditText)findViewById(R.id.searchEditText);
		
		searchEdit.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		
		SearchData searchData = new SearchData(data, searchEdit, searchResultListView,this);
		searchData.setParmas(operatString, isShchool);
		adapter = new MultiLevelPopupWindowAdapter(data, this);
		adapter.setMultiLevel(isMultiLevel);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				final TreeElementModel selectModel = (TreeElementModel) adapter.getItem(position);
				
				// Collapsing removes each child and its own children; expanding inserts each child
				// at position+1 and its children at position+2. A later child therefore lands
				// above an earlier one: children A and B show as B then A, each followed by its
				// own children in reverse order.
				if (selectModel.getChilds().size() != 0) {
					
					if (selectModel.isOpen()) {
						for (TreeElementModel te : selectModel.getChilds()) {
							for (TreeElementModel childte : te.getChilds()) {
								data.remove(childte);
							}
							data.remove(te);
						}
						selectModel.setOpen(false);
					} else {
						for (final TreeElementModel te : selectModel.getChilds()) {
							// Area children with no children yet, other than "全部" entries, get
							// their cities loaded from the database when first expanded.
							if (isArea && te.getChilds().size() == 0 && !te.getName().contains("全部")) {
								new DatabaseHelper(CityActivity.this).getChildCity(te);
							}
							data.add(position+1, te);
							for (TreeElementModel childte : te.getChilds()) {
								data.add(position+2, childte);
							}
						}
						selectModel.setOpen(true);
					}
					adapter.notifyDataSetChanged();
					// After the list changes, the tapped row is scrolled to the top through the
					// Handler.
					final Message msg = new Message();
					msg.what = 1111;
					msg.obj = position;
					hanlder.sendMessage(msg);
				}
				
				String disName = null;
				
				//父菜单, 子菜单没有打开. 打开多级,有区域
				if (selectModel.getParent() == null && isMultiLevel && selectModel.getChilds().size() != 0) {} else {
					// A top-level row with children in multi-level mode only expands or collapses;
					// any other row is a pick. Its name is cut to 12 characters, then "全部" is
					// removed from it.
					disName = selectModel.getName();
					if (disName.length()> 12) {
						disName = disName.substring(0,12)+"..";
					}
					
					disName = disName.replace("全部", "");
					
					//单选
					if (!multipleChoice) {
						
						// Single choice writes the value into the tag and the name into the text
						// of the shared target view, then closes.
						if (Tools.changeTextView != null) {
							Tools.changeTextView.setTag(selectModel.getValue());
							Tools.changeTextView.setText(disName);
						}
						
						finish();
					} else { //多选
						// At most five entries can be picked, the same limit shown in the "/5"
						// counter; a picked one (its chip is tagged with its value) can still be removed.
						if (multipleArray.size()==5 && selectRCPanelView.findViewWithTag(selectModel.getValue())==null) {
							Toast.makeText(view.getContext(), "最多只能选择5项", 1000).show();
						} else {
							//循环集合,如果点击的项已经存在,则删除
							boolean isExist = false;
							// A pick that is already chosen is matched by value, so tapping it
							// again removes its chip.
							for (TreeElementModel m : multipleArray) {
								if (m.getValue().equals(selectModel.getValue())) {
									isExist = true;
									break;
								}
							}
							addAndRemoveResumeConeditionView(selectModel, isExist);
						}
					}
				}	
			}
		});
	}
	/**
	 * 加入数据
	 */
	private void loadData(){
		// The data set is chosen by operatString; unless stringAllArea is set, an "all" entry with
		// an empty value is put first. Only the area set turns on isArea, which enables child-city
		// loading on expand.
		new Thread(new Runnable() {

			@Override
			public void run() {
				conditionData = null;
				//获得区域数据
				if (operatString.equals("CITY")) {
					conditionData = databaseHelper.GetTreeElementData(true, new String[1]);
					if (stringAllArea == null) {
						TreeElementModel tm = new TreeElementModel("所有地点", "");
						conditionData.add(0, tm);
					}
					isMultiLevel = true;
					isArea = true;
					//获得职能数据
				} else if (operatString.equals("ZHINENG")) {
					// A one-element array is passed only when a parent type was given.
					conditionData = databaseHelper.GetTreeElementData(false,parentContainType != null ? new String[1] : null);
					if (stringAllArea == null) {
						TreeElementModel tm = new TreeElementModel("所有职能", "");
						conditionData.add(0, tm);
					}
					isMultiLevel = true;
					//获得行业数据
				} else if (operatString.equals("HANGYE")) {
					conditionData = databaseHelper.GetDataDictionary("INDTYPE");
					if (stringAllArea == null) {
						TreeElementModel tm = new TreeElementModel("所有行业", "");
						conditionData.add(0, tm);
					}
					isMultiLevel = false;
					//时间数据
				} else if (operatString.equals("RIQI")) {
					conditionData = databaseHelper.GetDataDictionary("PUBDATE");
					isMultiLevel = false;
				} else if (operatString.equals("STYPE")) {
					conditionData = databaseHelper.GetProfessionalTypeData();
					if (stringAllArea == null) {
						TreeElementModel tm = new TreeElementModel("所有专业类别", "");
						conditionData.add(0, tm);
					}
					isMultiLevel = true;
				//获得省份数据
				} else if (operatString.equals("Provincial")) {
					conditionData = databaseHelper.GetProvincialData();
					isMultiLevel = false;
				}
				
				// The list is built before preselected picks are restored, so their chips are
				// added after the data is shown.
				final Message msg = new Message();
				msg.what = 2448;
				hanlder.sendMessage(msg);
			
				if (multipleChoice) {
					// Preselected values arrive as one comma-separated string, so "a,b" is looked
					// up as "a" and then "b".
					String data = getIntent().getExtras().getString("mulitpleData");
					if (data != null) {
						if (data.indexOf(",")>=0) {
							String[] datas= data.split(",");
							for (String d : datas) {
								loadChoiceCondition(d);
							}
						} else {
							loadChoiceCondition(data);
						}
						
					}
				}
			}
		}).start();
	}
	/***
	 * 加载选择数据到上面的layout
	 */
	private void loadChoiceCondition(final String key) {
		// Matches by value among top-level entries and their direct children only. Chips are added
		// through post, because this runs on the worker thread and views may only be changed on
		// the UI thread.
		for (final TreeElementModel model : conditionData) {
			if (model.getValue().equals(key)) {
				selectRCPanelView.post(new Runnable() {
					
					@Override
					public void run() {
				
						addAndRemoveResumeConeditionView(model, false);
					}
				});
			}
			for (final TreeElementModel childModel : model.getChilds()) {
				if (childModel.getValue().equals(key)) {
					selectRCPanelView.post(new Runnable() {
								
						@Override
						public void run() {
							addAndRemoveResumeConeditionView(childModel, false);
						}
					});
				}
			}
		}
	}

	@Override
	public void complete(final LBSInfo info) {
		Tools.currentCityAddress = info.getAddres();
		Tools.myLocation = info.getPoint();
		SharedPreferences preferencess = getSharedPreferences("CONFIG",MODE_PRIVATE);
		SharedPreferences.Editor e = preferencess.edit();
		e.putString("locationPoint", info.geoLat+","+info.geoLong);
		e.commit();
		Tools.gpsCityModel = new DatabaseHelper(this).findCityObjectByCityNameOrId(info.getAddres().getLocality(), false);
		showGPSLocationView.setTag(Tools.gpsCityModel);
		cityName.setText(Tools.gpsCityModel.getName());
		cityName.setVisibility(View.VISIBLE);
		waitGpsView.setVisibility(View.GONE);
		gpsLocationError = false;
	}

	/**
	 * 返回、搜索切换及已选条件面板的点击处理
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tags set on the views pick the action: "88" goes back, "99" switches between the
			// list and search, and "choieCondition" shows or hides the picked-chips panel.
			if (v.getTag().equals("88")) {
				backActivity();
			} else if (v.getTag().equals("99")) {
				
				// isSearchState flips with each tap, so the label, the list view and the search
				// view change together.
				if (!isSearchState) {
					searchButtonLable.setText("取  消");
					dictionaryLayout.setVisibility(View.GONE);
					searchDictionaryLayout.setVisibility(View.VISIBLE);
					isSearchState = true;
				} else {
					searchButtonLable.setText("搜  索");
					dictionaryLayout.setVisibility(View.VISIBLE);
					searchDictionaryLayout.setVisibility(View.GONE);
					isSearchState = false;
				}
				
			} else if (v.getTag().equals("choieCondition")) {
				choicePanelAnimLayout.setVisibility(choicePanelAnimLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}  
		}
	};
	
	/**
	 * 添加删除条件
	 */
	private void addAndRemoveResumeConeditionView(final TreeElementModel model,boolean isExist) {
		// Each chip is tagged with its model's value, so both its own delete button and a second
		// tap on the row find it with findViewWithTag. The "n/5" counter is redrawn after every
		// change.
		if(!isExist) {
			multipleArray.add(model);
			View view = LayoutInflater.from(this).inflate(R.layout.resume_marks_layout, null);
			((TextView)view.findViewById(R.id.marks_label)).setText(model.getName());
			
			final View deleteView = view.findViewById(R.id.del_layout);
			// The delete button's click handler finds the chip by the value tag, not by this view
			// tag.
			deleteView.setTag(view);
			
			deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View byRemoveView = selectRCPanelView.findViewWithTag(model.getValue());
					selectRCPanelView.removeView(byRemoveView);
					multipleArray.remove(model);
					choiceTextview.setText("已选 "+ multipleArray.size()+ "/5 "+"项");
				}
			});
			view.setTag(model.getValue());
			selectRCPanelView.addView(view);
		} else {
			
			multipleArray.remove(model);
			
			View byRemoveView = selectRCPanelView.findViewWithTag(model.getValue());
			selectRCPanelView.removeView(byRemoveView);
		}
		choiceTextview.setText("已选 "+ multipleArray.size()+ "/5 "+"项");
	}

	/**
	 * 保存搜索时候多选
	 */
	ArrayList<TreeElementModel> multipleArray = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also goes through backActivity, so multiple-choice picks are returned
		// instead of being dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
