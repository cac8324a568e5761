/*
 * Shows one of four paged record lists, chosen by the "action" extra; the service names used per
 * mode are job favorites ("1"), job applications ("2"), résumé views ("3") and company favorites
 * ("4"). onCreate reads the total from the first element of the shared Tools list for that mode
 * and builds a CommAdapter over that list. Scrolling to the footer calls loadData with the next
 * Pageindex. Every request through requestUtil carries a code that comes back as msg.what to the
 * handler, which updates rows, the count and the total bar, or opens a detail screen. Row
 * checkboxes write to the models, and the options menu acts on the checked rows while the context
 * menu acts on one row.
 */
package com.selvotro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.entity.ExamineVitae;
import com.entity.JobInfo;
import com.selvotro.customview.ListFooterView;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * @description 我的招聘通用列表
 */

@SuppressWarnings("unchecked")
public class UserInformationCommListViewActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Total record count reported by the server for the current mode. onCreate seeds it,
	 * successful deletions decrement it, and the scroll code compares it with the adapter's row
	 * count to decide when paging stops.
	 */
	private int count;// 总记录数
	/**
	 * Adapter position of the last visible item, set in onScroll and read in onScrollStateChanged.
	 */
	private int lastItem;
	private ListView listview;
	/**
	 * Value sent as Pageindex. It starts at 1 because onCreate already has the first page, and
	 * only onScrollStateChanged increments it, so a footer retry requests the same page again.
	 */
	private int nowpage = 1;
	private LayoutInflater inflater;
	/**
	 * Text color from the current skin, applied to titles and state labels in every row layout.
	 */
	private int keyworkColor;
	/**
	 * Progress dialog shown around requests; the handler cancels it after most replies.
	 */
	protected Dialog dialog;
	private RequestServiceClass requestUtil;
	private Handler handler;
	private CommAdapter adapter;
	private TextView countTextView;
	/**
	 * Applicant count of the row last tapped in mode "2", passed to the detail screen when the
	 * 13107 reply arrives.
	 */
	private String applyNumber;
	/**
	 * Job chosen through the context menu, kept so the 209220 and 43690 replies know which row to
	 * change.
	 */
	private JobInfo menuSelectJob;
	/**
	 * Mode string from the "action" extra, "1" to "4". Every mode-specific branch in this class
	 * dispatches on it, and any other value builds no adapter.
	 */
	private String actionType;
	private ListFooterView footerLayout;
	/**
	 * Filled by ApplyJobOrDeteleJob with the checked jobs, so the 13124 and 17493 replies can
	 * remove or mark exactly those rows.
	 */
	private final List<JobInfo> selectJobInfo = new ArrayList<JobInfo>();// 记录当前被选中的职位列表
	/**
	 * Same role for the checked companies gathered by deleteSelectAllCompany, used by the 17459
	 * reply.
	 */
	private final List<ExamineVitae> selectcompanys = new ArrayList<ExamineVitae>();
	/**
	 * Company row chosen through the context menu, removed when the 17442 reply reports success.
	 */
	private ExamineVitae menuExamineVitaeModel;
	/**
	 * True while no page request is in flight. loadData clears it and the four page-reply codes
	 * set it again, so scrolling cannot request a second page before the first arrives.
	 */
	private boolean pageLock = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		View mainView = inflater.inflate(R.layout.news_group_layout, null);
		// The extras must carry "action" and "activityTitle"; if "action" is missing, the equals
		// calls below throw.
		Bundle bundle = getIntent().getExtras();
		setContentView(mainView);
		keyworkColor = SkinUpdateUtil.loadSkinColor(this, 1);

		// Created in onCreate on the main thread, so replies sent here run on the UI thread and
		// may touch views and the adapter. msg.what is the code given to the matching request
		// call, and msg.obj carries the server text where a branch reads it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Context mcontext = UserInformationCommListViewActivity.this;
				// These are the codes loadData passes for the four modes. The new page is shown by
				// refreshing the adapter, and unlocking lets the next page be requested.
				if (msg.what == 273 || msg.what == 819 || msg.what == 1092 || msg.what == 1365) {
					pageLock = true;
					adapter.notifyDataSetChanged();
				} else if (msg.what == 3549) {
					footerLayout.showLoadErrorView(new ListFooterView.RestLoadListViewInterface() {
						@Override
						public void restLoadData() {
							loadData();
						}
					});
				} else if (msg.what == 546) {
					if (msg.obj == null) {
						Intent intent = new Intent(UserInformationCommListViewActivity.this, CompanyInformationActivity.class);
						intent.putExtra("urgentJob", false);
						mcontext.startActivity(intent);
					} else {
						Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
					}
				} else if (msg.what == 13107) {
					Intent intent = new Intent(UserInformationCommListViewActivity.this, JobInfoDetailsActivity.class);
					intent.putExtra("Jump", "3");
					intent.putExtra("actionText", "申请人数");
					intent.putExtra("applyNumber", applyNumber);
					mcontext.startActivity(intent);
				} else if (msg.what == 17476) {
					Intent intent = new Intent(UserInformationCommListViewActivity.this, JobInfoDetailsActivity.class);
					intent.putExtra("Jump", "1");
					intent.putExtra("actionText", "申请");
					startActivityForResult(intent, 1);
				} else if (msg.what == 1638) {
					if (msg.obj == null) {
						Intent intent = new Intent(UserInformationCommListViewActivity.this, CompanyInformationActivity.class);
						intent.putExtra("urgentJob", false);
						mcontext.startActivity(intent);
					} else {
						Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
					}
				} else if (msg.what == 13124) {
					String message = msg.obj.toString();
					int index = message.indexOf("↑");
					if (index > 0) {
						int selectCount = 0;
						String[] data = message.split("↑");
						for (String str : data) {
							if (!str.equals("")) {
								Iterator<JobInfo> iterator = ((List<JobInfo>) adapter.getData()).iterator();
								while (iterator.hasNext()) {
									JobInfo _job = iterator.next();
									if (_job.getJobId().equals(str)) {
										iterator.remove();
										selectCount++;
									}
								}
							}
						}
						count = count - selectCount;
					} else if (message.equals("删除成功")) {
						adapter.getData().removeAll(selectJobInfo);
						count = count - selectJobInfo.size();
					}
					Toast.makeText(mcontext, message, 3000).show();
					adapter.notifyDataSetChanged();
					// When no records remain the screen closes. Returning here skips the total bar
					// and the dialog cancel below.
					if (count <= 0) {
						finish();
						return;
					}
					changeTotalBar(count);
				} else if (msg.what == 209220) {
					String message = msg.obj.toString();
					Toast.makeText(mcontext, message, 3000).show();
					if (message.contains("删除成功")) {
						adapter.getData().remove(menuSelectJob);
						count = count - 1;
						if (count != 0) {
							changeTotalBar(count);
						} else {
							finish();
						}
					}
					adapter.notifyDataSetChanged();
				} else if (msg.what == 17493) {
					if (msg.obj.toString().contains("申请成功")) {
						for (JobInfo jobs : selectJobInfo) {
							for (JobInfo _job : (List<JobInfo>) adapter.getData()) {
								if (_job.getJobId().equals(jobs.getJobId())) {
									_job.setApplyState("已申请");
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
				} else if (msg.what == 43690) {
					String message = msg.obj.toString();
					if (message.contains("申请成功")) {
						for (JobInfo _job : (List<JobInfo>) adapter.getData()) {
							if (_job.getJobId().equals(menuSelectJob.getJobId())) {
								_job.setApplyState("已申请");
							}
						}
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(mcontext, message, 3000).show();
				} else if (msg.what == 17442) {
					if (msg.obj.toString().equals("删除成功")) {
						adapter.getData().remove(menuExamineVitaeModel);
						adapter.notifyDataSetChanged();
						count = count - 1;
						if (count != 0) {
							changeTotalBar(count);
						} else {
							finish();
						}
					}
					Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
				} else if (msg.what == 17459) {
					String message = msg.obj.toString();
					int index = message.indexOf("↑");
					if (index > 0) {
						int selectCount = 0;
						String[] data = message.split("↑");
						for (String str : data) {
							if (!str.equals("")) {
								Iterator<ExamineVitae> iterator = ((List<ExamineVitae>) adapter.getData()).iterator();
								while (iterator.hasNext()) {
									ExamineVitae corp = iterator.next();
									if (corp.getCompanyId().equals(str)) {
										iterator.remove();
										selectCount++;
									}
								}
							}
						}
						count = count - selectCount;
					} else if (message.equals("删除成功")) {
						Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
						adapter.getData().removeAll(selectcompanys);
						count = count - selectcompanys.size();
					}
					Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
					if (count <= 0) {
						finish();
						return;
					}
					changeTotalBar(count);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 4626) {
					// 4626 only shows the server text briefly.
					Toast.makeText(mcontext, msg.obj.toString(), 1000).show();
				}
				// Reached after every branch except the two early returns above, closing the
				// dialog opened for the request.
				if (dialog != null) {
					dialog.cancel();
				}
			}
		};

		// Replies to every request made through requestUtil arrive at the handler above, so the
		// handler must exist first.
		requestUtil = new RequestServiceClass(handler, this);
		listview = (ListView) findViewById(R.id.group_news_listview);
		// The footer shows waiting, error and complete states. As an extra list item it makes the
		// list's total item count one more than the record count, which onScroll relies on.
		footerLayout = new ListFooterView(this);
		listview.addFooterView(footerLayout.footerView);// 加在尾部
		// This activity is the scroll listener; paging runs through onScroll and
		// onScrollStateChanged.
		listview.setOnScrollListener(this);

		((TextView) findViewById(R.id.titleLabe)).setText(bundle.getString("activityTitle"));
		countTextView = (TextView) findViewById(R.id.totalCountText);

		findViewById(R.id.back_activity_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});

		// Each mode reads its total from the first element of the shared list it was given, so
		// that list must be non-empty before this activity starts; parseInt throws on non-numeric
		// text.
		actionType = bundle.getString("action");
		if (actionType.equals("1")) {// 职位收藏列表
			changeTotalBar(count = Integer.parseInt(Tools.jobCollectionList.get(0).getDataCount()));
			count = Integer.parseInt(Tools.jobCollectionList.get(0).getDataCount());
			ConfigCollectionListView();
		} else if (actionType.equals("2")) {// 职位申请记录
			changeTotalBar(count = Integer.parseInt(Tools.applyJobRecordList.get(0).getDataCount()));
			count = Integer.parseInt(Tools.applyJobRecordList.get(0).getDataCount());
			ConfigApplyJobListView();
		} else if (actionType.equals("3")) {// 看了我的简历公司
			changeTotalBar(count = Integer.parseInt(Tools.examineVitaeList.get(0).getCount()));
			count = Integer.parseInt(Tools.examineVitaeList.get(0).getCount());
			ConfigLookMeVitae();
		} else if (actionType.equals("4")) {// 收藏的公司列表
			changeTotalBar(count = Integer.parseInt(Tools.companyColletionList.get(0).getCount()));
			count = Integer.parseInt(Tools.companyColletionList.get(0).getCount());
			ConfigCollectionCompany();
		}
		// A long press opens the menu built in onCreateContextMenu, which adds items only in modes
		// "1" and "4".
		registerForContextMenu(listview);
		setTitleStyle();// 设置手机皮肤
	}

	private void changeTotalBar(int total) {
		// For example, a total of 25 shows "[ 共25条记录 ]".
		countTextView.setText("[ 共" + total + "条记录 ]");
	}

	/**
	 * @description 收藏的公司列表
	 */
	private void ConfigCollectionCompany() {
		// Mode "4" draws its rows from the shared company-favorites list.
		adapter = new CommAdapter(this, Tools.companyColletionList);
		adapter.CustomAdapterView(new CommAdapter.AbstractView() {
			@Override
			public View GetView(int position, View convertView) {
				// Checkbox state lives on the model, not the view, so a recycled row shows the
				// tick of the model it now displays.
				final ExamineVitae model = (ExamineVitae) adapter.getItem(position);
				LookMeVitaeViewHolderCache viewholder;
				if (convertView == null) {
					viewholder = new LookMeVitaeViewHolderCache();
					convertView = inflater.inflate(R.layout.collection_company_listview_item, null);
					viewholder.recru_title = (TextView) convertView.findViewById(R.id.collection_companyname_textview);
					viewholder.examine_date = (TextView) convertView.findViewById(R.id.collection_companydate_textview);
					viewholder.jobBox = (CheckBox) convertView.findViewById(R.id.jobBox);
					convertView.setTag(viewholder);
				} else {
					viewholder = (LookMeVitaeViewHolderCache) convertView.getTag();
				}
				viewholder.recru_title.setTextColor(keyworkColor);
				viewholder.recru_title.setText(Tools.subValue(model.getRecruTitle(), 17));
				viewholder.examine_date.setText("收藏时间：" + model.getExamineDate());
				// The click listener is replaced on every bind, so a click always writes to the
				// model shown in this row. setChecked below only restores that model's state.
				viewholder.jobBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						model.setCheck(((CheckBox) v).isChecked());
					}
				});
				viewholder.jobBox.setChecked(model.isCheck());
				return convertView;
			}
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExamineVitae model = (ExamineVitae) adapter.getItem(position);
				if (model != null) {
					dialog = Tools.progressDialogShow(UserInformationCommListViewActivity.this);
					// Loads the tapped company; reply 1638 opens the company screen or shows the
					// error text.
					requestUtil.GetCompanyInfoAndJobList(1638, model.getCompanyId());
				}
			}
		});
	}

	/**
	 * @description 职位收藏列表
	 */
	private void ConfigCollectionListView() {
		// Mode "1" uses the shared saved-jobs list. Checked rows feed the batch actions in
		// ApplyJobOrDeteleJob.
		adapter = new CommAdapter(UserInformationCommListViewActivity.this, Tools.jobCollectionList);
		adapter.CustomAdapterView(new CommAdapter.AbstractView() {
			@Override
			public View GetView(int position, View convertView) {
				final JobInfo _job = (JobInfo) adapter.getItem(position);
				CollectionViewHolder holder;
				if (convertView == null) {
					holder = new CollectionViewHolder();
					convertView = inflater.inflate(R.layout.collection_job_listview_item, null);
					holder.jobName = (TextView) convertView.findViewById(R.id.collection_jobName);
					holder.address = (TextView) convertView.findViewById(R.id.collection_area);
					holder.companyName = (TextView) convertView.findViewById(R.id.collection_companyName);
					holder.publishDate = (TextView) convertView.findViewById(R.id.collection_applyDate);
					holder.job_state = (TextView) convertView.findViewById(R.id.job_state_textview);
					holder.selectJobCheckBox = (CheckBox) convertView.findViewById(R.id.jobBox);
					holder.apply_state = (TextView) convertView.findViewById(R.id.collection_applyJobState);
					convertView.setTag(holder);
				} else {
					holder = (CollectionViewHolder) convertView.getTag();
				}
				holder.jobName.setTextColor(keyworkColor);
				// Tools.subValue cuts each text to a per-field length: 17 for the job name, 23 for
				// area and company.
				holder.jobName.setText(Tools.subValue(_job.getJobName(), 17));
				holder.address.setText(Tools.subValue("地点: " + _job.getArea(), 23));
				holder.companyName.setText(Tools.subValue(_job.getCname(), 23));
				holder.publishDate.setText("收藏时间: " + _job.getUpdateTime());
				holder.apply_state.setText(_job.getApplyState());
				holder.apply_state.setTextColor(keyworkColor);
				holder.job_state.setText("状态: " + _job.getJobState());
				holder.job_state.setTextColor(keyworkColor);
				holder.selectJobCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_job.setChecked(((CheckBox) v).isChecked());
					}
				});
				holder.selectJobCheckBox.setChecked(_job.isChecked());
				return convertView;
			}
		});
		listview.setAdapter(adapter);
		// listView 点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JobInfo _job = (JobInfo) adapter.getItem(position);
				if (_job != null) {
					// Reply 17476 opens details for a result, so applying there comes back through
					// onActivityResult.
					requestUtil.GetJobItemDetails(17476, _job.getJobId());
					dialog = Tools.progressDialogShow(UserInformationCommListViewActivity.this);
				}
			}
		});
	}

	/**
	 * @description 职位申请记录
	 */
	private void ConfigApplyJobListView() {
		// Mode "2" uses the shared applications list. These rows have no checkbox, and the
		// applicant count appears only as a toast or on the detail screen.
		adapter = new CommAdapter(UserInformationCommListViewActivity.this, Tools.applyJobRecordList);
		adapter.CustomAdapterView(new CommAdapter.AbstractView() {
			@Override
			public View GetView(int position, View convertView) {
				final JobInfo _job = (JobInfo) adapter.getItem(position);
				CollectionViewHolder holder;
				if (convertView == null) {
					holder = new CollectionViewHolder();
					convertView = inflater.inflate(R.layout.applyjob_listview_item, null);
					holder.jobName = (TextView) convertView.findViewById(R.id.apply_jobName);
					holder.address = (TextView) convertView.findViewById(R.id.apply_area);
					holder.companyName = (TextView) convertView.findViewById(R.id.apply_companyName);
					holder.publishDate = (TextView) convertView.findViewById(R.id.apply_publishDate);
					holder.vitaeName = (TextView) convertView.findViewById(R.id.apply_vitae_name);
					convertView.setTag(holder);
				} else {
					holder = (CollectionViewHolder) convertView.getTag();
				}
				// Bound on every call, so a recycled row shows its own job's number.
				convertView.findViewById(R.id.applynumber).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(UserInformationCommListViewActivity.this, _job.getJobApplyNumber(), 3000).show();
					}
				});
				// The setters run inside a try, so a failure while filling one row is logged and
				// the row is still returned.
				try {
					holder.jobName.setTextColor(keyworkColor);
					holder.jobName.setText(Tools.subValue(_job.getJobName(), 17));
					holder.address.setText("地点：  " + _job.getArea());
					holder.companyName.setText(Tools.subValue(_job.getCname(), 29));
					holder.vitaeName.setText("应用简历：  " + _job.getVitaeName());
					holder.publishDate.setText("申请时间：  " + _job.getUpdateTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JobInfo _job = (JobInfo) adapter.getItem(position);
				if (_job != null) {
					// The count is stored before the request because the 13107 reply reads it from
					// this field, not from the message.
					applyNumber = _job.getJobApplyNumber();
					requestUtil.GetJobItemDetails(13107, _job.getJobId());
					dialog = Tools.progressDialogShow(UserInformationCommListViewActivity.this);
				}
			}
		});
	}

	/**
	 * @description 看过我的简历公司
	 */
	private void ConfigLookMeVitae() {
		// Mode "3" uses the shared résumé-view list, with read-only rows and no checkbox.
		adapter = new CommAdapter(this, Tools.examineVitaeList);
		adapter.CustomAdapterView(new CommAdapter.AbstractView() {
			@Override
			public View GetView(int position, View convertView) {
				final ExamineVitae model = (ExamineVitae) adapter.getItem(position);
				LookMeVitaeViewHolderCache viewholder;
				if (convertView == null) {
					viewholder = new LookMeVitaeViewHolderCache();
					convertView = inflater.inflate(R.layout.recruitment_lisetview_itme, null);
					viewholder.recru_title = (TextView) convertView.findViewById(R.id.recruitment_title);
					viewholder.company_nature = (TextView) convertView.findViewById(R.id.recruitment_remark);
					viewholder.examine_date = (TextView) convertView.findViewById(R.id.recruitment_pubdate);
					viewholder.examine_number = (TextView) convertView.findViewById(R.id.examine_number);
					convertView.setTag(viewholder);
				} else {
					viewholder = (LookMeVitaeViewHolderCache) convertView.getTag();
				}
				viewholder.recru_title.setTextColor(keyworkColor);
				viewholder.recru_title.setText(Tools.subValue(model.getRecruTitle(), 19));
				viewholder.company_nature.setText(Tools.subValue(model.getCompanyNature(), 19));
				StringBuffer numbarText = new StringBuffer();
				numbarText.append("<font color='#666666'>浏览次数：   </font>");
				numbarText.append("<font color='#666666'>" + model.getExamineNumber() + "\u3000</font>");
				viewholder.examine_number.setText(Html.fromHtml(numbarText.toString()));
				viewholder.examine_date.setText(model.getExamineDate());
				return convertView;
			}
		});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExamineVitae model = (ExamineVitae) adapter.getItem(position);
				if (model != null) {
					dialog = Tools.progressDialogShow(UserInformationCommListViewActivity.this);
					// Loads the tapped company with reply code 546.
					requestUtil.GetCompanyInfoAndJobList(546, model.getCompanyId());
				}
			}
		});
		registerForContextMenu(listview);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing more to fetch once every record is loaded.
		if (adapter.getCount() == count)
			return;
		// lastItem equals the adapter count only when the footer, just after the last data row, is
		// visible: with 10 rows loaded the footer is position 10. pageLock stops this from firing
		// again before the page reply.
		if (lastItem == adapter.getCount() && pageLock == true) {
			nowpage++;
			loadData();
		}
	}

	/**
	 * @description 上拉加载 更多数据
	 */
	private void loadData() {
		// Each mode calls its own service with Pageindex set to nowpage and with the reply code
		// that unlocks paging in the handler. pageLock is cleared right after sending.
		if (actionType.equals("1")) {// 职位收藏列表
			requestUtil.JobApplyRecordOrJobCollectionRecord(false, new WebServiceHelper.InsertSoapObject() {
				@Override
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("Pageindex", nowpage);
				}
			}, "ReturnJobFavoriteList", 1092);
			pageLock = false;
		} else if (actionType.equals("2")) {// 职位申请
			requestUtil.JobApplyRecordOrJobCollectionRecord(true, new WebServiceHelper.InsertSoapObject() {
				@Override
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("Pageindex", nowpage);
				}
			}, "ReturnJobAppList", 819);
			pageLock = false;
		} else if (actionType.equals("3")) {// 看过我的简历公司
			requestUtil.requestExamineVitaeOrCollectionCompany(new WebServiceHelper.InsertSoapObject() {
				@Override
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("Pageindex", nowpage);
				}
			}, "ReturnResumeViews", 273, false);
			pageLock = false;
		} else if (actionType.equals("4")) {// 公司收藏列表
			requestUtil.requestExamineVitaeOrCollectionCompany(new WebServiceHelper.InsertSoapObject() {
				@Override
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("Pageindex", nowpage);
				}
			}, "ReturnCorpFavoriteList", 1365, true);
			pageLock = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position of the last visible item: first 5 with 6 visible gives 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		// The footer adds one item, so all records are shown when totalItemCount is count + 1; 25
		// records give 26 items.
		if (totalItemCount == count + 1) {
			footerLayout.showLoadCompleteView("共" + count + "职位显示完成");
		} else if (pageLock) {
			footerLayout.showLoadWaitView();
		}
	}

	private void backActivity() {
		// Clears all four shared lists before closing, so whatever opens this screen again must
		// fill its list first.
		Tools.companyColletionList = null;
		Tools.applyJobRecordList = null;
		Tools.examineVitaeList = null;
		Tools.jobCollectionList = null;
		this.finish();
	}

	/**
	 * @description 列表项视图缓存
	 */
	class LookMeVitaeViewHolderCache {
		/**
		 * Shared by the mode "4" and mode "3" rows. Each layout fills only its own fields, so
		 * company_nature and examine_number stay null in mode "4" and jobBox stays null in mode
		 * "3".
		 */
		TextView recru_title;
		TextView company_nature;
		TextView examine_date;
		TextView examine_number;
		CheckBox jobBox;
	}

	class CollectionViewHolder {
		/**
		 * Shared by both job lists. The applications layout sets vitaeName but leaves apply_state,
		 * job_state and the checkbox null; the saved-jobs layout does the reverse.
		 */
		TextView jobName;
		TextView address;
		TextView companyName;
		TextView publishDate;
		TextView vitaeName;
		TextView apply_state;
		TextView job_state;
		CheckBox selectJobCheckBox;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared lists the same way as the title bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回按钮
			backActivity();
		}
		return super.onKeyDown(-5, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Batch actions exist only for saved jobs and saved companies, the two row types with
		// checkboxes.
		if (actionType.equals("1")) {
			menu.add(Menu.FIRST, 817, Menu.FIRST, "申请选中职位");
			menu.add(Menu.FIRST, 816, Menu.FIRST, "删除选中职位");
		} else if (actionType.equals("4")) {
			menu.add(Menu.FIRST, 1088, Menu.FIRST, "删除选中记录");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids match those added in onCreateOptionsMenu; every selection is reported as
		// handled.
		switch (item.getItemId()) {
		case 816:// 删除选中的职位
			ApplyJobOrDeteleJob(true);
			break;
		case 817:// 申请选中的职位
			ApplyJobOrDeteleJob(false);
			break;
		case 1088:// 删除选中的企业
			deleteSelectAllCompany();
			break;
		}
		return true;
	}

	/**
	 * @description 批量删除企业
	 */
	String companyIds = null;

	/**
	 * Joins the keys of checked rows with commas: keys 7 and 9 give "7,9,", trimmed to "7,9" at
	 * the last comma. With nothing checked the string stays empty, lastIndexOf gives -1 and only a
	 * toast appears. Ticks are cleared on the models at once, and the rows are kept in
	 * selectcompanys for the 17459 reply. The request callback reads the companyIds field when it
	 * runs.
	 */
	public void deleteSelectAllCompany() {
		companyIds = "";
		selectcompanys.clear();
		for (ExamineVitae corp : (List<ExamineVitae>) adapter.getData()) {
			if (corp.isCheck()) {
				companyIds += corp.getCompanyPrimaryKey() + ",";
				corp.setCheck(false);
				selectcompanys.add(corp);
			}
		}
		int index = companyIds.lastIndexOf(",");
		if (index > 0) {
			dialog = Tools.progressDialogShow(this);
			companyIds = companyIds.substring(0, index);
			requestUtil.JobOrCompanyOperating(new WebServiceHelper.InsertSoapObject() {
				@Override
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("corrIds", companyIds);
				}
			}, "DeleteCorrelation", 17459);
		} else {
			Toast.makeText(this, "请勾选需要操作的公司记录!", 2000).show();
		}
	}

	// 删除选中的职位 删除为true，申请为false
	String jobIds = null;

	/**
	 * Collects checked jobs the same way into the jobIds field, which the callback reads. true
	 * sends DeleteFavoriteJob with reply 13124; false sends ReturnJobApp with reply 17493.
	 */
	public void ApplyJobOrDeteleJob(boolean isDelete) {
		jobIds = "";
		selectJobInfo.clear();
		for (JobInfo _job : (List<JobInfo>) adapter.getData()) {
			if (_job.isChecked()) {
				jobIds += _job.getJobId() + ",";
				_job.setChecked(false);
				selectJobInfo.add(_job);
			}
		}
		int index = jobIds.lastIndexOf(",");
		if (index > 0) {
			dialog = Tools.progressDialogShow(UserInformationCommListViewActivity.this);
			jobIds = jobIds.substring(0, index);
			if (isDelete) {
				requestUtil.JobOrCompanyOperating(new WebServiceHelper.InsertSoapObject() {
					@Override
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("jobIds", jobIds);
					}
				}, "DeleteFavoriteJob", 13124);
			} else {
				requestUtil.JobOperatingReturnString(new WebServiceHelper.InsertSoapObject() {
					@Override
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("jobsid", jobIds);
					}
				}, "ReturnJobApp", 17493);
			}
		} else {
			Toast.makeText(this, "请勾选需要操作的职位记录!", 2000).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the one used when the 17476 reply opens job details. An OK result
		// carries the applied job's id under "JobId", and that row gets the applied-state text.
		case 1:// 从职位申请跳转回来的
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String resultJobId = bundle.getString("JobId");
				for (JobInfo _job : (List<JobInfo>) adapter.getData()) {
					if (_job.getJobId().equals(resultJobId)) {
						_job.setApplyState("已申请");
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Context items are added only in modes "1" and "4"; in other modes the menu stays empty.
		if (actionType.equals("1")) {
			menu.setHeaderTitle("职位记录操作");
			menu.add(0, 1, 1, "删除职位记录");
			menu.add(0, 2, 2, "申请该职位");
		} else if (actionType.equals("4")) {
			menu.setHeaderTitle("公司收藏记录操作");
			menu.add(0, 17, 1, "删除该记录");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The dialog opens before the item id is matched. Each branch stores the long-pressed row
		// in a field because its reply handler reads that field, not the message.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		dialog = Tools.progressDialogShow(this);
		if (item.getItemId() == 1) {
			menuSelectJob = (JobInfo) adapter.getItem(info.position);
			requestUtil.JobOrCompanyOperating(new WebServiceHelper.InsertSoapObject() {
				@Override
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("jobIds", menuSelectJob.getJobId());
				}
			}, "DeleteFavoriteJob", 209220);
		} else if (item.getItemId() == 2) {
			menuSelectJob = (JobInfo) adapter.getItem(info.position);
			requestUtil.JobOperatingReturnString(new WebServiceHelper.InsertSoapObject() {
				@Override
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("jobsid", menuSelectJob.getJobId());
				}
			}, "ReturnJobApp", 43690);
		} else if (item.getItemId() == 17) {
			menuExamineVitaeModel = (ExamineVitae) adapter.getItem(info.position);
			// 删除企业收藏
			requestUtil.JobOrCompanyOperating(new WebServiceHelper.InsertSoapObject() {
				@Override
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("corrIds", menuExamineVitaeModel.getCompanyPrimaryKey());
				}
			}, "DeleteCorrelation", 17442);
		}
		return true;
	}
}
