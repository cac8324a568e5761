/*
 * Shows one company in two ViewPager pages, its details and its other job openings, both filled
 * from the shared static Tools.jobComprehensiveInfos, which must hold the company before the
 * activity starts. Tab taps and page swipes both go through setClickInvalid to keep the tab
 * highlight and the state flags in step. Server calls run through RequestServiceClass, which
 * reports back to searchHanlder with the message code given at each call. The other-jobs list
 * loads ten more rows at a time as the user scrolls to its footer, and pageLock keeps one request
 * in flight.
 */
package com.selvotro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SearchJobResultAdapter;
import com.adapter.ViewPageAdapter;
import com.entity.JobInfo;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.customview.ListFooterView;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 公司描述界面
 */
public class CompanyInformationActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Page number sent with the next paging request; the list shown at start counts as page 1, so
	 * the first scroll load asks for page 2.
	 */
	private int nowpage = 1;
	private ViewPager viewpage;
	private LinearLayout companydetailsButtonLayout,
			comapnyOtherjobButtonLayout;
	/**
	 * Set by setClickInvalid; true while the matching tab is selected, so the click listener skips
	 * taps on the tab already shown.
	 */
	protected boolean jobcompanyButtonClick;
	protected boolean otherJobbButtonIsClick;
	private ListView companyotherListview;
	private Handler searchHanlder;
	private RequestServiceClass requestUtil;
	private LayoutInflater inflater;
	private ListFooterView footerLayout;
	private SearchJobResultAdapter adapter;
	/**
	 * count is the other-job total taken from the first row; lastItem is the position of the last
	 * visible row, footer included.
	 */
	private int count, lastItem;
	// Dialog
	protected Dialog dialog;
	protected CommPopupWindow popwin;
	/**
	 * True when a new page may be requested; cleared when a request is sent and set again only
	 * when message 819 returns, so repeated scroll stops send one request at a time.
	 */
	private boolean pageLock = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_information_layout);
		searchHanlder = new Handler() {
			public void handleMessage(Message msg) {
				// 819 is the code passed with the paging request; the adapter was built on the
				// shared other-job list, so redrawing it shows the rows now held there.
				if (msg.what == 819) {
					pageLock = true;
					adapter.notifyDataSetChanged();
				} else if (msg.what == 4626) {
					// On 4626 the footer offers a retry that repeats the same page request, since
					// nowpage was already advanced before the failed call.
					footerLayout
							.showLoadErrorView(new ListFooterView.RestLoadListViewInterface() {
								public void restLoadData() {
									loadCompanyPublishJob();
								}
							});
				} else if (msg.what == 1092) {
					// 1092 answers the detail request from an item click: the progress dialog
					// opened there is closed, and the detail screen is started only while the
					// shared info exists, with the extras Jump and actionText.
					dialog.dismiss();
					if (Tools.jobComprehensiveInfos != null) {
						Intent intent = new Intent(
								CompanyInformationActivity.this,
								JobInfoDetailsActivity.class);
						intent.putExtra("Jump", "1");
						intent.putExtra("actionText", "申请");
						startActivity(intent);
					} else {
						Toast.makeText(CompanyInformationActivity.this,
								"获取数据失败", 2000).show();
					}
				} else if (msg.what == 65535) {
					// These codes only show the text carried in msg.obj; 52428 is the code sent
					// with the favorite request below.
					Toast.makeText(CompanyInformationActivity.this,
							msg.obj.toString(), 2000).show();
				} else if (msg.what == 43690) {
					Toast.makeText(CompanyInformationActivity.this,
							msg.obj.toString(), 2000).show();
				} else if (msg.what == 52428) {
					Toast.makeText(CompanyInformationActivity.this,
							msg.obj.toString(), 2000).show();
				} else if (msg.what == 287) {
					Toast.makeText(CompanyInformationActivity.this,
							msg.obj.toString(), 2000).show();
				} else if (msg.what == 559) {
					((ProgressDialog) popwin.getTag()).cancel();
					// 559 is the code given to shareJobProcess; the ProgressDialog kept as the
					// popup's tag is cancelled above, then the share popup is closed before its
					// result text shows.
					popwin.close();
					Toast.makeText(CompanyInformationActivity.this,
							msg.obj.toString(), 2000).show();
				}
				
			}
		};
		// requestUtil posts every server reply to searchHanlder, so the handler must exist before
		// this line.
		requestUtil = new RequestServiceClass(searchHanlder, this);
		inflater = LayoutInflater.from(this);
		this.setTitle("公司详细信息");
		View.OnClickListener click = new View.OnClickListener() {

			public void onClick(View v) {
				// Taps on the already selected tab do nothing; otherwise the page is switched and
				// the tab restyled here, and onPageSelected then sets the same state again.
				if (v == companydetailsButtonLayout) {
					if (!jobcompanyButtonClick) {
						viewpage.setCurrentItem(0);
						setClickInvalid(companydetailsButtonLayout);
					}
				} else if (v == comapnyOtherjobButtonLayout) {
					if (!otherJobbButtonIsClick) {
						viewpage.setCurrentItem(1);
						setClickInvalid(comapnyOtherjobButtonLayout);
					}
				}
			}
		};
		// 返回按钮
		findViewById(R.id.back_activity_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drops the whole shared job info before leaving; the hardware back key in
						// onKeyDown clears only parts of it.
						Tools.jobComprehensiveInfos = null;
						finish();
					}
				});
		companydetailsButtonLayout = (LinearLayout) findViewById(R.id.companydetails_buttonlayout);
		companydetailsButtonLayout.setOnClickListener(click);
		comapnyOtherjobButtonLayout = (LinearLayout) findViewById(R.id.companyotherjob_buttonlayout);
		comapnyOtherjobButtonLayout.setOnClickListener(click);
		// Marks the details tab as selected to match the ViewPager's first page.
		setClickInvalid(companydetailsButtonLayout);
		// 加载ViewPage的对应界面
		View comapnyView = inflater.inflate(R.layout.company_desc_layout, null);
		View comapnyOtherView = inflater
				.inflate(R.layout.companyotherjoblayout, null);
		List<View> viewPages = new ArrayList<View>();
		viewPages.add(comapnyView);
		viewPages.add(comapnyOtherView);
		viewpage = (ViewPager) findViewById(R.id.viewpager);
		viewpage.setAdapter(new ViewPageAdapter(viewPages));
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				if (position == 0) {
					setClickInvalid(companydetailsButtonLayout);
				} else if (position == 1) {
					setClickInvalid(comapnyOtherjobButtonLayout);
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		// Both pages read Tools.jobComprehensiveInfos; setCompanyOtherJob also sets count, which
		// the scroll callbacks need before any scrolling.
		setCompanyDesc(comapnyView);
		setCompanyOtherJob(comapnyOtherView);
		// The starting intent must carry extras; with urgentJob true the screen opens on the
		// other-jobs page.
		Bundle extras = getIntent().getExtras();
		if(extras.getBoolean("urgentJob")){
			viewpage.setCurrentItem(1);
			setClickInvalid(comapnyOtherjobButtonLayout);
		}
		// 页面风格更改
		setTitleStyle();
	}

	/**
	 * 添加公司简介
	 * @param compnayDetailView
	 *            公司详细界面
	 */
	private void setCompanyDesc(View compnayDetailView) {
		// The detail fields and their click handlers are filled in only when details exist, also
		// for a company without other jobs. Otherwise the page keeps its inflated layout.
		if (Tools.jobComprehensiveInfos.companyDetalis != null) {
			// 公司名称
			TextView companyText = (TextView) compnayDetailView
					.findViewById(R.id.companyDescNameText);
			companyText.setTextColor(SkinUpdateUtil.loadSkinColor(
					CompanyInformationActivity.this,
					1));
			companyText.setText(Tools.jobComprehensiveInfos.companyDetalis
					.getCname());
			// 公司规模
			TextView companySizeText = (TextView) compnayDetailView
					.findViewById(R.id.company_size_textview);
			companySizeText.setText("公司规模："
					+ Tools.jobComprehensiveInfos.companyDetalis
							.getCompanySize());
			// 公司性质
			TextView companyNatureText = (TextView) compnayDetailView
					.findViewById(R.id.company_nature_textview);
			companyNatureText.setText("公司性质："
					+ Tools.jobComprehensiveInfos.companyDetalis
							.getCompanyNature());
			// 公司行业
			TextView companyIndustryText = (TextView) compnayDetailView
					.findViewById(R.id.company_industry_textview);
			companyIndustryText.setText("所属行业："
					+ Tools.jobComprehensiveInfos.companyDetalis
							.getCompanyIndustry());
			// 公司描述
			TextView companyDescText = (TextView) compnayDetailView
					.findViewById(R.id.companyDescriptionText);
			companyDescText
					.setText(Tools.jobComprehensiveInfos.companyDetalis.getDesc());
			((TextView) compnayDetailView.findViewById(R.id.tel_text))
					.setText(Tools.jobComprehensiveInfos.companyDetalis.getTel());
			((TextView) compnayDetailView.findViewById(R.id.linkName_text))
					.setText(Tools.jobComprehensiveInfos.companyDetalis
							.getLinkName());
			((TextView) compnayDetailView.findViewById(R.id.companyAddress))
				.setText(Tools.jobComprehensiveInfos.companyDetalis
						.getAddress());
			
			// 收藏公司
			RelativeLayout collection_comapny=(RelativeLayout)compnayDetailView.findViewById(R.id.collection_comapny);
			// Favorite requires a logged-in user; the request sends the company id as corpsid and
			// its reply comes back as message 52428.
			collection_comapny.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.loginedPersonalInfo != null) {
						requestUtil
								.JobOperatingReturnString(
										new WebServiceHelper.InsertSoapObject() {
											@Override
											public void setSoapObjectProperty(
													SoapObject so) {
												so.addProperty("corpsid",Tools.jobComprehensiveInfos.companyDetalis.getCid());
											}
										}, "ReturnCompanyFavorite",
										52428);
					} else {
						Toast.makeText(CompanyInformationActivity.this,
								"您还未登录,请登录！", 3000).show();
					}
				}
			});
			//分享给朋友
			RelativeLayout share_friend=(RelativeLayout)compnayDetailView.findViewById(R.id.share_friend);
			share_friend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Tools.loginedPersonalInfo!=null){
						// The returned popup is kept in popwin so the 559 branch can close it and
						// cancel the dialog stored in its tag.
						popwin = Tools.shareJobProcess(requestUtil, CompanyInformationActivity.this,false,
								559, Tools.jobComprehensiveInfos.companyDetalis.getCid());
					}else{
						Toast.makeText(CompanyInformationActivity.this, "您还未登录,请登录！", 3000).show();
					}
				}
			});
			compnayDetailView.findViewById(R.id.cellByPhoneLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in, without placing the
					// call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse("tel:"+Tools.jobComprehensiveInfos.companyDetalis.getTel()));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 对应的按钮背景切换
	 * @param view
	 */
	private void setClickInvalid(LinearLayout view) {
		// Both tabs are reset to normal first, so at most one is highlighted after the call; a
		// view that is neither tab leaves both normal and the flags unchanged.
		companydetailsButtonLayout
				.setBackgroundResource(R.drawable.job_nav_left_normal);
		comapnyOtherjobButtonLayout
				.setBackgroundResource(R.drawable.job_nav_right_normal);
		((TextView) findViewById(R.id.tabothercomany)).setTextColor(Color.BLACK);
		if (view == companydetailsButtonLayout) {
			companydetailsButtonLayout
					.setBackgroundResource(R.drawable.job_nav_left_dw);
			jobcompanyButtonClick = true;
			otherJobbButtonIsClick = false;
		} else if (view == comapnyOtherjobButtonLayout) {
			comapnyOtherjobButtonLayout
					.setBackgroundResource(R.drawable.job_nav_right_dw);
			jobcompanyButtonClick = false;
			otherJobbButtonIsClick = true;
		}

	}

	/**
	 * 添加公司其他职位
	 * @param companyOtherView
	 */
	private void setCompanyOtherJob(View companyOtherView) {
		// An empty list gives 0; otherwise the total is parsed from the first row's getDataCount,
		// e.g. a first row reporting 25 sets count to 25.
		count = Tools.jobComprehensiveInfos.getCompanyOtherJobList().size() == 0 ? 0
				: Integer.parseInt(Tools.jobComprehensiveInfos
						.getCompanyOtherJobList().get(0).getDataCount());
		TextView textName = (TextView) companyOtherView
				.findViewById(R.id.companyOtherNameText);
		textName.setTextColor(SkinUpdateUtil.loadSkinColor(
				CompanyInformationActivity.this,
				1));
		textName.setText(Tools.jobComprehensiveInfos.companyDetalis.getCname());
		TextView listcountText = (TextView) companyOtherView
				.findViewById(R.id.companyother_listcount_text);
		listcountText.setText("(该公司共有" + count + "条招聘信息)");
		companyotherListview = (ListView) companyOtherView
				.findViewById(R.id.companyother_listview);
		footerLayout = new ListFooterView(this);
		// The footer counts as one extra row in totalItemCount, which onScroll uses to tell when
		// every job is loaded.
		companyotherListview.addFooterView(footerLayout.footerView);
		adapter = new SearchJobResultAdapter(Tools.jobComprehensiveInfos
				.getCompanyOtherJobList(), this, true);
		adapter.hideCheckBox(true);
		companyotherListview.setAdapter(adapter);
		companyotherListview.setOnScrollListener(this);
		companyotherListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only a row with a JobInfo starts the detail request, answered as 1092,
						// and the progress dialog that the handler later dismisses.
						JobInfo info = adapter.getItem(position);
						if (info != null) {
							requestUtil.GetJobItemDetails(
									1092,
									info.getJobId());
							dialog = Tools
									.progressDialogShow(CompanyInformationActivity.this);
						}
					}
				});
	}

	/* 滑动部分 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only while fewer rows than count are held, the last visible position
		// equals the adapter size, which is the footer's position, and no request is pending.
		// Example: count 25 with 10 rows loaded; once the footer at position 10 is visible and the
		// scroll state changes, nowpage becomes 2 and one request is sent.
		if (adapter.getCount() != count) {
			if (lastItem == adapter.getCount() && pageLock) {
				nowpage++;
				loadCompanyPublishJob();
				pageLock = false;
			}
		}

	}

	/*
	 * 公司发布的其他岗位分页 
	 * orgid 公司id pagesize 每页条数 currentpage 当前页
	 */
	private void loadCompanyPublishJob() {
		// Asks for ten rows of page nowpage for this company id; the reply comes back as message
		// 819.
		requestUtil.PageLoadCompanyOtherJobList(new WebServiceHelper.InsertSoapObject() {
			@Override
			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty("orgid",
						Tools.jobComprehensiveInfos.companyDetalis.getCid());
				so.addProperty("pagesize", 10);
				so.addProperty("currentpage", nowpage);
			}
		}, true, "CompanyOtherJobsPage",
				819);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;
		// With the footer, a full list has count + 1 rows, e.g. 26 for 25 jobs, and the footer
		// then reports completion; otherwise, while no request is pending, it shows the waiting
		// view.
		if (totalItemCount == count + 1) {
			footerLayout.showLoadCompleteView("共" + count + "职位显示完成");
		} else if (pageLock) {
			footerLayout.showLoadWaitView();
		}
	}

	/* 滑动结束 */
	/**
	 * listener back key
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This clears only the company details and other-job list inside the shared info; the
			// key event still goes on to the superclass after finish.
			Tools.jobComprehensiveInfos.companyDetalis = null;
			Tools.jobComprehensiveInfos.clearOtherJobList();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
