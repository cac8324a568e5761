/*
 * Builds the job-fair list page as a View for a host Context rather than being an Activity itself;
 * create() must run first, since it makes the handler, views and adapter. loadData checks the
 * network and pageLoad fetches page nowpage on a background request thread. The parsed rows are
 * merged into newsdata, and the handler is signalled with code 1 for success or 2 for failure.
 * Scrolling onto the footer loads the next page while pageLock allows it. Tapping a row requests
 * its details (code 546) and opens NewsDetailsActivity with every row's ID, so the detail screen
 * can page. newsdata is shared by the adapter, the click and scroll listeners and newsIDList.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.entity.Lunar;
import com.entity.RecruitmentGroupNews;
import com.entity.RecruitmentNews;
import com.selvotro.customview.ListFooterView;
import com.selvotro.customview.RefreshableView;
import com.util.AsynRequestServiceThread;
import com.util.CommXmlResolve;
import com.util.HttpUtil;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class RecruitmentActivity {
	Context mcontext;
	private LayoutInflater inflater;
	InputStream stream=null;
	public CommAdapter adapter;
	private View infomationLayout;
	/**
	 * Total number of items reported by the server, read from the first row of each loaded page.
	 */
	private int count=0;
	/**
	 * Cleared when a next-page request starts and set again by a successful load, so only one page
	 * request is in flight at a time.
	 */
	private boolean pageLock=true;//是否加载下一页
	/**
	 * One-based page number sent as "pageIndex"; pull-to-refresh resets it to 1.
	 */
	private int nowpage=1;
	List<RecruitmentGroupNews> newsdata = null;
	/**
	 * Position of the last visible list row, kept by onScroll for onScrollStateChanged.
	 */
	private int lastItem;
	/**
	 * Set by pull-to-refresh; while it is true, successful loads show a success toast.
	 */
	private boolean refreshState;
	private String workInfoTitle;
	private Handler mhanlder;
	private RequestServiceClass requestUtil;
	private Dialog dialog;
	private ListView newsList;
	/**
	 * Position of the tapped row, handed to the detail screen as its starting index.
	 */
	private int currentNewsIndex;
	protected View loadView;
	protected View loadFailureView;
	protected View loadingView;
	private ListFooterView footerLayout;
	RefreshableView dataView;
	
	public RecruitmentActivity(Context context){
		mcontext=context;
	}
	public View create(){
		inflater = LayoutInflater.from(mcontext);
		infomationLayout = inflater.inflate(R.layout.workinformation_layout, null);
		mhanlder=new Handler(){
			public void handleMessage(Message mesg){
				// Code 1 is a successful page. The first time it hides the loading screen, and it
				// re-enables paging.
				if(mesg.what==1){
					if (loadView.getVisibility() == View.VISIBLE) {
						loadView.setVisibility(View.GONE);
						dataView.setVisibility(View.VISIBLE);
					}
					pageLock=true;
					adapter.notifyDataSetChanged();		
					dataView.finishRefresh();
					setListViewLayoutparams();
					if(refreshState) Toast.makeText(mcontext, "刷新成功", 2000).show();
					
				}else if(mesg.what==2){
					loadView.setVisibility(View.VISIBLE);
					loadFailureView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					Toast.makeText(mcontext, "加载数据失败,请稍后重试!", 2000).show();
					dataView.finishRefresh();
					
					footerLayout.showLoadErrorView(new ListFooterView.RestLoadListViewInterface(){
						public void restLoadData() {
							pageLoad();
						}		
					});
				}else if(mesg.what==546){
					RecruitmentNews newsDetails = (RecruitmentNews)mesg.obj;
					Intent intent = new Intent(mcontext, NewsDetailsActivity.class);
					intent.putExtra("currentNewsIndex", currentNewsIndex);
					intent.putExtra("newsidList", newsIDList());
					intent.putExtra("actionType", "1");
					intent.putExtra("date", newsDetails.getPublishDate());
					intent.putExtra("area", newsDetails.getPlace());
					intent.putExtra("TITLE", newsDetails.getTitle());
					intent.putExtra("CONTENT", newsDetails.getContent());
					mcontext.startActivity(intent);	
				}else if(mesg.what == 819){
					Toast.makeText(mcontext, mesg.obj.toString(), 2000).show();
				}
				
				// Every message ends here, so a detail-request dialog closes on any outcome.
				if(dialog!=null) dialog.dismiss();
			}
		};
	
		requestUtil = new RequestServiceClass(mhanlder,mcontext);
		newsdata=new ArrayList<RecruitmentGroupNews>();
		loadView = infomationLayout.findViewById(R.id.loadView);
		// Tapping the failure screen switches it to the loading layout and retries.
		loadView.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				loadFailureView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loadData();	
			}
		});
		loadFailureView=infomationLayout.findViewById(R.id.loadFailureLayout);
		loadingView=infomationLayout.findViewById(R.id.loadingLayout);
		dataView=(RefreshableView)infomationLayout.findViewById(R.id.dataView);
		dataView.setRefreshListener(new RefreshableView.RefreshListener(){

			public void onRefresh(RefreshableView view) {
				// Page 1 makes UpdateView clear the old rows instead of appending.
				nowpage=1;			
				refreshState=true;
				loadData();
			}
		});
		footerLayout=new ListFooterView(mcontext);
		newsList=(ListView)infomationLayout.findViewById(R.id.worknews_listview);
		// The footer is added before LoadListView sets the adapter, which older Android versions
		// require.
		newsList.addFooterView(footerLayout.footerView);
		LoadListView();
		
		return infomationLayout;
	}
	
	/**
	 * Index i matches list position i, so currentNewsIndex points into this array. For example,
	 * rows with IDs "12" and "15" give {12, 15}. A non-numeric ID makes parseInt throw.
	 */
	private int[] newsIDList(){
		int[] ids = new int[newsdata.size()];
		for(int i = 0 ; i < newsdata.size(); i++){
			ids[i] = Integer.parseInt(newsdata.get(i).getNewsId());
		}
		return ids;
	}
	
	/**
	 * Posted so the height is read after the pending layout pass, then used to stretch the list to
	 * the refreshable container.
	 */
	public void setListViewLayoutparams(){
		dataView.post(new Runnable(){
			public void run() {	
				ViewGroup.LayoutParams params=newsList.getLayoutParams();
				params.height=dataView.getHeight();
				newsList.setLayoutParams(params);
				newsList.invalidate();
			}	
		});	
	}
	
	/**
	 * Without a network, message 2 is sent, so the UI shows the same failure state as a failed
	 * request.
	 */
	public void loadData() {
		if(HttpUtil.checkNet(mcontext)){
			pageLoad();
		}else{
			Toast.makeText(mcontext, "当前没有网络连接,载入招聘会资讯失败!",3000).show();
			Message msg = new Message();
			msg.what=2;
			mhanlder.sendMessage(msg);
		}
	}
	
