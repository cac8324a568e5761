/*
 * Filters a two-level list of TreeElementModel entries by the text typed into an EditText and
 * shows the matches as a flat list in a ListView. Tapping a row writes that entry's value into a
 * shared search condition in Tools and finishes the activity. The constructor hooks the text
 * listener; each change runs searchText on a new thread and posts the result with code 99 to the
 * handler, which rebuilds the adapter on the handler's thread. setParmas must be called first,
 * because loadListviewData shows nothing while operatString is null.
 */
package com.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.entity.TreeElementModel;
import com.selvotro.resume.entity.TextListener;
import com.util.Tools;

import java.util.ArrayList;
import java.util.List;

/********
 * 搜索函数，根据条件类，查找数据
 */
public class SearchData {
	EditText searchEdit;
	ListView mlistview;
	List<TreeElementModel> dataSource;
	/**
	 * Chooses which condition field a tap writes: CITY, ZHINENG, HANGYE, RIQI or STYPE; any other
	 * value writes nothing but still finishes the activity.
	 */
	String operatString;
	Activity mactivity;
	/**
	 * When true, taps write to Tools.schoolSearchCondition instead of Tools.searchCondition; STYPE
	 * writes to the school condition either way.
	 */
	boolean isShchool;

	public SearchData(List<TreeElementModel> _data, EditText _searchEdit,
			ListView listview, Activity _activity) {
		this.dataSource = _data;
		this.searchEdit = _searchEdit;
		this.mlistview = listview;
		this.mactivity = _activity;
		searchEdit.addTextChangedListener(textList);
	}

	public void setParmas(String operaStr,boolean _isShchool) {
		this.operatString = operaStr;
		isShchool = _isShchool;
		// Shows the whole unfiltered data as soon as the parameters are known.
		loadListviewData(dataSource);
	}

	TextListener textList = new TextListener() {

		@Override
		public void textChanged(final CharSequence s) {

			// The search runs off the calling thread, and its list travels back through the
			// handler so that the ListView is only changed on the handler's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = new Message();
					message.obj = searchText(s.toString());
					// 99 is the only code handleMessage acts on.
					message.what = 99;
					hanlder.sendMessage(message);
				}

			}).start();

		}
	};

	Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 99) {
				loadListviewData((List<TreeElementModel>) msg.obj);
			}
		}
	};

	/**
	 * Matching is a case-sensitive contains on parents and their direct children, flattened in
	 * tree order with each parent before its own matching children; empty text matches every
	 * entry, so parent "广东" with child "广州" both appear for "" or "广".
	 */
	public List<TreeElementModel> searchText(String text) {
		List<TreeElementModel> searchData = new ArrayList<TreeElementModel>();
		for (TreeElementModel model : dataSource) {
			if (model.getName().contains(text)) {
				searchData.add(model);
			}
			for (TreeElementModel childModel : model.getChilds()) {
				if (childModel.getName().contains(text)) {
					searchData.add(childModel);
				}
			}
		}
		return searchData;
	}

	/**
	 * A null or empty list leaves the current adapter in place, so a search with no matches keeps
	 * the previous rows on screen.
	 */
	private void loadListviewData(List<TreeElementModel> data) {
		if (operatString == null) {
			new Exception("创建对象有请调用setParmas方法,设置对象需要的参数.");
		} else if (data != null && data.size() > 0) {
			// 根据 operatString
			// 决定怎么加载数据，如果地区排序为<所有地区>之类的不能包括在内，其他单选也是如此
			final MultiLevelPopupWindowAdapter adapter = new MultiLevelPopupWindowAdapter(
					data, mactivity);
			adapter.setMultiLevel(false);
			mlistview.setAdapter(adapter);
			mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads from the adapter built from this same data list, so the position maps
					// to the filtered entries.
					TreeElementModel selectModel = (TreeElementModel) adapter.getItem(position);
					String disName = selectModel.getName();
					// A 15-character name keeps its first 12 characters plus "..", then every "全部"
					// is removed from the label.
					if (disName.length() > 12) {
						disName =disName.substring(0, 12) + ".." ;
					}
					disName = disName.replace("全部", "");

					// The shared label's tag gets the value and its text the shortened name.
					if (Tools.changeTextView != null) {
						Tools.changeTextView.setTag(selectModel.getValue());
						Tools.changeTextView.setText(disName);

					}

					// 设置到查询条件中
					if (operatString.equals("CITY")) {
						// Stored as "value,name"; picking the "所有地点" entry stores an empty string,
						// which the two branches below repeat for their own "all" entries.
						String area = "";
						if (!selectModel.getName().equals("所有地点")) {
							area = selectModel.getValue() + ","
									+ selectModel.getName();
						}
						if (isShchool) {
							Tools.schoolSearchCondition.setArea(area);
						} else {
							Tools.searchCondition.setArea(area);
						}
					} else if (operatString.equals("ZHINENG")) {
						String jobStation = "";
						if (!selectModel.getName().equals("所有职能")) {
							jobStation = selectModel.getValue() + ","
									+ selectModel.getName();
						}
						if (isShchool) {
							Tools.schoolSearchCondition.setJobStation(jobStation);
						} else {
							Tools.searchCondition.setJobStation(jobStation);
						}
					} else if (operatString.equals("HANGYE")) {
						String industry = "";
						if (!selectModel.getName().equals("所有行业")) {
							industry = selectModel.getValue() + ","
									+ selectModel.getName();
						}
						if (isShchool) {
							Tools.schoolSearchCondition.setJobIndustry(industry);
						} else {
							Tools.searchCondition.setJobIndustry(industry);
						}
					} else if (operatString.equals("RIQI")) {
						// No "all" entry is checked here, so a date pick is stored as "value,name"
						// in every case.
						if(isShchool){
							Tools.schoolSearchCondition.setPubdate(selectModel.getValue() + ","
									+ selectModel.getName());
						}else{
							Tools.searchCondition.setPubdate(selectModel.getValue() + ","
									+ selectModel.getName());
						}
					} else if (operatString.equals("STYPE")) {
						String special = "";
						if (!selectModel.getName().equals("所有专业类别")) {
							special = selectModel.getValue() + ","
									+ selectModel.getName();
						}
						Tools.schoolSearchCondition
								.setSpecial(special);
					}

					// Closes the screen after every tap.
					mactivity.finish();
				}

			});
		}
	}
}
