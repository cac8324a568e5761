/*
 * Binds JobInfo items to job-result rows, reusing inflated rows through a ViewHolder kept in the
 * view's tag. Each row shows name, area, headcount or company, date and claims, with a page marker
 * on the first row of each Tools.pageSize block, a skin colour and a grey highlight for jobs whose
 * id is in Tools.selectJobIds. The isHide and isShowMark flags shape the checkbox and marker, and
 * hideCheckBox should be called before rows are inflated because inflation reads isHide. When
 * isShowMark is false, checkbox changes are forwarded to the listener from setCheckBoxchange, so
 * it must be set first.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.entity.JobInfo;
import com.selvotro.R;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import java.util.List;

public class SearchJobResultAdapter extends BaseAdapter {
	List<JobInfo> mjobDatas;
	LayoutInflater inflater;
	private boolean isHide = false;
	private boolean isShowMark = true;
	CompoundButton.OnCheckedChangeListener selectListener;
	/**
	 * One holder field is reassigned on every getView call and only used within that call.
	 */
	ViewHolder holder = null;
	private Context context;
	/**
	 * Screen metrics, used to turn the 25 dp marker padding into pixels.
	 */
	private DisplayMetrics dm;
	private boolean isJobList;

	@Override
	public int getCount() {
		return mjobDatas.size();
	}

	public List<JobInfo> getData() {
		return mjobDatas;
	}
	
	public void setData(List<JobInfo> data){
		mjobDatas = data;
	}

	public SearchJobResultAdapter(List<JobInfo> jobdatas, Context _context,boolean isJob) {
		dm = _context.getResources().getDisplayMetrics();
		this.mjobDatas = jobdatas;
		this.inflater = LayoutInflater.from(_context);
		this.context = _context;

		isJobList = isJob;
	}

	public SearchJobResultAdapter(List<JobInfo> jobdatas, Context _context,
			boolean isJob, boolean _isShowMark) {
		this(jobdatas, _context,isJob);
		isShowMark = _isShowMark;
	}

	@Override
	public JobInfo getItem(int position) {
		// Positions at or past the data size return null here and are reported disabled by
		// isEnabled.
		if (position < mjobDatas.size()) {
			return mjobDatas.get(position);
		}
		return null;
	}

	@Override
	public boolean isEnabled(int position) {
		if (position < mjobDatas.size()) {
			return true;
		}
		return false;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void hideCheckBox(boolean hide) {
		isHide = hide;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JobInfo _job = mjobDatas.get(position);
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.search_job_result_listview_item, null);
			
			// Rows of non-job lists lose the layout's background.
			if(!isJobList)  convertView.setBackgroundDrawable(null);
			
			holder.jobName = ((TextView) convertView.findViewById(R.id.jobName));
			holder.address = ((TextView) convertView.findViewById(R.id.address));
			holder.selectedItem = convertView
					.findViewById(R.id.item_selected_layout);
			holder.panelFame = convertView.findViewById(R.id.panelFrameLayout);
			holder.companyName = ((TextView) convertView
					.findViewById(R.id.companyName));
			holder.publishDate = ((TextView) convertView
					.findViewById(R.id.publishDate));
			holder.jobClaim = ((TextView) convertView
					.findViewById(R.id.jobClaimLabel));
			holder.companyClaim = ((TextView) convertView
					.findViewById(R.id.companyClaimLabel));
			holder.selectJobCheckBox = ((CheckBox) convertView
					.findViewById(R.id.selectjobBox));
			// Set only when the row is inflated; rebinding below may change it per item.
			holder.selectJobCheckBox.setVisibility(isHide ? View.GONE
					: View.VISIBLE);
			holder.showPageLabel = ((TextView) convertView
					.findViewById(R.id.curretnPagetextView));
			holder.pagePanel = convertView.findViewById(R.id.pagePanelLayout);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The headcount is shown as "招聘人数：" plus the number; when it is null the company name is
		// shown in its place.
		String num = _job.getNum();

		if (num == null) {
			num = _job.getCname();
		} else {
			num = "招聘人数：" + num;
		}

		//换肤
		int color = SkinUpdateUtil.loadSkinColor(context, 1);
		
		holder.jobName.setTextColor(color);
		
		holder.jobName.setText(_job.getJobName());
		holder.address.setText(_job.getArea());
		holder.companyName.setText(num);
		holder.publishDate.setText(_job.getUpdateTime());

		holder.companyClaim
				.setVisibility(_job.getCompanyClaim() == null ? View.GONE
						: View.VISIBLE);
		holder.companyClaim.setText(_job.getCompanyClaim());
		holder.jobClaim.setVisibility(_job.getJobClaim() == null ? View.GONE
				: View.VISIBLE);

		StringBuffer sbText = new StringBuffer();
		sbText.append("<font color='#333333'>要求: </font>");
		sbText.append("<font color='#666666'>" + _job.getJobClaim() + "</font>");
		holder.jobClaim.setText(Html.fromHtml(sbText.toString()));

		// 根据是否需要分页展示

		if (_job.getJobClaim() == null) {
			holder.pagePanel.setVisibility(View.GONE);
		} else if (isShowMark) {
			holder.pagePanel.setVisibility(View.VISIBLE);
			// With pageSize 10, positions 0, 10 and 20 show the marker labelled "第1页", "第2页" and
			// "第3页", and the address gets 25 dp of right padding; other rows hide the marker and
			// reset the padding, which recycled rows need.
			if (position % Tools.pageSize == 0) {
				holder.address.setPadding(0, 0, (int) (25 * dm.density), 0);
				holder.pagePanel.setVisibility(View.VISIBLE);
			} else {
				holder.pagePanel.setVisibility(View.GONE);
				holder.address.setPadding(0, 0, 0, 0);
			}

			holder.showPageLabel.setText("第" + (position / Tools.pageSize + 1)
					+ "页");
		} else {
			holder.pagePanel.setVisibility(View.GONE);
		}

		if (!isHide) {

			 // Outside select state, a job found in Tools.selectJobIds gets a grey background and
			 // others a transparent one; in select state the background is left as it is.
			 if (!_job.isSelectState()) {
				 String sel = findJobId(_job.getJobId());
				 if (sel != null) {
					holder.selectedItem.setBackgroundColor(Color.parseColor("#BBBBBB"));
				} else {
					holder.selectedItem.setBackgroundResource(android.R.color.transparent);
				}
			}

			holder.selectJobCheckBox.setVisibility(_job.isSelectState() ? View.VISIBLE
					: View.GONE);
			// Rows with a checkbox get no left padding, others 8 pixels.
			int indent = _job.isSelectState() ? 0 : 8;

			holder.panelFame.setPadding(indent, 0, 0, 0);

			// Without marks the checkbox is always shown, and a change stores the state on the job
			// and calls selectListener with a null button.
			if (!isShowMark) {
				holder.selectJobCheckBox.setEnabled(true);
				holder.selectJobCheckBox.setVisibility(View.VISIBLE);
				convertView.setPadding(0, 0, 0, 0);
				holder.selectJobCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								_job.setChecked(isChecked);
								selectListener.onCheckedChanged(null, isChecked);
							}
						});
			}
		} else {
			holder.panelFame.setPadding(8, 0, 0, 0);
		}

		//换肤
		Drawable pagePanelBg = holder.pagePanel.getBackground();
		// The pager background takes the current skin index as its drawable level.
		pagePanelBg.setLevel(SkinUpdateUtil.SkinIndex);
		
		// Runs after the listener is attached, so if a recycled box changes state here,
		// selectListener is notified too.
		holder.selectJobCheckBox.setChecked(_job.isChecked());
		return convertView;
	}

	public void setCheckBoxchange(CompoundButton.OnCheckedChangeListener listener) {
		selectListener = listener;
	}

	/**
	 * Linear scan of Tools.selectJobIds; returns the matching id or null when absent.
	 */
	public String findJobId(String currentId) {
		for (String id : Tools.selectJobIds) {
			if (id.equals(currentId))
				return id;
		}
		return null;
	}

	public class ViewHolder {
		TextView jobName;
		TextView address;
		TextView companyName;
		TextView publishDate;
		TextView companyClaim;
		TextView jobClaim;
		TextView showPageLabel;

		public CheckBox selectJobCheckBox;

		View selectedItem;
		View panelFame;
		View pagePanel;
	}
}
