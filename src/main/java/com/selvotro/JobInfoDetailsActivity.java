/*
 * Shows one job posting across three swipeable pages: the job itself, its company's profile, and
 * the company's other postings. From it the user can step through a list of postings, favorite or
 * apply to the job, favorite or share the company, dial the company, and open its map location.
 * The job being shown lives in the static Tools.jobdetails; the bind methods read it when binding,
 * and the button listeners read it when clicked. Every network call goes through
 * RequestServiceClass with an integer code, and the single Handler built in onCreate branches on
 * that code to update the views on the UI thread. The company profile is requested each time a job
 * is bound, while the other-postings list loads on the first visit to the third page and is then
 * paged by scrolling.
 */
package com.selvotro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SearchJobResultAdapter;
import com.adapter.ViewPageAdapter;
import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.geocoder.Geocoder;
import com.entity.CompanyDetails;
import com.entity.JobInfo;
import com.selvotro.customview.AlertUserLoginWindow;
import com.selvotro.customview.AsyncProcessButton;
import com.selvotro.customview.AsyncProcessButton.CustomButtonClickListener;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.customview.ListFooterView;
import com.selvotro.customview.ListFooterView.RestLoadListViewInterface;
import com.selvotro.map.CompanyMapLocationActivity;
import com.util.LoadWaitViewHelp;
import com.util.RequestServiceClass;
import com.util.ShareInfoUtil;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper.InsertSoapObject;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 公开招聘的详细信息activity
 */
public class JobInfoDetailsActivity extends BaseActivity implements OnScrollListener
{
	private View jobDetailsView;	//招聘详细信息
	private View comapnyView;		//公司介绍信息
	private View comapnyOtherView;	//招聘详情里的其他的招聘列表
	
	private ViewPager viewpage;		//翻页容器
	
	LinearLayout jobdetailsButtonLayout;		//招聘岗位详情栏目按钮
	LinearLayout companyinfoButtonLayout;		//公司信息按钮
	LinearLayout otherjobButtonLayout;			//其他招聘按钮
	private boolean jobButtonIsClick =true;		//该岗位按钮是否获得焦点(默认是招聘详情获得焦点)
	private boolean companyButtonIsClick =false;
	private boolean otherJobbButtonIsClick =false;
	private boolean otherJobIsLoaded = false;		//招聘列表是否已经加载数据
	
	private AlertUserLoginWindow loginwin;		//登录注册窗口
	
	protected Dialog dialog;							//加载数据标识
	/**
	 * Progress dialog for the background geocoding lookup; message 39064 creates it and 13108 or
	 * 13109 cancels it.
	 */
	protected Dialog locationDialog;		
	
	private AsyncProcessButton collectionJobButton;	//收藏招聘按钮
	private AsyncProcessButton applyjoLongbButton;	//申请招聘按钮
	
	private RelativeLayout conectionCompanyButton;	//收藏公司按钮		
	private TextView conectionComapnyText;			//添加收藏公司的文本
	private ProgressBar companypb;					//添加收藏公司的等待效果;	
	
	private RequestServiceClass requestUtil;		//请求接口
	private Handler searchHanlder;					//接口回调信息
	private String companyId;						//公司ID
	private String companyeName;					//当前招聘详情的公司名称
	
	private int[] newsIDs;							//当前接收的列表数据集合
	private int currentJobIndex;					//当前查看的招聘在数据集合中的索引
	
	private ListView companyotherListview;			//公司其他招聘列表
	private SearchJobResultAdapter adapter;			//招聘列表使用适配器
	
	private ShareInfoUtil share;					//分享招聘接口
	
	private String actionType;						//招聘显示类型
	private String actionText;						//按钮显示文本
	private String applyNumber;						//申请招聘人数
	
	private ListFooterView footerLayout;			//列表footView显示内容
	private LayoutInflater inflater;				
	/**
	 * Adapter position of the last visible row, set in onScroll and compared with the adapter size
	 * in onScrollStateChanged to detect that the footer row has come into view.
	 */
	private int lastItem;							
	private int count;								//招聘列表数据总数
	View contentView;								//窗体容器
	
	/**
	 * Company name and address captured when the location row is clicked, kept in fields so the
	 * handler can pass them to the map screen after an asynchronous geocode finishes.
	 */
	private String cName;
	private String cAddress;
	List<JobInfo> jobs;								//如果存在公司其他招聘列表使用的集合数据
	
	private boolean pageLock = true;				//分页加载数据锁
	private int nowpage=1;							//列表分页当前页
	
