/*
 * Builds the panel once in createView from the located city and its districts, ROW_SIZE tags to a
 * row. Each tag carries its district node as its tag. A tap writes that district into the shared
 * search condition, starts the job-list request with searchHanlder as the reply target and shows a
 * progress dialog. The handler then opens the results screen or shows a toast, and dismisses the
 * dialog in every case.
 */
package com.selvotro.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.TreeElementModel;
import com.selvotro.R;
import com.selvotro.SearchJobResultActivity;
import com.util.DatabaseHelper;
import com.util.HttpUtil;
import com.util.RequestServiceClass;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The area tag cloud beside the job map: one TagsTextView for each district of the located city
 * (from the City table). Tapping a tag searches jobs of that district with the current search
 * condition and opens the results, the way the search panel does.
 */
public class AreaCloudTagsView {
	/**
	 * Tags in a row of the panel.
	 */
	private static final int ROW_SIZE = 4;
	/**
	 * Held for the object's lifetime and used for inflating, toasts, the dialog and starting the
	 * results screen.
	 */
	Context mcontext;
	private Dialog dialog;
	/**
	 * Set on each tap and read by the handler as the results title, so it names the last district
	 * tapped.
	 */
	private String areaName;

	/**
	 * Message codes as in SearchActivity: 0 results arrived, 290 nothing found, 324 request
	 * failed with msg.obj as the text.
	 */
	private final Handler searchHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Intent intent = new Intent(mcontext, SearchJobResultActivity.class);
				intent.putExtra("isSchoolSearch", false);
				intent.putExtra("activityTitleBySearchString", areaName);
				intent.putExtra("isCacheSearch", false);
				mcontext.startActivity(intent);
			} else if (msg.what == 290) {
				Toast.makeText(mcontext, "没有搜索到想匹配的职位", 3000).show();
			} else if (msg.what == 324) {
				// Code 324 relies on msg.obj being non-null.
				Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
			}
			// Dismissed after every code, including codes not listed above.
			if (dialog != null)
				dialog.dismiss();
		}
	};

	public AreaCloudTagsView(Context _context) {
		mcontext = _context;
	}

	public View createView() {
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.arae_cloud_tags, null);
		TextView titleLabel = (TextView) mainView.findViewById(R.id.textView1);
		LinearLayout tagsPanel = (LinearLayout) mainView.findViewById(R.id.keywordsflow);
		// Without a located city, the panel stays empty and only the title explains why.
		if (Tools.gpsCityModel == null) {
			titleLabel.setText("未能定位当前城市");
			return mainView;
		}
		// A copy, so the districts are not added to the shared located-city model.
		TreeElementModel city = new TreeElementModel(Tools.gpsCityModel.getName(),
				Tools.gpsCityModel.getValue());
		// The districts are read back from the copy's children after this call.
		new DatabaseHelper(mcontext).getChildCity(city);
		titleLabel.setText(city.getName() + " 各区域职位");
		List<TreeElementModel> areas = city.getChilds();
		LinearLayout row = null;
		for (int i = 0; i < areas.size(); i++) {
			// A new row starts every ROW_SIZE tags, so 10 districts give rows of 4, 4 and 2.
			if (i % ROW_SIZE == 0) {
				row = new LinearLayout(mcontext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				tagsPanel.addView(row);
			}
			TagsTextView tag = new TagsTextView(mcontext);
			// Width 0 with weight 1 splits a row evenly among its tags, so each tag in a 2-tag
			// last row gets half the width, wider than the tags above.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// The margins are raw pixels; text size 15 is in sp.
			params.setMargins(5, 5, 5, 5);
			tag.setLayoutParams(params);
			tag.setGravity(Gravity.CENTER);
			tag.setTextSize(15);
			tag.setText(areas.get(i).getName());
			// The node itself is the tag, and tagClick reads it back.
			tag.setTag(areas.get(i));
			tag.setOnClickListener(tagClick);
			row.addView(tag);
		}
		return mainView;
	}

	private final View.OnClickListener tagClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a network, neither the request nor the dialog is started.
			if (!HttpUtil.checkNet(mcontext)) {
				Toast.makeText(mcontext, "当前没有网络连接,无法搜索！", 3000).show();
				return;
			}
			TreeElementModel area = (TreeElementModel) v.getTag();
			areaName = area.getName();
			// The area is stored as "value,name", as the search panel does.
			Tools.searchCondition.setArea(area.getValue() + "," + area.getName());
			// The previous job list is dropped before the new request.
			Tools.jobinfoList = null;
			// The codes 324, 290 and 0 passed here are the ones searchHanlder handles.
			new RequestServiceClass(searchHanlder, mcontext).searchJobList(
					new WebServiceHelper.InsertSoapObject() {
						@Override
						public void setSoapObjectProperty(SoapObject rpc) {
							// Builds the request from the shared condition just updated, so the
							// tapped district is included.
							Tools.setSoapObject(rpc, "1", false, Tools.searchCondition);
						}
					}, 324, 290, 0, "GetJobList");
			// Stored in dialog so searchHanlder can dismiss it when the reply comes.
			dialog = Tools.progressDialogShow(mcontext);
		}
	};
}
