/*
 * Shows a paged list of job search results held in the shared Tools.jobinfoList, starting from a
 * SearchCondition built from the saved school or normal condition (history or current). Scrolling
 * onto the list footer fetches the next page on a background request thread, which appends to the
 * shared list and posts to searchHanlder. Every network and login outcome returns through that
 * handler as a msg.what code. A sliding drawer edits the condition and reruns the search from page
 * 1. A select mode turns rows into checkboxes, and checked jobs can be applied for or collected
 * once a user is logged in.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SearchJobResultAdapter;
import com.adapter.SearchJobResultAdapter.ViewHolder;
import com.entity.AsynInterface;
import com.entity.JobInfo;
import com.entity.SearchCondition;
import com.entity.TreeElementModel;
import com.selvotro.customview.AlertUserLoginWindow;
import com.selvotro.customview.CommPopupWindow.ItemClick;
import com.selvotro.customview.ListFooterView;
import com.util.AsynRequestServiceThread;
import com.util.AsynRequestServiceThread.AsynResolveAndUpdateViewInterface;
import com.util.CommXmlResolve;
import com.util.DatabaseHelper;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper.InsertSoapObject;

import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SearchJobResultActivity extends BaseActivity implements
		OnScrollListener {

	/**
	 * Drawer holding the filter rows; opening it disables the list and closing it enables the list
	 * again.
	 */
	private SlidingDrawer filterLayout;
	private ListView listview;
	private TextView totalLable;
	/**
	 * Shows the page number of the first visible row, recomputed in onScroll.
	 */
	private TextView pageAndCurrnetPageCountLable;
	private TextView selectedJobNumbarLabel;
	/**
	 * Bar with the apply and collect buttons, slid in while at least one job is checked; the list
	 * height shrinks and grows with it.
	 */
	private View menuBarLayout;
	private ImageView img_view;

	/**
	 * Created only when the shared list has rows at onCreate, and read by most methods below.
	 */
	private SearchJobResultAdapter jobadapter;
	/**
	 * List footer that switches between the waiting, retry-on-error and all-loaded states.
	 */
	ListFooterView footerLayout;
	private RequestServiceClass requestUtil;
	private AlertUserLoginWindow loginwin;

	/**
	 * Runs on the main thread and receives results from requestUtil, the login window and the
	 * paging thread.
	 */
	private Handler searchHanlder;
	/**
	 * Index of the last visible list row, footer included; when the footer is visible it equals
	 * the adapter count.
	 */
	private int lastItem;
	/**
	 * Total number of matches reported by the server; paging stops once the adapter holds this
	 * many rows.
	 */
	private int count;
	/**
	 * Number of checked jobs, never allowed below zero.
	 */
	int selectJobNumbar = 0;
	private boolean isCacheSearch;
	View companySize;
	/**
	 * One-based page sent with the next paging request; it is incremented before the request is
	 * built.
	 */
	private int nowpage = 1;
	/**
	 * True while a new page may be requested; cleared when a page is requested and set back only
	 * by message 275.
	 */
	private boolean pageLock = true;
	/**
	 * Chooses both the saved condition and the service method name, GetSchoolJobList or
	 * GetJobList.
	 */
	private boolean isSchoolSearch;
	
	/**
	 * Filter rows are assigned in loadView and matched by identity in its click listener.
	 */
	View workExperience;
	View salaryData;
	View filterCompany;
	View filterEducation;
    View workType;	
	/**
	 * Supplies the dictionary lists that the filter pickers offer.
	 */
	private final DatabaseHelper databaseHelper = new DatabaseHelper(this);
	/**
	 * Condition sent with the filter search and every page request; picker callbacks write the
	 * chosen values into it.
	 */
	private SearchCondition newFilterCondition = null;
	/**
	 * Progress dialog, dismissed by the handler after it handles any message.
	 */
	private Dialog dialog;
	/**
	 * True in select mode; both scroll callbacks then do nothing, so no page is loaded while
	 * selecting.
	 */
	private boolean listViewEditModel;
	/**
	 * Position of the tapped row, kept until the detail result arrives as message 2457.
	 */
	private int currentJobIndex;  
	/**
	 * True while the menu bar is hidden, so its show or hide animation plays only once per
	 * transition.
	 */
	boolean lastCheck=true;

  /**
   * Must run after the views exist: it sets the skin level on each listed background, then
   * recolours every TextView under the decor view.
   */
  private void loadSkinStyle(){
     setBg(R.id.activityTitlePanel);
     setBg(R.id.back_activity_button);
     setBg(R.id.select_job_layout);
     setBg(R.id.apply_job_button);
     setBg(R.id.shoucang_button);
     setBg(R.id.menuBarLayout);  
     setBg(R.id.menuLine);
     setBg(R.id.pageLayout);
     setBg(R.id.complete_button);
     //设置所有的字体的颜色 
     SkinUpdateUtil.foreachTextViewChanageColor((ViewGroup)this.getWindow().getDecorView(),
    		 SkinUpdateUtil.loadSkinColor(this));  
  }
 
  /**
   * The background drawable's level selects the skin, so each listed view needs a background that
   * reacts to levels.
   */
  private void setBg(int id){
	  findViewById(id).getBackground().setLevel(SkinUpdateUtil.SkinIndex);
  } 
  
	/**
	 * Reads the intent extras, builds the condition and handler, and wires the list only when
	 * shared results already exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_job_result_layout);
		footerLayout = new ListFooterView(this);
		footerLayout.footerView.setFocusable(false);
		totalLable = (TextView) findViewById(R.id.totalCountText);
		pageAndCurrnetPageCountLable = (TextView) findViewById(R.id.pageSizeAndcurrentPageIndex);
		// The intent must carry extras, since getExtras is dereferenced directly.
		isSchoolSearch = getIntent().getExtras().getBoolean("isSchoolSearch");
		isCacheSearch = getIntent().getExtras().getBoolean("isCacheSearch");
		String searchCon = getIntent().getExtras().getString("activityTitleBySearchString");
		((TextView)findViewById(R.id.titleLabe)).setText(searchCon == null ? "搜索结果" :"搜索: "+searchCon);

		menuBarLayout = findViewById(R.id.menuBarLayout);
		findViewById(R.id.back_activity_button).setOnClickListener(click);
		findViewById(R.id.apply_job_button).setOnClickListener(click);
		findViewById(R.id.shoucang_button).setOnClickListener(click);
		findViewById(R.id.cancelSelectedLayout).setOnClickListener(click);
		findViewById(R.id.select_job_layout).setOnClickListener(click);
		selectedJobNumbarLabel = (TextView) findViewById(R.id.selectTotalLabel);
		// Filter edits go to this new object; the four saved conditions are only read here.
		if (isSchoolSearch) {
			newFilterCondition = new SearchCondition(isCacheSearch ? Tools.historySchoolSearchCondition : Tools.schoolSearchCondition);
		} else {
			newFilterCondition = new SearchCondition(isCacheSearch ? Tools.historySearchCondition : Tools.searchCondition);
		}
		
		// The 2457 check is a separate if, so the else-if chain below is still tested after it;
		// the dialog is dismissed for every code.
		searchHanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Job detail loaded: the job id is recorded, and the detail screen gets every
				// shown job id plus the tapped index, which line up because newsIDList follows
				// adapter order.
				if (msg.what == 2457) {
					Tools.selectJobIds.add(jobadapter.getItem(currentJobIndex).getJobId());  
					Intent intent = new Intent(SearchJobResultActivity.this,
							JobInfoDetailsActivity.class);
				    intent.putExtra("Jump", "1");
					intent.putExtra("currentJobIndex", currentJobIndex);
					intent.putExtra("newsidList", newsIDList());
					intent.putExtra("actionText", "申请");
					startActivity(intent);
				}
				// A page was appended, so rows are redrawn and paging is unlocked.
				if (msg.what == 275) {
					jobadapter.notifyDataSetChanged();
					pageLock = true;
				} else if (msg.what == 39321) {
					footerLayout
							.showLoadErrorView(new ListFooterView.RestLoadListViewInterface() {

								@Override
								public void restLoadData() {
									PageJobList();
								}
							});
				} else if (msg.what == 17493) {
					String data = msg.obj.toString();
					hideMenuBar();
					selectJobNumbar = 0;
					jobadapter.notifyDataSetChanged();
					Toast.makeText(SearchJobResultActivity.this,
							data, 2000).show();
				} else if (msg.what == 13124) {
					String data = msg.obj.toString();
					hideMenuBar();
					selectJobNumbar = 0;
					jobadapter.notifyDataSetChanged();
					Toast.makeText(SearchJobResultActivity.this,
							data, 2000).show();

				} else if (msg.what == 2) {
					if (loginwin != null) {
						loginwin.requestBack();
						loginwin.closeLoingWindow();
					}
					Toast.makeText(SearchJobResultActivity.this,
							"登录成功！", 2000).show();
				} else if (msg.what == 1) {
					if (loginwin != null)
						loginwin.requestBack();

					Toast.makeText(SearchJobResultActivity.this,
							"用户名或密码错误,请检查！", 3000).show();
				} else if (msg.what == 4626) {
					if (loginwin != null)
						loginwin.requestBack();
					jobadapter.notifyDataSetChanged();
					String s = msg.obj != null ? msg.obj.toString()
							: "请求服务器失败,请稍候再试！";
					Toast.makeText(SearchJobResultActivity.this, s,
							3000).show();
				} else if (msg.what == 290) {
					// Starts from the current row count so that, when nothing matched, the footer
					// total matches the rows still shown.
					count = jobadapter.getCount();
					if (Tools.jobinfoList != null) {
						jobadapter.setData(Tools.jobinfoList);
						count = Integer
								.parseInt(Tools.jobinfoList.get(0).getDataCount());
						setToatlCountText(count);
					} else
						Toast.makeText(SearchJobResultActivity.this,
								"没有筛选到相符合的职位", 2000).show();

					// A result no longer than one page has no further pages; with a page size of
					// 20, 12 rows show the all-loaded footer at once.
					if (jobadapter.getCount() <= Tools.pageSize)
						footerLayout.showLoadCompleteView("共" + count
								+ "条职位显示完成");

					jobadapter.notifyDataSetChanged();
					// Jumps back to the top of the new result.
					listview.setSelection(0);
				} else if (msg.what == 324) {
					jobadapter.notifyDataSetChanged();
					Toast.makeText(SearchJobResultActivity.this,
							msg.obj.toString(), 3000).show();
				}
				if (dialog != null)
					dialog.dismiss();
			}
		};
		// Requests made through requestUtil report back to searchHanlder.
		requestUtil = new RequestServiceClass(searchHanlder, this);
		final View panelFrame = findViewById(R.id.panelFrame);
		// Without shared results, listview and jobadapter stay null.
		if (Tools.jobinfoList != null && Tools.jobinfoList.size() > 0) {
			// The total count is carried by each JobInfo and read from the first one.
			count = Integer.parseInt(Tools.jobinfoList.get(0).getDataCount());
			setToatlCountText(count);
			listview = (ListView) this.findViewById(R.id.search_jobresult_listview);
			// The footer is added before setAdapter, which older Android versions require.
			listview.addFooterView(footerLayout.footerView);

			jobadapter = new SearchJobResultAdapter(Tools.jobinfoList, this, true);

			listview.setAdapter(jobadapter);
			listview.setOnScrollListener(this);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// In normal mode a tap loads details under code 2457; in select mode it
					// toggles the row's checkbox.
					JobInfo job = jobadapter.getItem(position);
					if (job != null) {
						if (!job.isSelectState()) {
							currentJobIndex = position;
							requestUtil.GetJobItemDetails(2457,
									job.getJobId());
							dialog = Tools
									.progressDialogShow(SearchJobResultActivity.this);
						} else {
							// The adapter stores a ViewHolder as each row view's tag.
							ViewHolder vh = (ViewHolder) view.getTag();
							vh.selectJobCheckBox.setChecked(!job
									.isChecked());
							
							// The flag is read back from the checkbox after toggling so the job
							// and the box agree.
							boolean isCheck=vh.selectJobCheckBox
							.isChecked();
														
							 job.setChecked(isCheck);
					         recordSelectModel(isCheck);   
						}
					}
				}

			});

			// Posting waits for layout, so panelFrame has a measured height to give the list.
			panelFrame.post(new Runnable() {
				@Override
				public void run() {
					LayoutParams params = listview
							.getLayoutParams();
					params.height = panelFrame.getHeight();
					listview.setLayoutParams(params);
					listview.invalidate();
				}
			});
		}

		img_view = (ImageView) findViewById(R.id.filterjob_button_image);
		filterLayout = (SlidingDrawer) findViewById(R.id.filterJobslidingDrawer);
		// Opening the drawer wires the filter rows and disables the list; closing re-enables it.
		filterLayout
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {
						loadView();
					}

				});

		filterLayout
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						hideView();
					}
				});

		// The login window reports through searchHanlder as codes 2 for success and 1 for bad
		// credentials.
		loginwin = new AlertUserLoginWindow(this, searchHanlder);
		loadSkinStyle();
	}

	/**
	 * Updates the counter and label, then shows the bar the first time any job is checked and
	 * hides it once none is. Checking two jobs shows the bar once; unchecking both makes
	 * checkSelectItem false while lastCheck is false, so it hides.
	 */
	private void recordSelectModel(boolean isChecked) {
		selectJobNumbar=isChecked?selectJobNumbar+1:selectJobNumbar-1;
		selectJobNumbar=selectJobNumbar<0?0:selectJobNumbar;
		selectedJobNumbarLabel.setText("已选 " + selectJobNumbar+ " 项");
		if(checkSelectItem()&&lastCheck)
		{  
			menuBarLayout.setVisibility(View.VISIBLE);
			Animation inanim=AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
			inanim.setAnimationListener(new ListViewAnimListener(true));
			inanim.setDuration(400);
			menuBarLayout.startAnimation(inanim);
			lastCheck=false;
		}
		else if(!checkSelectItem()&&!lastCheck)
		   hideMenuBar();
	}
	
	/**
	 * Leaving edit mode also clears every checked job, so no selection survives into normal
	 * browsing. The shown rows are the adapter's (a filter that found nothing leaves
	 * Tools.jobinfoList null).
	 */
	private void setListViewEditModel(boolean isEdit) {
		for (JobInfo info : jobadapter.getData())
		{  
			info.setSelectState(isEdit);
			if(!isEdit&&info.isChecked())info.setChecked(false);
		}
		
			
		jobadapter.notifyDataSetChanged();
	}

	/**
	 * Ids are parsed as ints in adapter order, so index i matches row i.
	 */
	private int[] newsIDList() {
		int[] ids = new int[jobadapter.getData().size()];
		for (int i = 0; i < jobadapter.getData().size(); i++) {
			ids[i] = Integer.parseInt(jobadapter.getData().get(i).getJobId());
		}
		return ids;
	}

	/**
	 * The list regains the bar's height when the animation starts, the bar is removed when it
	 * ends, and lastCheck resets so the next check shows it again.
	 */
	private void hideMenuBar() {
		Animation outanim=AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
		outanim.setAnimationListener(new ListViewAnimListener(false));
		outanim.setDuration(2000);
        menuBarLayout.startAnimation(outanim);
        lastCheck=true;
	}

	public void setToatlCountText(int count) {
		totalLable.setText("[ 共搜出" + count + "条职位 ]");
	}

	/**
	 * Builds one listener each time the drawer opens; every filter row opens
	 * Tools.initSearchCondition with a dictionary loader and a callback that stores the chosen
	 * value in newFilterCondition.
	 */
	public void loadView() {
		listview.setEnabled(false);
		listview.setPressed(false);
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView searchValue = (TextView) v.findViewById(R.id.search_item_value);
				// Matched by identity against the fields assigned below, before any click can
				// happen.
				if (v == companySize) {
					Tools.initSearchCondition(new AsynInterface() {

						@Override
						public List<TreeElementModel> LoadComplete(Context _context) {
							return databaseHelper.GetDataDictionary("CSIZE",
									null);
						}
					}, SearchJobResultActivity.this, searchValue, "公司规模", false,
							new ItemClick() {
								@Override
								public void Click(TreeElementModel data) {
									newFilterCondition.setCompanySize(data
											.getValue());
								}
							}, null, true);
				} else if (v == workExperience) {
					Tools.initSearchCondition(new AsynInterface() {

						@Override
						public List<TreeElementModel> LoadComplete(Context _context) {
							return databaseHelper.GetDataDictionary("WORK_YEARS");
						}
					}, SearchJobResultActivity.this, searchValue, "工作年限", false,
							new ItemClick() {
								@Override
								public void Click(TreeElementModel data) {
									newFilterCondition.setJobExperience(data
											.getValue());
								}
							}, null, true);
				} else if (v == filterCompany) {
					Tools.initSearchCondition(new AsynInterface() {

						@Override
						public List<TreeElementModel> LoadComplete(Context _context) {
							return databaseHelper.GetDataDictionary("CTYPE",
									null);
						}
					}, SearchJobResultActivity.this, searchValue, "公司性质", false,
							new ItemClick() {
								@Override
								public void Click(TreeElementModel data) {
									newFilterCondition.setCorpProp(data
											.getValue());
								}
							}, null, true);
				} else if (v == filterEducation) {
					Tools.initSearchCondition(new AsynInterface() {

						@Override
						public List<TreeElementModel> LoadComplete(Context _context) {
							return databaseHelper.GetDataDictionary("DEGREE", null);
						}
					}, SearchJobResultActivity.this, searchValue, "学历要求", false,
							new ItemClick() {
								@Override
								public void Click(TreeElementModel data) {
									try {
										newFilterCondition.setJobDegree(data
												.getValue());
									} catch (Exception e) {

									}
								}
							}, null, true);
				} else if (v == salaryData) {
					Tools.initSearchCondition(new AsynInterface() {
						@Override
						public List<TreeElementModel> LoadComplete(Context _context) {
							return databaseHelper.GetDataDictionary("SALARY_RANGE");
						}
					}, SearchJobResultActivity.this, searchValue, "月薪范围", false,
							new ItemClick() {
								@Override
								public void Click(TreeElementModel data) {
									newFilterCondition.setJobSalaryRange(data
											.getValue());
								}
							}, null, true);
				} else if(v == workType)
				{ 
				      Tools.initSearchCondition(new AsynInterface() {
							@Override
							public List<TreeElementModel> LoadComplete(Context _context) {
								return databaseHelper.GetDataDictionary("TERM");
							}
						}, SearchJobResultActivity.this, searchValue, "工作类型", false,
								new ItemClick() {
									@Override
									public void Click(TreeElementModel data) {
										newFilterCondition.setJobProperty(data
												.getValue());
									}
								}, null, true); 
				}
			}
		};
		// Fields are reassigned on every drawer open, so comparisons always use the current rows.
		companySize = filterLayout.findViewById(R.id.filter_csize_layout);
		companySize.setOnClickListener(click);

		workExperience = filterLayout.findViewById(R.id.filter_wordExperience_layout);
		workExperience.setOnClickListener(click);

		salaryData = filterLayout.findViewById(R.id.filter_salary_layout);

		salaryData.setOnClickListener(click);
		
		filterCompany = filterLayout.findViewById(R.id.filter_company_layout);
		filterCompany.setOnClickListener(click);

		filterEducation = filterLayout.findViewById(R.id.filter_education_layout);
		filterEducation.setOnClickListener(click);

		workType = filterLayout.findViewById(R.id.filter_work_type_layout);
		workType.setOnClickListener(click);
		// Closes the drawer and requests page 1 with the edited condition; the handler shows the
		// result under 290 and an error under 324.
		LinearLayout completeButton = (LinearLayout) filterLayout
				.findViewById(R.id.complete_button);
		completeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterLayout.animateClose();
				hideView();
				dialog = Tools.progressDialogShow(
						SearchJobResultActivity.this, "正在筛选中,请稍候...");
				requestUtil.searchJobList(new InsertSoapObject() {
					@Override
					public void setSoapObjectProperty(SoapObject so) { 
						Tools.setSoapObject(so, "1",isSchoolSearch,newFilterCondition);
					} 
				}, 324, 290, 290, isSchoolSearch ? "GetSchoolJobList"
						: "GetJobList");
				// Paging state restarts at page 1, and count stays 0 until message 290 sets it; a
				// page that arrives in between finds no list to append to.
				Tools.jobinfoList = null;
				count = 0;
				nowpage = 1;
				// Re-attaches the scroll listener so paging follows the new result.
				listview.setOnScrollListener(SearchJobResultActivity.this);
			}
		});

	}

	/**
	 * Rows are redrawn each time the activity returns to the front, if any are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (jobadapter != null && jobadapter.getCount() > 0) {
			jobadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Undoes loadView's disabling once the drawer closes.
	 */
	public void hideView() {
		listview.setEnabled(true);
		listview.setPressed(true);
	}

	/**
	 * Returns at the first checked job, so one checked row is enough.
	 */
	private boolean checkSelectItem() {
		for (JobInfo _job : jobadapter.getData()) {
			if (_job.isChecked())
				return true;
		}
		return false;
	}

	private void cancelSelectedJob() {
		for (JobInfo _job : jobadapter.getData()) {
			if (_job.isChecked())
				_job.setChecked(false);
		}
		jobadapter.notifyDataSetChanged();
	}
	/**
	 * Kept in a field because the request callbacks read it when they build the SOAP object.
	 */
	private String jobIds;

	/**
	 * Without a login, the login window opens and the checks are kept. Otherwise the checked ids
	 * are joined and their checks cleared: ids 12 and 34 give "12,34,", the last comma sits at 5,
	 * and "12,34" is sent.
	 */
	public void ApplyJobOrCollectionJob(final boolean isapply) {
		if (Tools.loginedPersonalInfo != null) {
			jobIds = "";
			for (JobInfo _job : jobadapter.getData()) {
				if (_job.isChecked()) {
					jobIds += _job.getJobId() + ",";
					_job.setChecked(false);
				}
			}
			// With nothing checked the string is empty, lastIndexOf returns -1 and only a toast is
			// shown.
			int index=jobIds.lastIndexOf(",");
			if(index>0)
			{  
				dialog = Tools.progressDialogShow(SearchJobResultActivity.this,"正在处理中,请稍候");  
				jobIds=jobIds.substring(0, index);
				if (isapply)
					requestUtil.JobOperatingReturnString(new InsertSoapObject() {
						@Override
						public void setSoapObjectProperty(SoapObject so) {
							so.addProperty("jobsid", jobIds);
						}
					}, "ReturnJobApp", 17493);
				else
					requestUtil.JobOperatingReturnString(new InsertSoapObject() {

						@Override
						public void setSoapObjectProperty(SoapObject so) {
							so.addProperty("jobsid",jobIds);
						}
					}, "ReturnJobFavorite", 13124);
                  Log.i("职位ID", jobIds);
				
			}  
			else
				Toast.makeText(SearchJobResultActivity.this, "请勾选需要操作的职位!",2000).show();
		}
		else
			loginwin.showLoingWindow(footerLayout.loadWaitView);
	}

	/**
	 * Loads the next page when not everything is loaded, the footer is the last visible row, and
	 * no page request is pending.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(!listViewEditModel)
		{
			listview.requestFocus();
			// With 20 rows out of 35, scrolling until lastItem is 20 means the footer is visible,
			// so page 2 is requested.
			if (jobadapter.getCount() != count
					&& lastItem == jobadapter.getCount() && pageLock) {
				footerLayout.showLoadWaitView();
				nowpage = nowpage + 1;
				Log.w("nowpage ", nowpage + "");
				PageJobList();
				pageLock = false;
			}
		}
	}

	/**
	 * Tracks the last visible row and the page label, and picks the footer state.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(!listViewEditModel)
		{  
		    lastItem = firstVisibleItem + visibleItemCount - 1;
			// With a page size of 20, first visible row 45 gives 45 / 20 + 1 = page 3.
			int currentIndex = (firstVisibleItem / Tools.pageSize) + 1;
			pageAndCurrnetPageCountLable.setText("第" + currentIndex+ "页");
			// The total count includes the footer, so count + 1 means every row is loaded; 35 rows
			// plus the footer give 36.
			if (!(totalItemCount == count + 1 || jobadapter.getCount() < Tools.pageSize)) {
				if (pageLock)
					footerLayout.showLoadWaitView();
			}
			else
				footerLayout.showLoadCompleteView("共" + count+ "职位显示完成");
		}
	}

	/**
	 * Fetches page nowpage on a background thread with the current condition; the parsed list is
	 * appended to the shared list, which is then sorted by Tools.jobSort, and failures post 39321
	 * for the retry footer.
	 */
	private void PageJobList() {
		AsynRequestServiceThread<List<JobInfo>> jobrequest = new AsynRequestServiceThread<List<JobInfo>>(
				false, new AsynResolveAndUpdateViewInterface<List<JobInfo>>() {
					@Override
					public List<JobInfo> resolveMethod(Object data) {
						List<JobInfo> infolist = null;
						try {
							infolist = new CommXmlResolve()
							.ResolveJobInfoListOrCollectionJobOrApplyJob(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return infolist;
					}

					@Override
					public void UpdateView(List<JobInfo> obj) {
						Message msg = new Message();
						// A fetched page is appended only while the shared list exists. After a
						// filter search clears the list, an older page result is dropped, but 275
						// still comes so that paging is unlocked.
						if (obj != null) {
							if (Tools.jobinfoList != null)
								Tools.jobinfoList.addAll(obj);
							msg.what = 275;
							searchHanlder.sendMessage(msg);
						}
						// Sorting happens after the append, so the shared list keeps the jobSort
						// order.
						if (Tools.jobinfoList != null) {
							Collections.sort(Tools.jobinfoList, Tools.jobSort);
						}
					}

					@Override
					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = 39321;
						searchHanlder.sendMessage(msg);
					}
				}, new InsertSoapObject() {
					@Override
					public void setSoapObjectProperty(SoapObject so) { 
						Tools.setSoapObject(so, nowpage+"", isSchoolSearch,newFilterCondition);
					}
				});
		// The service URL comes from resources, and the method name follows the same school or
		// normal choice as the filter search.
		jobrequest.setUrl(getResources().getString(R.string.JobServicesUrl));
		jobrequest.setNamespace("http://service.example/");
		jobrequest.setMethodName(isSchoolSearch ? "GetSchoolJobList": "GetJobList");
		jobrequest.start();
	}

	/**
	 * Dispatches by string tag: 88 leaves the screen, 77 collects, 66 applies, 55 clears the
	 * selection and 89 toggles select mode.
	 */
	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every view registered with this listener needs a tag, since equals is called on it.
			Object tag = v.getTag();
			if (tag.equals("88")) {
				Tools.jobinfoList = null;
				newFilterCondition = null;
				loginwin = null;
				finish();
			} else if (tag.equals("77")) {
				ApplyJobOrCollectionJob(false);
			} else if (tag.equals("66")) {
				ApplyJobOrCollectionJob(true);
			} else if (tag.equals("55")) {
				selectJobNumbar = 0;
				hideMenuBar();
				cancelSelectedJob();
			} else if (tag.equals("89")) {
				TextView lable = (TextView) v.findViewById(R.id.textView4);
				// The label's current text decides whether select mode is entered or left.
				if (lable.getText().equals("选择")) {
					// In select mode the footer and the drawer are hidden, and scroll paging is
					// paused.
					if (footerLayout != null)
						footerLayout.hideFooterView(true);
					listViewEditModel=true;
					filterLayout.setVisibility(View.GONE);
					selectJobNumbar = 0;
					setListViewEditModel(true);
					lable.setText("取消");
				} else {
					if (footerLayout != null)
						footerLayout.hideFooterView(false);
					listViewEditModel=false;
					filterLayout.setVisibility(View.VISIBLE); 
					if (selectJobNumbar > 0) {
						hideMenuBar();
					}
					selectJobNumbar = 0;
					setListViewEditModel(false);
					lable.setText("选择");
					// Posted so the scroll runs after the refreshed rows are laid out; with
					// lastItem 40 and a page size of 20 it selects row 20.
					listview.post(new Runnable() {
						@Override
						public void run() {
							listview.setSelection(lastItem-Tools.pageSize);
						}
					});
				}

			}
		}
	};  
	
	/**
	 * For showing, the bar becomes visible first and the list shrinks by its height when the
	 * animation ends; an 800-pixel list with a 100-pixel bar ends at 700. For hiding, the list
	 * grows back at the start.
	 */
	private class ListViewAnimListener implements AnimationListener
	{
		boolean isShow;
		public ListViewAnimListener(boolean _isShow)
		{
			isShow=_isShow;
		}
		@Override
		public void onAnimationEnd(Animation animation) {  
			if(isShow)
			{
				ViewGroup.LayoutParams params=listview.getLayoutParams();
				params.height=listview.getHeight()-menuBarLayout.getHeight();
				listview.setLayoutParams(params);
				listview.postInvalidate();
			}
			else
				menuBarLayout.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {   
			if(!isShow)
			{
				ViewGroup.LayoutParams params=listview.getLayoutParams();
				params.height=listview.getHeight()+menuBarLayout.getHeight();
				listview.setLayoutParams(params);
				listview.postInvalidate();
			}
		}
		
	}
	
	/**
	 * Back closes the drawer if it is open; otherwise it clears the shared list and finishes, like
	 * the on-screen back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (filterLayout.isOpened()) {
				filterLayout.animateClose();
				hideView();
				return super.onKeyDown(-5, event);
			} else {
				Tools.jobinfoList = null;
				newFilterCondition = null;
				loginwin = null;
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