private void LoadListView(){
	newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			RecruitmentGroupNews model = null;
			// The footer row's position equals newsdata.size(), so a tap on it finds no model and
			// does nothing.
			if (position < newsdata.size()) {
				model = newsdata.get(position);
			}
		
			if (HttpUtil.checkNet(mcontext)) {
				if (model != null) {
					dialog = Tools
							.progressDialogShow(mcontext);

					currentNewsIndex = position;
					final RecruitmentGroupNews news = model;
					requestUtil.ItemNewsDetails(
							new WebServiceHelper.InsertSoapObject() {
								public void setSoapObjectProperty(SoapObject so) {
									// The ID is sent under "newsId" as the row's string value.
									so.addProperty("newsId", news.getNewsId());
								}
							}, 546,"ReturnJobmeetingNewsDetail", false);
				}
			} else {
				Toast.makeText(mcontext, "当前没有网络连接,无法获取更多!",
						3000).show();
			}
		}
	});
	
	configNewsAdapter();
	newsList.setAdapter(adapter);
    newsList.setOnScrollListener(scrollListener);
}
	
	/**
	 * Rows are recycled through the ViewHolder stored as the view's tag, so every field that can
	 * differ between rows is set on each call.
	 */
	private void configNewsAdapter() {
		adapter = new CommAdapter(mcontext, newsdata);
		adapter.CustomAdapterView(new CommAdapter.AbstractView() {
			public View GetView(int position, View convertView) {
				Log.i("GetView", "执行");
				ViewHolder parentHolder = null;
				RecruitmentGroupNews model = newsdata.get(position);
				if (convertView == null) {
					parentHolder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.jobfairs_listviewitem_and_groupitem, null);
					
					parentHolder.title = (TextView) convertView
							.findViewById(R.id.newsTitleText);
					parentHolder.dayLabel = (TextView) convertView
							.findViewById(R.id.dayLabel);
					parentHolder.monthLabel  = (TextView) convertView
							.findViewById(R.id.monthLabel);
					parentHolder.weekLabel = (TextView) convertView
							.findViewById(R.id.weekLabel);
					parentHolder.areaLabel = (TextView) convertView
							.findViewById(R.id.areaLabel);
					parentHolder.childItem = convertView.findViewById(R.id.child_item);
					parentHolder.jobDateView = convertView.findViewById(R.id.jobDateLayout);
					
					convertView.setTag(parentHolder);
				} else {
					parentHolder = (ViewHolder) convertView.getTag();
				}
				// Non-group rows must hide the date block explicitly, because a recycled view may
				// come from a group row where it was visible.
				if (model.isGroup()) {
					// Group rows carry date as "month,day,weekday". For example "5,12,..." gives
					// month label 5, day 12, and a Calendar on May 12 of the current year for the
					// lunar label, since Calendar months count from 0.
					String[] date = model.getDate().split(",");
					
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MONTH, Integer.parseInt(date[0]) - 1);
					cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[1]));
					Lunar lunar = new Lunar(cal);
					
					parentHolder.monthLabel.setText(date[0]);
					parentHolder.dayLabel.setText(date[1]);
					parentHolder.weekLabel.setText(date[2] + " (农历" + lunar.toString() + ")");
					parentHolder.jobDateView.setVisibility(View.VISIBLE);
					parentHolder.title.setText(model.getTitle());
					
					int color;
					// Saturday's date block gets a fixed red colour; any other day uses the skin
					// colour loaded from SkinUpdateUtil.
					if(date[2].equals("星期六")){
						color = Color.parseColor("#C44046");
					}else{
						color = SkinUpdateUtil.loadSkinColor(mcontext, 1);
					}
					
					parentHolder.monthLabel.setTextColor(color);
					parentHolder.dayLabel.setTextColor(color);
					parentHolder.weekLabel.setTextColor(color);
					((TextView)convertView.findViewById(R.id.TextView01)).setTextColor(color);
					((TextView)convertView.findViewById(R.id.TextView02)).setTextColor(color);
				} else {
					parentHolder.jobDateView.setVisibility(View.GONE);
					parentHolder.title.setText(model.getTitle());
				}

				parentHolder.areaLabel.setText(model.getArea());
				
				return convertView;
			}
		});
	}
	
	/**
	 * The request runs on its own thread. resolveMethod turns the response into rows, and
	 * UpdateView or DataErrorOrRequestError then reports through the handler.
	 */
	private void pageLoad(){
             AsynRequestServiceThread<List<RecruitmentGroupNews>> jobrequest=new  AsynRequestServiceThread<List<RecruitmentGroupNews>>(false,new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<List<RecruitmentGroupNews>>()
             {

				public List<RecruitmentGroupNews> resolveMethod(
						Object data) {
					List<RecruitmentGroupNews> newslist=null;
					try {
						// A parse exception is printed and turns into a null result, which
						// UpdateView treats as a failure.
						newslist=new CommXmlResolve().ResolveNowRecruitmentXml(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return newslist;
				}

				public void UpdateView(final List<RecruitmentGroupNews> obj) {
					// An empty page, or a null from a parse exception in resolveMethod, is shown
					// as a failed load.
					if (obj != null && obj.size() > 0) {
						// The list change is posted to the main thread before message 1 is sent,
						// so it is queued ahead of the notifyDataSetChanged call that message 1
						// triggers.
						newsList.post(new Runnable() {
							public void run() {
								if (nowpage == 1) {
									newsdata.clear();
								}
								newsdata.addAll(obj);
								// Every page updates the total, which the scroll listener compares
								// against the row count.
								count = newsdata.get(0).getCount();
							}
						});
						
						Message mesg = new Message();
						mesg.what = 1;
						mhanlder.sendMessage(mesg);
					} else {
						DataErrorOrRequestError(null, false);
					}
				}

				public void DataErrorOrRequestError(String message,
						boolean isRequestTimeOut) {
					Message msg = new Message();
					msg.what = 2;
					mhanlder.sendMessage(msg);
				}
             }, new WebServiceHelper.InsertSoapObject() {
									
					public void setSoapObjectProperty(SoapObject so) {
						// nowpage is read when the request is built, so it must already be
						// incremented for a next-page load.
						so.addProperty("pageIndex",nowpage);
			        }				
             });
		jobrequest.setUrl(infomationLayout.getResources().getString(R.string.JobNewsUrl));
		jobrequest.setNamespace("http://PersonNews.jobportal.example/");
		jobrequest.setMethodName("GetJobmeetingList");
		jobrequest.start();
	}
	//滑动监听是否翻页
			private AbsListView.OnScrollListener scrollListener =new AbsListView.OnScrollListener(){
					
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						//当view上可以看见的第一个选项时firstVisibleItem，放在visibleItemCount，加上一个firstVisibleItem，是看不见的了的第一个选项的
						lastItem=firstVisibleItem+visibleItemCount-1;
	
						// totalItemCount includes the footer row. For example, with count 20, all
						// items are loaded when the list holds 21 rows.
						if (totalItemCount == count + 1) {
							footerLayout.showLoadCompleteView("共"	+ count + "招聘会信息");
						} else{
							if(pageLock) footerLayout.showLoadWaitView();
						}
					}
					
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						newsList.requestFocus();	
			            //newsdata.size()去掉的是footer的一项
						if (newsdata.size() != count	&& lastItem==newsdata.size()	&&pageLock) {
							footerLayout.showLoadWaitView();
							nowpage++;
							Log.w("nowpage ", String.valueOf(nowpage));
							pageLoad();
							// Stays locked until message 1 sets pageLock back to true.
							pageLock=false;
						}
			        }
			};		
	// 分组中child的元素
	class ViewHolder {
		TextView monthLabel;
		TextView dayLabel;
		TextView weekLabel;
		TextView title;
		TextView areaLabel;
		View childItem;
		View jobDateView;
	}
	
}
