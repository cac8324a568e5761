/*
 * Builds and runs the school job search screen as a plain object that takes a Context and returns
 * an inflated View from onCreate. onCreate must run before any other method, because it creates
 * every view field, the handler and the request helper. Tapping a condition row opens CityActivity
 * with a code for that row. The search button copies the keyword field and the row labels into the
 * shared Tools.schoolSearchCondition and calls requestUtil.searchJobList, passing this object as
 * the InsertSoapObject that fills the outgoing SoapObject. Results arrive as messages to
 * searchHanlder, and successful fresh searches are kept in Tools.SchoolSearchConditionCacheList,
 * whose entries are drawn as rows that can run their search again.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.SearchCondition;
import com.entity.TreeElementModel;
import com.selvotro.customview.CustomTouchView;
import com.util.HttpUtil;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SchoolSearchActivity implements WebServiceHelper.InsertSoapObject {
	List<TreeElementModel> city_contents = null;
	private Context mcontext;
	private ViewGroup mainView;
	private RequestServiceClass requestUtil;
	private EditText key_text;
	private String searchString = null;
	private CustomTouchView searchTypeToJobName;
	private CustomTouchView searchTypeToCompnayName;
	private CustomTouchView searchTypeToAllContent;
	/**
	 * Holds what Tools.setSoapObject returned in setSoapObjectProperty; the handler caches the
	 * current condition only when this is true.
	 */
	private boolean searchChange;
	private Dialog dialog;
	private RelativeLayout areaCondition;
	public RelativeLayout schoolLayout;
	private RelativeLayout functionsCondition;
	private RelativeLayout industryCondition;
	private RelativeLayout publishDateCondition;
	/**
	 * Index of the highlighted search type, 0 by default; onResume reapplies it so the highlight
	 * picks up the current keywordColor.
	 */
	private int selectTypeIndex;
	private LayoutInflater inflater;
	/**
	 * True while a search started from a cached row is running: setSoapObjectProperty then sends
	 * Tools.historySchoolSearchCondition, and the handler skips adding it to the cache again.
	 */
	private boolean isCacheSearch = false;
	/**
	 * Label of the highlighted search type; chanageStyle always recolours the job-name label
	 * through this field, whichever type is selected.
	 */
	private TextView currentTextView;
	private int keywordColor;
	private LinearLayout searchButton;

	public SchoolSearchActivity(Context _context) {
		this.mcontext = _context;
	}

	/** 更换皮肤 */
	public void chanageStyle() {
		// Every later highlight uses this colour; until chanageStyle runs, it is still the int
		// default 0.
		keywordColor = SkinUpdateUtil.loadSkinColor(mcontext);
		// 更换字体颜色
		SkinUpdateUtil.foreachTextViewChanageColor(mainView, keywordColor);
		// 更换CustomTouchView 字体颜色
		currentTextView = (TextView) searchTypeToJobName.getChildAt(0);
		currentTextView.setTextColor(keywordColor);
		// 替换搜索按钮背景
		searchButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
	}

	/**
	 * Created in onCreate and handed to RequestServiceClass, so every search result comes back
	 * through this handler.
	 */
	private Handler searchHanlder;

	public View onCreate() {
		inflater = LayoutInflater.from(mcontext);
		mainView = (ViewGroup) inflater.inflate(R.layout.search_home, null);
		searchHanlder = new Handler() {
			public void handleMessage(Message msg) {
				// Code 0 needs Tools.jobinfoList to hold at least one entry whose data count is a
				// decimal integer string, since both get(0) and parseInt are applied to it
				// directly.
				if (msg.what == 0) {
					Tools.schoolSearchCondition.setRecordNumber(Integer
							.parseInt(Tools.jobinfoList.get(0).getDataCount()));
					// When this is skipped, searchString keeps its last value: for a cache search
					// it was already set by the row's click listener; otherwise it is whatever the
					// previous search left.
					if (searchChange && !isCacheSearch) {// 搜索条件有变化且不是缓存搜索
						SearchCondition sc = new SearchCondition(
								Tools.schoolSearchCondition);
						// The spliced string ends with "+", so dropping the last character and
						// cutting with length 15 turns "java+X+" into "java+X" before the cut.
						searchString = spliceSearchString(sc);
						// 默认读取15个字符
						searchString = Tools.subValue(searchString.substring(0,
								searchString.length() - 1), 15);
						// The entry is added only when Tools.checkObjectIsExist reports no
						// matching entry, so the same condition is not listed twice.
						if (!Tools.checkObjectIsExist(sc,
								Tools.SchoolSearchConditionCacheList)) {
							Tools.SchoolSearchConditionCacheList.add(sc);
						}
					}

					// The results screen reads the school flag, the title text and whether this
					// was a cache search from these extras.
					Intent intnet = new Intent(mcontext,
							SearchJobResultActivity.class);
					intnet.putExtra("isSchoolSearch", true);
					intnet.putExtra("activityTitleBySearchString", searchString);
					intnet.putExtra("isCacheSearch", isCacheSearch);
					mcontext.startActivity(intnet);
				} else if (msg.what == 290) {
					Toast.makeText(mcontext, "没有搜索到想匹配的职位",
							3000).show();
				} else if (msg.what == 324) {
					Toast.makeText(mcontext, msg.obj.toString(),
							3000).show();
				}
				// Runs after every message code, including codes not handled above, so the
				// progress dialog is closed whatever the outcome.
				if (dialog != null) {
					dialog.cancel();
				}
			};
		};
		key_text = (EditText) mainView.findViewById(R.id.search_keyword);
		// One listener serves all three type toggles; it tells them apart by their string tags
		// "0", "1" and "2".
		OnClickListener click = selectSearchType();
		searchTypeToJobName = (CustomTouchView) mainView
				.findViewById(R.id.typeJobName);
		searchTypeToJobName.addClickListener(click);

		searchTypeToCompnayName = (CustomTouchView) mainView
				.findViewById(R.id.typeCompnayName);
		searchTypeToCompnayName.addClickListener(click);
		searchTypeToAllContent = (CustomTouchView) mainView
				.findViewById(R.id.typeAll);
		searchTypeToAllContent.addClickListener(click);
		// search_type 0 == 按职位名称 1 == 按公司名称 2 == 全文 默认选择 职位名称
		searchTypeToJobName.setBackgroundResource(R.drawable.search_type_left_round);

		OnClickListener searchConditionListener = selectConition();
		areaCondition = (RelativeLayout) mainView
				.findViewById(R.id.area_layout);
		areaCondition.setOnClickListener(searchConditionListener);
		// When a GPS city is known, the area row starts with its name as text and its value as
		// tag, the same text and tag pair that getSelectSearchCondition later reads back.
		if (Tools.gpsCityModel != null) {
			TextView areaLabel = (TextView) areaCondition
					.findViewById(R.id.search_item_value);
			areaLabel.setText(Tools.gpsCityModel.getName());
			areaLabel.setTag(Tools.gpsCityModel.getValue());
		}
		// The shared search_home layout hides the major-category row and its divider; this screen
		// makes both visible.
		schoolLayout = (RelativeLayout) mainView
				.findViewById(R.id.school_category_layout);
		schoolLayout.setOnClickListener(searchConditionListener);
		schoolLayout.setVisibility(View.VISIBLE);
		mainView.findViewById(R.id.school_line).setVisibility(View.VISIBLE);
		functionsCondition = (RelativeLayout) mainView
				.findViewById(R.id.functions_layout);
		functionsCondition.setOnClickListener(searchConditionListener);
		industryCondition = (RelativeLayout) mainView
				.findViewById(R.id.industry_layout);
		industryCondition.setOnClickListener(searchConditionListener);

		publishDateCondition = (RelativeLayout) mainView
				.findViewById(R.id.publish_date_layout);
		publishDateCondition.setOnClickListener(searchConditionListener);
		// 初始化搜索请求类
		requestUtil = new RequestServiceClass(searchHanlder, mcontext);
		// 搜索按钮
		searchButton = (LinearLayout) mainView
				.findViewById(R.id.search_button);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent without a network connection; only a toast is shown.
				if (HttpUtil.checkNet(mcontext)) {
					String keyword_value = key_text.getText().toString();
					if (!keyword_value.equals("")) {
						Tools.schoolSearchCondition.setJobKey(keyword_value);
					} else {
						Tools.schoolSearchCondition.setJobKey("");
					}

					// Must run before checkSearchCondition, because it writes the area, function,
					// industry, date and major values that the check reads.
					getSelectSearchCondition(); // 读取所选的搜索条件
					if (Tools.schoolSearchCondition.checkSearchCondition(true)) {
						// Reset before the request so that setSoapObjectProperty sends the fresh
						// condition, not a leftover history one.
						isCacheSearch = false;
						requestUtil.searchJobList(
								SchoolSearchActivity.this, 324, 290, 0,
								"GetSchoolJobList");
						dialog = Tools.progressDialogShow(mcontext);
					} else {
						Toast.makeText(mcontext, "请选填关键字或专业类别",
								1000).show();
					}
				} else {
					Toast.makeText(mcontext, "当前没有网络连接,无法搜索！",
							3000).show();
				}
			}
		});
		// 布局完成后加载缓存列表
		mainView.post(new Runnable() {
			public void run() {
				refreshLoadCacheView();
			}
		});
		return mainView;
	}

	private OnClickListener selectSearchType() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is compared as a String, so a null tag would throw; any other tag still
				// reaches setSearchType below without changing the highlight.
				if (v.getTag().equals("0")) {// 按 职位名称 搜索
					searchTypeViewSelectState(0);
				} else if (v.getTag().equals("1")) {// 按 公司 名称 搜索
					searchTypeViewSelectState(1);
				} else if (v.getTag().equals("2")) {// 按 全文 搜索
					searchTypeViewSelectState(2);
				}
				Tools.schoolSearchCondition.setSearchType(v.getTag().toString());
			}
		};
	}

	/**
	 * 搜索类型 选择样式
	 * 
	 * @param mark
	 * 			  0 按职位名称 搜索 1按 公司 名称 搜索 2按 全文 搜索
	 */
	private void searchTypeViewSelectState(int mark) {
		// All three toggles are first reset to no background and the normal text colour, so only
		// the chosen one stays highlighted; an unknown mark leaves none highlighted.
		selectTypeIndex = mark;
		// 去除背景颜色
		searchTypeToJobName.setBackgroundDrawable(null);
		TextView jobNameLabel = (TextView) searchTypeToJobName.getChildAt(0);
		jobNameLabel.setTextColor(mcontext.getResources().getColor(
				R.color.all_text_color));
		searchTypeToCompnayName.setBackgroundDrawable(null);
		TextView companyNameLabel = (TextView) searchTypeToCompnayName.getChildAt(0);
		companyNameLabel.setTextColor(mcontext.getResources().getColor(
				R.color.all_text_color));
		searchTypeToAllContent.setBackgroundDrawable(null);
		TextView allContentLabel = (TextView) searchTypeToAllContent.getChildAt(0);
		allContentLabel.setTextColor(mcontext.getResources().getColor(
				R.color.all_text_color));
		// 设置背景，设置颜色
		switch (mark) {
		case 0:
			searchTypeToJobName.setBackgroundResource(R.drawable.search_type_left_round);
			jobNameLabel.setTextColor(keywordColor);
			currentTextView = jobNameLabel;
			break;
		case 1:
			searchTypeToCompnayName
					.setBackgroundResource(R.drawable.search_type_center_round);
			companyNameLabel.setTextColor(keywordColor);
			currentTextView = companyNameLabel;
			break;
		case 2:
			searchTypeToAllContent.setBackgroundResource(R.drawable.search_type_right_round);
			allContentLabel.setTextColor(keywordColor);
			currentTextView = allContentLabel;
			break;
		default:
			break;
		}
	}

	/**
	 * 获取SearchCondition
	 */
	private void getSelectSearchCondition() {
		// Each row is stored as "tag,text", for example tag "A1" and text "X" give "A1,X". A row
		// left at its "all" text, or the date row at "unlimited", gives "". A null tag becomes the
		// text "null" through string concatenation.
		TextView areaLabel = (TextView) areaCondition
				.findViewById(R.id.search_item_value);
		String area = "";
		if (!areaLabel.getText().toString().contains("所有")) {
			area = areaLabel.getTag() + "," + areaLabel.getText();
		}
		Tools.schoolSearchCondition.setArea(area);

		String jobStation = "";
		TextView jobStationLabel = (TextView) functionsCondition
				.findViewById(R.id.search_item_value);
		if (!jobStationLabel.getText().toString().contains("所有")) {
			jobStation = jobStationLabel.getTag() + "," + jobStationLabel.getText();
		}
		Tools.schoolSearchCondition.setJobStation(jobStation);

		String industry = "";
		TextView industryLabel = (TextView) industryCondition
				.findViewById(R.id.search_item_value);
		if (!industryLabel.getText().toString().contains("所有")) {
			industry = industryLabel.getTag() + "," + industryLabel.getText();
		}
		Tools.schoolSearchCondition.setJobIndustry(industry);

		String pubDate = "";
		TextView pubDateLabel = (TextView) publishDateCondition
				.findViewById(R.id.search_item_value);
		if (!pubDateLabel.getText().toString().contains("不限")) {
			pubDate = pubDateLabel.getTag() + "," + pubDateLabel.getText();
		}
		Tools.schoolSearchCondition.setPubdate(pubDate);

		String special = "";
		TextView specialLabel = (TextView) schoolLayout
				.findViewById(R.id.search_item_value);
		if (!specialLabel.getText().toString().contains("所有")) {
			special = specialLabel.getTag() + "," + specialLabel.getText();
		}
		Tools.schoolSearchCondition.setSpecial(special);
	}

	/**
	 * Every condition row shares this listener, which keeps the tapped row's value label in the
	 * shared Tools.changeTextView and starts CityActivity with an Operat code and a title for that
	 * row.
	 */
	private OnClickListener selectConition() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 保存选择的当前对象
				Tools.changeTextView = (TextView) v
						.findViewById(R.id.search_item_value);
				Intent intnet = new Intent(mcontext, CityActivity.class);
				intnet.putExtra("isSchoolCondition", true);
				// Rows are matched by identity against the stored fields; a view matching none
				// starts CityActivity with only isSchoolCondition set.
				if (v == functionsCondition) {// 职能
					intnet.putExtra("Operat", "ZHINENG");
					intnet.putExtra("DataViewTitle", "选择职能");
				} else if (v == industryCondition) {// 行业
					intnet.putExtra("Operat", "HANGYE");
					intnet.putExtra("DataViewTitle", "选择行业");
				} else if (v == areaCondition) {// 地址
					intnet.putExtra("DataViewTitle", "选择地点");
					intnet.putExtra("Operat", "CITY");
				} else if (v == publishDateCondition) {// 职位发布日期
					intnet.putExtra("Operat", "RIQI");
					intnet.putExtra("DataViewTitle", "职位发布日期");
				} else if (v == schoolLayout) {// 专业目录
					intnet.putExtra("Operat", "STYPE");
					intnet.putExtra("DataViewTitle", "选择专业类别");
				}
				mcontext.startActivity(intnet);
			}
		};
	}

	@Override
	public void setSoapObjectProperty(SoapObject rpc) {
		// The condition sent depends on isCacheSearch, which the click listeners set before
		// calling searchJobList, and the result decides whether the handler caches the condition.
		searchChange = Tools.setSoapObject(rpc, "1", true,
				isCacheSearch ? Tools.historySchoolSearchCondition
						: Tools.schoolSearchCondition);

	}

	public void onResume() {
		// The rows are rebuilt only when the list reports a change, and the flag is then reset so
		// the next resume does not rebuild them again.
		if (Tools.SchoolSearchConditionCacheList.isArrayChange()) {
			refreshLoadCacheView();
			Tools.SchoolSearchConditionCacheList.restArrayChange();
		}
		searchTypeViewSelectState(selectTypeIndex);
	};

	/**
	 * 加载缓存列表视图
	 */
	public void refreshLoadCacheView() {
		LinearLayout sc_layout = (LinearLayout) mainView
				.findViewById(R.id.search_condition_layout);
		// An empty list leaves the layout as it is, so earlier rows are not cleared.
		int size = Tools.SchoolSearchConditionCacheList.size();
		if (size != 0) {
			sc_layout.removeAllViews();
			for (int i = 0; i < size; i++) {
				SearchCondition sc = Tools.SchoolSearchConditionCacheList
						.get(i);
				View cacheView = inflater.inflate(
						R.layout.search_condition_cache_item, null);
				// The row's position is kept as its tag, and the click listener uses it to look up
				// the list entry when the row is tapped.
				cacheView.setTag(i);
				cacheView.setFocusable(true);
				cacheView.requestFocus();
				// 加载 OnClick 事件,加载记录查询数
				cacheView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (HttpUtil.checkNet(mcontext)) {
							isCacheSearch = true;
							// The list entry is wrapped in a new SearchCondition held in
							// Tools.historySchoolSearchCondition, which setSoapObjectProperty
							// sends because isCacheSearch is true.
							Tools.historySchoolSearchCondition = new SearchCondition(
									Tools.SchoolSearchConditionCacheList.get((Integer) v
											.getTag()));
							// The results page is titled with this entry, not the last fresh search.
							searchString = spliceSearchString(Tools.historySchoolSearchCondition);
							searchString = Tools.subValue(searchString.substring(0,
									searchString.length() - 1), 15);
							requestUtil.searchJobList(
									SchoolSearchActivity.this, 324, 290, 0,
									"GetSchoolJobList");
							dialog = Tools.progressDialogShow(mcontext);
						} else {
							Toast.makeText(mcontext, "当前没有网络连接",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Only lists of one to three entries get a background, and every such row gets the
				// same one. For two or three entries, a 1-pixel divider goes before each row after
				// the first, so three entries give row, line, row, line, row. Larger lists get
				// neither.
				switch (size) {
				case 1:// 中间背景
					cacheView
							.setBackgroundResource(R.drawable.center_round_bg_skin);
					break;
				case 2:
					switch (i) {
					case 0:
						cacheView
								.setBackgroundResource(R.drawable.center_round_bg_skin);
						break;
					case 1:
						View view = new View(mcontext);
						view.setBackgroundColor(mcontext.getResources()
								.getColor(R.color.table_item_line_color));
						view.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, 1));
						sc_layout.addView(view);
						cacheView
								.setBackgroundResource(R.drawable.center_round_bg_skin);
						break;
					}
					break;
				case 3:
					switch (i) {
					case 0:
						cacheView
								.setBackgroundResource(R.drawable.center_round_bg_skin);
						break;
					case 1:
						View view = new View(mcontext);
						view.setBackgroundColor(mcontext.getResources()
								.getColor(R.color.table_item_line_color));
						view.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, 1));
						sc_layout.addView(view);
						cacheView
								.setBackgroundResource(R.drawable.center_round_bg_skin);
						break;
					case 2:
						View view1 = new View(mcontext);
						view1.setBackgroundColor(mcontext.getResources()
								.getColor(R.color.table_item_line_color));
						view1.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, 1));
						sc_layout.addView(view1);
						cacheView
								.setBackgroundResource(R.drawable.center_round_bg_skin);
						break;
					}
					break;
				}
				// The row title uses the same splice as the result title, with the trailing "+"
				// dropped, but is cut with length 11 instead of 15.
				String conditionString = spliceSearchString(sc);
				conditionString = Tools.subValue(conditionString.substring(0,
						conditionString.length() - 1), 11);
				((TextView) cacheView.findViewById(R.id.search_item_name))
						.setText(conditionString);

				TextView totalView = (TextView) cacheView
						.findViewById(R.id.search_item_value);
				totalView.setTextColor(keywordColor);
				// Shows the record count saved by the handler when this condition was cached,
				// drawn in the skin colour.
				totalView.setText("共" + sc.getRecordNumber() + "条");
				sc_layout.addView(cacheView);
			}
		}
	}

	/**
	 * 拼接搜索条件
	 * @param sc
	 * 		  搜索条件
	 * @return
	 * 		  (String)合成的搜索语句
	 */
	private String spliceSearchString(SearchCondition sc) {
		// Each part is read with the false argument, and the keyword, major, area, function,
		// industry and date values are then joined in that order.
		String jobkey = sc.getJobKey();
		String areaa = sc.getArea(false);
		String jobSataionStr = sc.getJobStation(false);
		String jobIndustryStr = sc.getJobIndustry(false);
		String special = sc.getSpecial(false);
		String date = sc.getPubdate(false);
		// Each non-empty part is followed by "+", in the order keyword, major,
		// area, function, industry, date. For example, keyword "java" and area "X" with nothing
		// else give "java+X+".
		String conditionStr = jobkey.equals("") ? "" : jobkey + "+";
		conditionStr += special.equals("") ? "" : special + "+";
		conditionStr += areaa.equals("") ? "" : areaa + "+";
		conditionStr += jobSataionStr.equals("") ? "" : jobSataionStr + "+";
		conditionStr += jobIndustryStr.equals("") ? "" : jobIndustryStr + "+";
		conditionStr += date.equals("") ? "" : date + "+";
		// An all-empty condition returns "", and the callers' substring(0, length - 1) would then
		// throw StringIndexOutOfBoundsException, so callers need at least one part set.
		return conditionStr;
	}
}