	private LoadWaitViewHelp comapnyWaitView;		//公司信息等待加载效果控制类
	private LoadWaitViewHelp comapnyOtherWaitView;	//公司招聘等待加载效果控制类
	
	/**
	 * Window returned by Tools.shareJobProcess; its tag holds a ProgressDialog that the handler
	 * cancels before closing the window.
	 */
	protected CommPopupWindow popwin;
	/**
	 * True while no company-favorite request is pending; the click handler sets it to false to
	 * block a second submission until message 52428 or 4626 sets it back.
	 */
	boolean reqcompanyState = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Kept in a field so the login window can be anchored to the whole screen content.
		contentView = LayoutInflater.from(this).inflate(R.layout.jobinfo_details_layout, null);
		setContentView(contentView);
		
		findViewById(R.id.activityTitlePanel).getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		findViewById(R.id.nav_right_layout).getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		View backview = findViewById(R.id.back_activity_button);
		backview.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Clears the shared static job before finishing, as the back key does in
				// onKeyDown.
				Tools.jobdetails = null;
				finish();
			}
		});
		backview.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		
		share = new ShareInfoUtil(this);
		
		// Every request result arrives here on the UI thread; msg.what is the code given when the
		// request was made, and msg.obj carries the payload, usually a server message that is
		// shown as a toast.
		searchHanlder = new Handler() {
			public void handleMessage(Message msg) 
			{
				if(msg.what== 1092) 		//获取招聘详情
				{
					dialog.dismiss();
					setJobDetailsInfoValue(jobDetailsView);
					viewpage.setCurrentItem(0);
					setClickInvalid(jobdetailsButtonLayout);
				}
				else if(msg.what ==65535)	//招聘数据收藏响应后回调信息
				{
					collectionJobButton.requestCompleteDisplay();
					Toast.makeText(JobInfoDetailsActivity.this, msg.obj.toString(),2000).show();
				}
				else if(msg.what ==43690)		//招聘数据申请响应后回调信息
				{
					applyjoLongbButton.requestCompleteDisplay();
					Intent _Intent = new Intent();
					Bundle _Bundle = new Bundle();
					// Returns the applied job's id with result code RESULT_OK.
					_Bundle.putString("JobId", Tools.jobdetails.getJobId());
					_Intent.putExtras(_Bundle);
					setResult(RESULT_OK, _Intent);
					Toast.makeText(JobInfoDetailsActivity.this, msg.obj.toString(),2000).show();
				}
				else if(msg.what==52428)	//公司收藏回调
				{
					reqcompanyState = true;
					companypb.setVisibility(View.GONE);
					conectionComapnyText.setText("加入公司收藏");
					conectionComapnyText.setTextColor(Color.WHITE);
					conectionCompanyButton.setBackgroundResource(R.drawable.btn_blue_small);
					Toast.makeText(JobInfoDetailsActivity.this, msg.obj.toString(),2000).show();
				} 
				else if(msg.what==287){
					((ProgressDialog)popwin.getTag()).cancel();
					// The ProgressDialog kept in the share window's tag has just been cancelled,
					// and closing the window ends the share flow; 559 is the code the company
					// share passes to Tools.shareJobProcess.
					popwin.close();
					Toast.makeText(JobInfoDetailsActivity.this, msg.obj.toString(),2000).show();
				}
				else if(msg.what==559){
					((ProgressDialog)popwin.getTag()).cancel();
					popwin.close();
					Toast.makeText(JobInfoDetailsActivity.this, msg.obj.toString(),2000).show();
				}
				else if(msg.what==2) {			//该值如果等于2则为登录成功
					// loginwin is null once back has been pressed.
					if(loginwin!=null) {
						loginwin.requestBack();
						loginwin.closeLoingWindow();
					}
					// After a login, both buttons switch straight to their logged-in look,
					// matching the FastSet calls made in setJobDetailsInfoValue when a user is
					// already logged in.
					collectionJobButton.FastSet();
					applyjoLongbButton.FastSet();
					Toast.makeText(JobInfoDetailsActivity.this, "登录成功！", 2000).show();
				} 
				else if(msg.what==1){	//该值等于1则是登录失败
					if(loginwin!=null)
						loginwin.requestBack();
					Toast.makeText(JobInfoDetailsActivity.this, "用户名或密码错误,请检查！", 3000).show();
				} 
				else if(msg.what==4626)	{	//该值为错误信息
					
					// On an error the footer offers a retry. The retry reloads the current nowpage
					// without incrementing it, so the same page is requested again. The footer,
					// share window, company button and login window are null until the other jobs,
					// a share and the company page have come, and the login window after back.
					if(footerLayout!=null) footerLayout.showLoadErrorView(new RestLoadListViewInterface() {
						@Override
						public void restLoadData() {
								loadCompanyPublishJob();
						}
					});
					if(popwin!=null&&popwin.getTag()!=null)
							((ProgressDialog)popwin.getTag()).cancel();
					reqcompanyState = true;
					if(companypb!=null) {
						companypb.setVisibility(View.GONE);
						conectionComapnyText.setText("加入公司收藏");
						conectionComapnyText.setTextColor(Color.WHITE);
						conectionCompanyButton.setBackgroundResource(R.drawable.apply_job_selector);
					}
					
					if(loginwin!=null)
						loginwin.requestBack();
					// Both job buttons leave their loading state, since the failed request could
					// have come from either one.
					collectionJobButton.requestCompleteDisplay();
					applyjoLongbButton.requestCompleteDisplay();
					
					// Some errors, such as an empty page of the other jobs, come without a text.
					if(msg.obj!=null)
						Toast.makeText(JobInfoDetailsActivity.this, msg.obj.toString(),3000).show();
				} 
				else if(msg.what ==13224393)	  		//公司详情信息回调
				{
					comapnyWaitView.showDataView();
					setCompanyDesc(comapnyView,(CompanyDetails)msg.obj);
				}
				else if(msg.what ==13158600)			//公司其他招聘列表信息回调
				{	
					comapnyOtherWaitView.showDataView();
					// The first page replaces the list and builds the adapter; later pages are
					// appended, and pageLock is released so that scrolling can ask for the next
					// page.
					List<JobInfo> datas = (List<JobInfo>)msg.obj;
					// getJobInfoToSetView resets jobs to null for each newly bound job, so this
					// branch runs once per job and setCompanyOtherJob rebuilds the list for that
					// job.
					if(jobs==null)
					{
						jobs = datas;
						setCompanyOtherJob(comapnyOtherView);
					}
					else
					{
						jobs.addAll(datas);
						pageLock = true;
						adapter.notifyDataSetChanged();
					}
				}
				else if(msg.what ==8481){
					// The payload names the page whose load failed; that page switches to its
					// failure view, whose retry click sends the same request again.
					String mark = msg.obj.toString();
					if(mark.equals("companyDetails"))
						comapnyWaitView.showLoadWaitByloadFailureView();
					else if(mark.equals("companyJob"))
						comapnyOtherWaitView.showLoadWaitByloadFailureView();
				}
				else if(msg.what ==2457)
				{
					// Message 2457 comes from tapping a row in the other-postings list. The job is
					// rebound from Tools.jobdetails and the pager returns to the first page, while
					// the company pages keep the data they already show.
					setJobDetailsInfoValue(jobDetailsView);
					viewpage.setCurrentItem(0);
				}
				else if(msg.what ==2456)
				{
					// For 2456 (previous or next), the job id is added to Tools.selectJobIds, and
					// then the whole screen, including both company pages, is reset and bound
					// again.
					if(Tools.jobdetails!=null)
						Tools.selectJobIds.add(Tools.jobdetails.getJobId());
					getJobInfoToSetView();
				}
				else if(msg.what==39064){
					locationDialog = Tools.progressDialogShow(JobInfoDetailsActivity.this, "检索位置中...");
				}
				else if(msg.what==13108){
					// locationDialog always exists here and at 13109, because the location thread posts
					// 39064 before it can post 13108 or 13109, and the handler runs messages in order.
					locationDialog.cancel();
					Intent intent = new Intent(JobInfoDetailsActivity.this,CompanyMapLocationActivity.class);
					Address ad = (Address)msg.obj;
					intent.putExtra("let", ad.getLatitude());
					intent.putExtra("log", ad.getLongitude());
					intent.putExtra("cName", JobInfoDetailsActivity.this.cName);
					intent.putExtra("cAddress", JobInfoDetailsActivity.this.cAddress);
					startActivity(intent);
				}
				else if(msg.what==13109){
					locationDialog.cancel();
					Toast.makeText(JobInfoDetailsActivity.this, "检索位置失败", 2000).show();
				}
				// Runs after every branch, so any response closes the progress dialog left by the
				// last previous, next or row tap.
				if(dialog!=null)
					dialog.cancel();
			}
		};
		
		// The same handler serves the request helper and the login window, so login results 1 and
		// 2 arrive alongside the request codes.
		requestUtil = new RequestServiceClass(searchHanlder, this);
		inflater = LayoutInflater.from(this);
		
		Bundle bundle = getIntent().getExtras();
		// "Jump" selects what the apply button does: "1" sends an application, and "3" only shows
		// applyNumber as a toast.
		actionType = bundle.getString("Jump");
		actionText = bundle.getString("actionText");
		applyNumber = bundle.getString("applyNumber");
		newsIDs = bundle.getIntArray("newsidList");
		currentJobIndex = bundle.getInt("currentJobIndex");
		
		View navright = findViewById(R.id.nav_right_layout);
		// Without an id list there is nothing to step through, so the previous and next arrows are
		// hidden.
		navright.setVisibility((newsIDs==null)?View.GONE:View.VISIBLE);
		
		jobdetailsButtonLayout = (LinearLayout)findViewById(R.id.jobdetails_buttonlayout);
		jobdetailsButtonLayout.setOnClickListener(click);
		companyinfoButtonLayout =(LinearLayout)findViewById(R.id.companyinfo_buttonlayout);
		companyinfoButtonLayout.setOnClickListener(click);
		otherjobButtonLayout =(LinearLayout)findViewById(R.id.otherjob_buttonlayout);
		otherjobButtonLayout.setOnClickListener(click);
		// The shared click listener tells the arrows apart by their view tags, "11" for previous
		// and "22" for next.
		findViewById(R.id.up_job_layout).setOnClickListener(click);
		findViewById(R.id.up_job_layout).getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		findViewById(R.id.down_job_layout).setOnClickListener(click);
		findViewById(R.id.down_job_layout).getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		setClickInvalid(jobdetailsButtonLayout);
		
		loginwin = new AlertUserLoginWindow(this,searchHanlder);
		
		jobDetailsView = inflater.inflate(R.layout.jobdetailslayout, null);	//招聘详情
		comapnyView = inflater.inflate(R.layout.companydetailslayout, null);	//公司介绍
		// Retry on the company page requests the profile again with the same code, so its result
		// goes through the usual 13224393 branch.
		comapnyWaitView = new LoadWaitViewHelp(comapnyView, new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				requestUtil.GetJobCompanyInfo(13224393, companyId);
			}
		});

		comapnyOtherView = inflater.inflate(R.layout.companyotherjoblayout, null);//其他招聘
		comapnyOtherWaitView = new LoadWaitViewHelp(comapnyOtherView, new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				requestUtil.GetCompanyOtherListJob(13158600,companyId);
			}
		});
		
		// The order in which pages are added fixes the indices 0, 1 and 2 used by setCurrentItem
		// and onPageSelected.
		List<View> viewPages = new ArrayList<View>();
		viewPages.add(jobDetailsView);
		viewPages.add(comapnyView);
		viewPages.add(comapnyOtherView);
		viewpage = (ViewPager)findViewById(R.id.viewpager);
		viewpage.setAdapter(new ViewPageAdapter(viewPages));
		viewpage.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) 
			{
				if(position ==0)
					setClickInvalid(jobdetailsButtonLayout);
				else if(position ==1)
					setClickInvalid(companyinfoButtonLayout);
				else if(position ==2){
					setClickInvalid(otherjobButtonLayout);
					if(companyotherListview!=null)
						setListViewLayoutparams();
					// otherJobIsLoaded keeps the first page of other postings from being requested
					// more than once per job; it is set right after the request is sent, not when
					// the response arrives.
					if(!otherJobIsLoaded)
					{
						requestUtil.GetCompanyOtherListJob(13158600,companyId);
						otherJobIsLoaded = true;
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// Binds whatever job Tools.jobdetails already holds; if it is null the job page stays
		// unbound and no company request is sent.
		getJobInfoToSetView();	//显示当前招聘详情并加载公司信息
	}
	/**
	 * Resets all per-job state (loaded flag, list data, paging, waiting views) before requesting
	 * the company info for the job in Tools.jobdetails. It does nothing when Tools.jobdetails is null.
	 */
	public void getJobInfoToSetView()
	{
		if(Tools.jobdetails!=null){
			otherJobIsLoaded =false;
			jobs =null;
			nowpage =1;
			pageLock =true;
			viewpage.setCurrentItem(0);
			if(comapnyWaitView !=null)
				comapnyWaitView.showLoadWaitView();
			if(comapnyOtherWaitView !=null)
				comapnyOtherWaitView.showLoadWaitView();
			// companyId is taken from the job here and is used by every company and list request
			// until the next bind.
			companyId = Tools.jobdetails.getCid();
			setJobDetailsInfoValue(jobDetailsView);
			requestUtil.GetJobCompanyInfo(13224393,companyId);
		}
	}
	
	/**
	 * Fixes the list's layout height to its current pixel height. The height is read in a posted
	 * runnable, so it runs after the pending layout pass; the method is called whenever the third
	 * page is opened and the list exists.
	 */
	public void setListViewLayoutparams()
	{
		companyotherListview.post(new Runnable()
		{
			@Override
			public void run()
			{
				ViewGroup.LayoutParams params = companyotherListview.getLayoutParams();
				 params.height = companyotherListview.getHeight();
				 companyotherListview.setLayoutParams(params);
				 companyotherListview.postInvalidate(); 
			}
		});
	}
	
	/**
	 * 初始化公司其他招聘列表数据
	 * @param comapnyOtherView			父视图
	 */
	private void setCompanyOtherJob(View comapnyOtherView)
	{
		if(jobs!=null&&jobs.size()>0)
		{
			// The total across all pages comes from the first row's getDataCount, not from the
			// list size; onScroll and onScrollStateChanged compare against it to decide whether
			// more pages remain.
			count = jobs.size()==0?0:Integer.parseInt(jobs.get(0).getDataCount());
			TextView cNameText = (TextView)comapnyOtherView.findViewById(R.id.companyOtherNameText);
			cNameText.setTextColor(SkinUpdateUtil.loadSkinColor(this, 1));
			// companyeName is filled by setCompanyDesc, so this header shows the company name only
			// once the company profile has been bound.
			cNameText.setText(companyeName);
			((TextView)comapnyOtherView.findViewById(R.id.companyother_listcount_text)).setText("(该公司共有"+count+"条招聘信息)");
			
			// The list and its footer are set up once per activity; the listview check prevents a
			// footer from being added again for each new job.
			if(companyotherListview==null)
			{
				companyotherListview = (ListView)comapnyOtherView.findViewById(R.id.companyother_listview);
				footerLayout = new ListFooterView(this);
				companyotherListview.addFooterView(footerLayout.footerView);
			}
			
			// A new adapter wraps the current jobs list, which later pages extend in place before
			// notifyDataSetChanged is called.
			adapter = new SearchJobResultAdapter(jobs, this,true);
			adapter.hideCheckBox(true);
			companyotherListview.setAdapter(adapter);
			companyotherListview.setOnScrollListener(this);
			companyotherListview.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					JobInfo job = adapter.getItem(position);
					if(job !=null)
					{
						// A tapped row fetches that job under code 2457 and shows a progress
						// dialog, which the handler closes.
						requestUtil.GetJobItemDetails(2457, job.getJobId());
						dialog = Tools.progressDialogShow(JobInfoDetailsActivity.this);
					}
				}
			});
		}
		else
			Toast.makeText(this, "获取数据失败,请重试!", 2000).show();
	}
	
	/**
	 * 为招聘详情控件赋值和命名空间
	 * @param jobview		 父视图对象
	 */
	private void setJobDetailsInfoValue(View jobview)
	{
		TextView jobNamtext = (TextView)jobview.findViewById(R.id.jobNameText);
		jobNamtext.setTextColor(SkinUpdateUtil.loadSkinColor(this, 1));
		jobNamtext.setText(Tools.jobdetails.getJobName());
		
		TextView cNameText = (TextView)jobview.findViewById(R.id.job_companyNameText);
		cNameText.setTextColor(SkinUpdateUtil.loadSkinColor(this, 1));
		cNameText.setText(Tools.jobdetails.getCname());
		((TextView)jobview.findViewById(R.id.areaText)).setText(Tools.jobdetails.getArea());
		((TextView)jobview.findViewById(R.id.publishDate)).setText(Tools.jobdetails.getUpdateTime());
		((TextView)jobview.findViewById(R.id.numberText)).setText(Tools.jobdetails.getNum());
		((TextView)jobview.findViewById(R.id.experienceText)).setText(Tools.jobdetails.getwExperience());
		((TextView)jobview.findViewById(R.id.educationText)).setText(Tools.jobdetails.getEducation());
		((TextView)jobview.findViewById(R.id.payText)).setText(Tools.jobdetails.getSalary());
		
		TextView desc = (TextView)jobview.findViewById(R.id.jobDescription);
		desc.setText(Tools.jobdetails.getDesc());
		
		// Listeners are registered again on each bind. They read Tools.jobdetails when clicked, so
		// they act on the job currently shown.
		collectionJobButton = (AsyncProcessButton)jobview.findViewById(R.id.relativeLayout1);
		collectionJobButton.addClickListener(new CustomButtonClickListener()
		{
			@Override
			public void onClick(View clickView) 
			{
				if (Tools.loginedPersonalInfo != null) 
				{
					collectionJobButton.requestLogingDisplay();
					requestUtil.JobOperatingReturnString(new InsertSoapObject() {
						@Override
						public void setSoapObjectProperty(SoapObject so) {
							so.addProperty("jobsid", Tools.jobdetails.getJobId());
						}
					}, "ReturnJobFavorite",
					65535);
				} else 
				{
					// Without a logged-in user the login window opens, and a successful login
					// comes back to the handler as message 2.
					loginwin.showLoingWindow(contentView);
				}
			}
		});
		//设置按钮已登陆状态，不做显示操作
		if(Tools.loginedPersonalInfo!=null)
			collectionJobButton.FastSet();
			
		applyjoLongbButton = (AsyncProcessButton)jobview.findViewById(R.id.apply_job);
		applyjoLongbButton.addClickListener(new CustomButtonClickListener()
		{
			@Override
			public void onClick(View clickView) {
				// actionType comes from the launching intent; values other than "1" and "3" leave
				// the button with no action.
				if (actionType.equals("1")) 
				{
					if (Tools.loginedPersonalInfo != null) 
					{
						applyjoLongbButton.requestLogingDisplay();
						requestUtil.JobOperatingReturnString(new InsertSoapObject() {
							@Override
							public void setSoapObjectProperty(SoapObject so) {
								so.addProperty("jobsid", Tools.jobdetails.getJobId());
							}
						}, "ReturnJobApp",43690);
					} 
					else 
					{
						loginwin.showLoingWindow(contentView);
					}
				} 
				else if (actionType.equals("3")) 
				{
					if (Tools.loginedPersonalInfo != null) 
						Toast.makeText(JobInfoDetailsActivity.this,applyNumber, 3000).show();
				}
			}
		});
		applyjoLongbButton.setButtonText(actionText);
		// Type "3" is kept out of the logged-in look because its button only displays the
		// applicant count.
		if(Tools.loginedPersonalInfo!=null&&!actionType.equals("3"))
			applyjoLongbButton.FastSet();
		
		AsyncProcessButton shareJobButton = (AsyncProcessButton)jobview.findViewById(R.id.relativeLayout3);
		shareJobButton.addClickListener(new CustomButtonClickListener() 
		{
		@Override
		public void onClick(View clickView) 
		{
			JobInfo info = Tools.jobdetails;
			share.showShareWindow("job", info.getCname(), info.getJobName(),info.getJobUrl(),info.getJobId());
		}
	});
	}
	
	/**
	 * 为公司简介控件赋值和命名空间
	 * @param companyView		父视图对象
	 * @param cd				公司简介数据
	 */
	private void setCompanyDesc(View companyView,final CompanyDetails cd){
		// A null profile leaves the company page untouched, so it keeps showing whatever its wait
		// view currently shows.
		if(cd!=null)
		{
			// Stored so that the other-postings header can show the company name.
			companyeName = cd.getCname();
			TextView cNameText = (TextView)companyView.findViewById(R.id.companyDescNameText);
			cNameText.setTextColor(SkinUpdateUtil.loadSkinColor(this, 1));
			cNameText.setText(cd.getCname());
			TextView companyDesc = (TextView)companyView.findViewById(R.id.companyDescriptionText);
			companyDesc.setText(cd.getDesc());

			companyDesc.setLineSpacing(0, 1.3f);
			((TextView)companyView.findViewById(R.id.tel_text)).setText(cd.getTel());
			((TextView)companyView.findViewById(R.id.linkName_text)).setText(cd.getLinkName());
			((TextView)companyView.findViewById(R.id.companyAddress)).setText(cd.getAddress());
			
			conectionCompanyButton = (RelativeLayout)companyView.findViewById(R.id.collectionCompany);//收藏公司按钮
			companypb = (ProgressBar)conectionCompanyButton.findViewById(R.id.wait_cprogressBar);
			conectionComapnyText = (TextView)conectionCompanyButton.findViewById(R.id.textView4);
			conectionCompanyButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (Tools.loginedPersonalInfo != null){
						if(reqcompanyState){
							reqcompanyState = false;
							companypb.setVisibility(View.VISIBLE);
							conectionComapnyText.setText("     正在添加... ");
							conectionComapnyText.setTextColor(Color.BLACK);
							conectionCompanyButton.setBackgroundResource(R.drawable.btn_gray_small);
							requestUtil.JobOperatingReturnString(new InsertSoapObject() {
								@Override
								public void setSoapObjectProperty(SoapObject so) {
									so.addProperty("corpsid", cd.getCid());
								}
							}, "ReturnCompanyFavorite",52428);
						}
					} else  {
						loginwin.showLoingWindow(contentView);
					}
				}
			});
			companyView.findViewById(R.id.shareFrindTocompany).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					popwin = Tools.shareJobProcess(requestUtil, JobInfoDetailsActivity.this, false, 559, cd.getCid());
				}
			});
		
			companyView.findViewById(R.id.companyLocationLayout).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Context context = JobInfoDetailsActivity.this;
					cName = cd.getCname();
					cAddress = cd.getAddress();
					if(cd.getMapPoint()!=null)
					{
						try{
							String mapPoint = cd.getMapPoint();
							// The stored point is "longitude,latitude": for "116.40,39.90" the map
							// gets log 116.40 and let 39.90. A point without a comma, or with a
							// part that is not a number, throws, and the catch shows the
							// no-location toast.
							String[] pointXY = mapPoint.split(",");
							Intent intent = new Intent(JobInfoDetailsActivity.this,CompanyMapLocationActivity.class);
							intent.putExtra("let", Double.parseDouble(pointXY[1]));
							intent.putExtra("log", Double.parseDouble(pointXY[0]));
							intent.putExtra("cName", cName);
							intent.putExtra("cAddress", cAddress);
							context.startActivity(intent);
						}
						catch(Exception e){
							Toast.makeText(context, "该公司还没设置位置信息", 2000).show();
						}
					}
					else{
						Toast.makeText(context, "公司还没设置位置信息,正启动检索位置..", 2000).show();
						// With no stored point, the address text is geocoded in the background,
						// and the result comes back as 39064 followed by 13108 or 13109.
						searchCompanyPointByName(cd.getAddress());
					}
				}
			});
			companyView.findViewById(R.id.cell_phone_layout)
					.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse("tel:"+cd.getTel()));
							startActivity(intent);
						}
					});
		}
	}
	
	/**
	 * Geocodes an address on a worker thread and reports back through the handler. After a 1.5
	 * second pause it posts 39064 to show the wait dialog, then asks the Geocoder for up to three
	 * matches. The first match is sent as 13108 with the Address as payload, while no match or an
	 * AMapException sends 13109. The parameter holds the address text, not the cName field.
	 */
	private void searchCompanyPointByName(final String cName){
		final Geocoder coder = new Geocoder(this);
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				List<Address> addressList;
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				searchHanlder.sendMessage(Message.obtain(searchHanlder,39064));
				try {
					addressList = coder.getFromLocationName(cName, 3);
					if(addressList!=null&&addressList.size()>0){
						Address address = addressList.get(0);
						Message mesage = new Message();
						mesage.obj = address;
						mesage.what=13108;
						searchHanlder.sendMessage(mesage);
					}
					else
						searchHanlder.sendMessage(Message.obtain(searchHanlder,13109));
				} catch (AMapException e) {
					e.printStackTrace();
					searchHanlder.sendMessage(Message.obtain(searchHanlder,13109));
				}
			}		
		});
		t.start();
	}
			
	/**
	 * 获取上一条招聘信息
	 */
	private void previousJob()
	{
		// The index is moved before the request, so it already names the new job when 2456
		// arrives; at index 0 nothing is sent and the index stays at 0.
		if(currentJobIndex!=0){
			currentJobIndex --;
			requestUtil.GetJobItemDetails(2456, newsIDs[currentJobIndex]+"");
			dialog = Tools.progressDialogShow(this);
		}
		else
			Toast.makeText(this, "已经是列表第一条了", 2000).show();
	}
	
	/**
	 * 获取下一条招聘信息
	 */
	private void nextJob(){
		// With five ids, index 4 is the last one, so the toast shows and no request is sent. This
		// runs only when newsIDs is non-null, because the arrows are hidden otherwise.
		if(currentJobIndex!=(newsIDs.length-1))
		{
			currentJobIndex ++;	
			requestUtil.GetJobItemDetails(2456, newsIDs[currentJobIndex]+"");
			dialog = Tools.progressDialogShow(this);
		}
		else
			Toast.makeText(this, "已经是列表最后条了", 2000).show();
	}
	/**
	 * The tab flags make a tap on the tab that is already selected do nothing; the third tab also
	 * triggers the first load of the other-postings list.
	 */
	private OnClickListener click = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(v == jobdetailsButtonLayout)		//该岗位详情
			{
				if(jobButtonIsClick == false)
				{
					viewpage.setCurrentItem(0);
					setClickInvalid(jobdetailsButtonLayout);
				}
			}
			else if(v==companyinfoButtonLayout)	//公司简介
			{
				if(companyButtonIsClick == false)
				{
					viewpage.setCurrentItem(1);
					setClickInvalid(companyinfoButtonLayout);
				}
			}
			else if(v == otherjobButtonLayout)	//公司其他招聘
			{
				if(otherJobbButtonIsClick == false)
				{
					if(companyotherListview!=null)
						setListViewLayoutparams();
					viewpage.setCurrentItem(2);
					setClickInvalid(otherjobButtonLayout);
					if(!otherJobIsLoaded)	//如果没有加载列表则加载
					{
						requestUtil.GetCompanyOtherListJob(13158600,companyId);
						otherJobIsLoaded = true;
					}
				}
			}
			else if(v.getTag().equals("11"))
				previousJob();
			else if(v.getTag().equals("22"))
				nextJob();
		}
	};
	/**
	 * 通过选中的TabLayout改变选中状态
	 * @param view
	 */
	private void setClickInvalid(LinearLayout view)
	{
		// All three tabs are first reset to their normal background; then the selected one gets
		// its pressed background and is the only flag set to true.
		otherjobButtonLayout.setBackgroundResource(R.drawable.job_nav_right_normal);
		companyinfoButtonLayout.setBackgroundResource(R.drawable.job_nav_center_normal);
		jobdetailsButtonLayout.setBackgroundResource(R.drawable.job_nav_left_normal);
		if(view==jobdetailsButtonLayout){
			jobdetailsButtonLayout.setBackgroundResource(R.drawable.job_nav_left_dw);
			jobButtonIsClick = true;
			companyButtonIsClick = false;
			otherJobbButtonIsClick = false;
		}
		else if(view == companyinfoButtonLayout) {
			companyinfoButtonLayout.setBackgroundResource(R.drawable.job_nav_center_dw);
			jobButtonIsClick = false;
			companyButtonIsClick = true;
			otherJobbButtonIsClick = false;
		}
		else if(view == otherjobButtonLayout){
			otherjobButtonLayout.setBackgroundResource(R.drawable.job_nav_right_dw);
			jobButtonIsClick = false;
			companyButtonIsClick = false;
			otherJobbButtonIsClick =true;
		}
	}
	/**
	 * 当滚动条变化时发生此时间
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// A new page is requested only when postings are still missing, the footer is the last
		// visible row, scrolling has stopped and no page is in flight. With count 25 and 10 rows
		// loaded, the footer sits at position 10. When lastItem reaches 10 and the list goes idle,
		// nowpage becomes 2 and pageLock closes until the 13158600 append reopens it.
		if(adapter.getCount() != count)
		{
			if(lastItem == adapter.getCount())
			{
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && pageLock) 
				{ 
					nowpage++;
					loadCompanyPublishJob();
					pageLock = false;
				}
			}
		}
	}
	
	/**
	 * 分页加载检索信息
	 */
	private void loadCompanyPublishJob()
	{
		// Requests page nowpage of ten postings for companyId; the result takes the same 13158600
		// path as the first page and is appended to jobs.
		requestUtil.PageLoadCompanyOtherJobList(new InsertSoapObject()
		{
			@Override
			public void setSoapObjectProperty(SoapObject so)
			{
				so.addProperty("orgid", companyId);
				so.addProperty("pagesize",10);
				so.addProperty("currentpage",nowpage);
			}
	
		}, false, "CompanyOtherJobsPage", 13158600);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// lastItem is the adapter position of the bottom visible row, with the footer counted as a
		// row.
		lastItem =  firstVisibleItem+visibleItemCount -1;
		// totalItemCount includes the footer, so count+1 means every posting is loaded; with count
		// 25, that is 26 rows after page 3.
		if(totalItemCount == (count+1))
			footerLayout.showLoadCompleteView("共"+count+"职位显示完成");
		else
		{
			// While a page is in flight (pageLock false), the footer keeps its current view, so an
			// error view set by message 4626 is not replaced.
			if(pageLock)
				footerLayout.showLoadWaitView();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) 
	{
		// The back key clears the static job details and the list before finishing.
		if(keycode ==KeyEvent.KEYCODE_BACK)
		{
			Tools.jobdetails = null;
			jobs = null;
			loginwin = null;
			finish();
		}
		return super.onKeyDown(keycode, event);
	}
}
