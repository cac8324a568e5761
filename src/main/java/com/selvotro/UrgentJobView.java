/*
 * Builds a pull-to-refresh list of urgent job postings for one area code and wires up its loading,
 * failure and tap behaviour. create() inflates the layout, installs a Handler that applies every
 * UI change after background work, and starts the first load. getNewsList() runs a SOAP request on
 * an AsynRequestServiceThread and passes the area code. The parsed list goes to configNewsAdapter,
 * which builds the adapter and posts message 1, and the handler then shows the list through
 * LoadListView. Failures post message 2, and tapping an item either offers the company website or
 * requests company data, whose reply comes back as message 1638. create() must run before the
 * other methods because it assigns the handler and the views.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.entity.RecruitmentNews;
import com.entity.UrgentJobInfo;
import com.selvotro.customview.RefreshableView;
import com.util.AsynRequestServiceThread;
import com.util.CommXmlResolve;
import com.util.HttpUtil;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class UrgentJobView {
	private View infomationLayout;
	private ListView newsList;
	private LayoutInflater inflater;
	private Handler   mhanlder;
	/**
	 * Sent as the AreaId property of every list request.
	 */
	String areaCode = null;
	private RecruitmentNews newsDetails;
	private String workInfoTitle; 
	protected View loadView;//加载视图
	protected View loadingView;//正在加载中
	protected View loadFailureView;//加载失败
	/**
	 * Shown while a company lookup runs; the handler cancels it after handling any message.
	 */
	private  Dialog dialog;//进度条对话框
	Context mcontext;
	/**
	 * Null until the first successful load; each success replaces it with a new adapter over the
	 * new list.
	 */
	public CommAdapter adapter;
	boolean isSettingListviewHeight = false;
	RefreshableView dataView; // 需要加载数据的视图
	/**
	 * Set by the pull-to-refresh listener; while it is true, each successful load shows a
	 * refresh-success toast.
	 */
	boolean refreshState;
	public UrgentJobView(Context _context,String _areacode) {
		mcontext = _context;
		areaCode = _areacode;
		inflater = LayoutInflater.from(mcontext);
	}
	public   View  create(){
		infomationLayout = inflater.inflate(R.layout.workinformation_layout, null);
		// The no-argument Handler binds to the looper of the thread that calls create(), so
		// messages sent from the request thread are handled there. Codes: 1 loaded, 2 failed, 1638
		// company lookup reply, 819 text to toast.
		mhanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On success the loading panel is hidden and the list is attached, then the
				// refresh header is closed.
				if (msg.what==1) {
					loadView.setVisibility(View.GONE);
					dataView.setVisibility(View.VISIBLE);
					LoadListView();
					//更新后调用此方法
					dataView.finishRefresh();				
					if (refreshState) {
						Toast.makeText(mcontext, "刷新成功", 2000).show();
					}
				}else if(msg.what==2){
					// Shows the load panel in its failure state so that the user can tap it to
					// retry.
					loadView.setVisibility(View.VISIBLE);
					loadFailureView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					Toast.makeText(mcontext, "加载数据失败,请稍后重试!", 2000).show();
					dataView.finishRefresh();
				}else if (msg.what == 1638) {
					// A null obj means the company lookup succeeded, so the company screen opens
					// with the urgentJob flag; otherwise obj holds the error text.
					if (msg.obj == null) {
						Intent intent = new Intent(mcontext, CompanyInformationActivity.class);
						intent.putExtra("urgentJob", true);
						mcontext.startActivity(intent);
					}else {
						Toast.makeText(mcontext, msg.obj.toString(), 3000).show();
					}
				}else if (msg.what == 819) {
					Toast.makeText(mcontext, msg.obj.toString(), 2000).show();
				}
				// Runs after every message, whichever branch handled it, so the progress dialog
				// never outlives a reply.
				if (dialog!=null) {
					dialog.cancel();
				}
			}
		};
		loadView = infomationLayout.findViewById(R.id.loadView);
		//刷新资讯信息
		loadView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry calls getNewsList directly, without the network check that loadData
				// performs.
				loadFailureView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				getNewsList();
			}	
		});
		// Assigned before loadData() below, so the handler's branches find these views already
		// set.
		loadFailureView = infomationLayout.findViewById(R.id.loadFailureLayout);
		loadingView = infomationLayout.findViewById(R.id.loadingLayout);
		dataView = (RefreshableView) infomationLayout.findViewById(R.id.dataView);
		dataView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// Pull-to-refresh reuses loadData, so an offline refresh also ends through message
				// 2, which calls finishRefresh.
				loadData();
				refreshState = true;
			}
		});
		newsList =(ListView) infomationLayout.findViewById(R.id.worknews_listview);
		loadData();
		return infomationLayout;
	}
	/*
	 * 加载数据
	 */
	public void loadData() {
		// When offline, the code posts message 2 instead of requesting, so the failure panel
		// appears and any refresh spinner stops.
		if (HttpUtil.checkNet(mcontext)) {
			getNewsList();
		}else {
			Toast.makeText(mcontext, "当前没有网络连接,载入招聘会资讯失败!", 3000).show();
			Message msg = new Message();
			msg.what = 2;
			mhanlder.sendMessage(msg);
		}
	}
	/*
	 * 设置下拉刷新listview布局参数
	 */
	public void setListViewLayoutparams() {
		// post defers the sizing until after layout, because dataView.getHeight() returns 0 before
		// the view has been measured.
		dataView.post(new Runnable() {
			@Override
			public void run() {
				//让listview高度与下拉刷新布局高度一致
				ViewGroup.LayoutParams params = newsList.getLayoutParams();
				params.height = dataView.getHeight();
				newsList.setLayoutParams(params);
				newsList.invalidate();
			}
		});
	}
	/*
	 * 加载listview信息
	 */
	private void LoadListView() {
		// Reattached on every successful load, and it reads the adapter the list shows.
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the attached adapter; the cast expects the adapter to hold
				// UrgentJobInfo rows.
				final UrgentJobInfo model = (UrgentJobInfo)parent.getItemAtPosition(position);
				if (HttpUtil.checkNet(mcontext)) {
					if (model!=null){
						// A non-empty company link opens a confirm dialog that launches the
						// browser; without one, the company data is fetched instead.
						if (model.getCompanyLinkUrl()!=null && !model.getCompanyLinkUrl().equals("")) {
							Tools.NJDialog(mcontext, "提示","该急聘会连接到当前公司网站,是否前往?",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Uri uri = Uri.parse(model.getCompanyLinkUrl()); 	
									Intent it = new Intent(Intent.ACTION_VIEW, uri);	
									mcontext.startActivity(it);																										
								}
							}, true, false);	
						}else {
							// Kept in the field so the handler can cancel it when the 1638 reply
							// arrives.
							dialog = Tools.progressDialogShow(mcontext);
							RequestServiceClass service = new RequestServiceClass(mhanlder,mcontext);
							service.GetCompanyInfoAndJobList(1638, model.getCompanyId());
						}
					}				
				}else {
					Toast.makeText(mcontext, "当前没有网络连接,无法获取更多!", 3000).show();
				}		
			}
		});
		//数据适配器
		newsList.setAdapter(adapter);
		//设置列表listview的布局参数
		setListViewLayoutparams();
	}
	
	/**************************以下是数据请求方式和新闻Adapter实现******************************************/
	/*
	 * 配置数据适配器
	 */
	private void configNewsAdapter(List<UrgentJobInfo> newsdata){
		// The adapter and GetView both read the same newsdata list, so positions line up with its
		// indexes.
		adapter = new CommAdapter(mcontext,newsdata);
		adapter.CustomAdapterView(new CommAdapter.AbstractView() {
			@Override
			public View GetView(int position, View view) {
				ViewHolder holder;
				UrgentJobInfo model = newsdata.get(position);
				// Standard view recycling: rows are inflated and their TextViews cached in a
				// ViewHolder only when no recycled view is given.
				if(view==null){
					holder = new ViewHolder();
					view = inflater.inflate(R.layout.urgent_job_item, null);
					holder.cropName = (TextView) view.findViewById(R.id.corpNameLabel);
					holder.jobName = (TextView) view.findViewById(R.id.jobNameLabel);
					view.setTag(holder);
				}else {
					holder =(ViewHolder) view.getTag();
				}	
				// The skin colour is reapplied on every bind, so recycled rows also pick up the
				// current colour.
				holder.jobName.setTextColor(SkinUpdateUtil.loadSkinColor(mcontext));
				holder.cropName.setText(model.getCompanyName());
				holder.jobName.setText(model.getJobName());
				return view;
			}
		});	
		// Hands the display step to the handler instead of touching the list here.
		Message mesg = new Message();
		mesg.what = 1;
		mhanlder.sendMessage(mesg);	
	}
	class ViewHolder{
		TextView cropName; TextView  jobName;
	}

	/*
	 * 获取指定地区的资讯信息
	 */
	private void getNewsList(){
		AsynRequestServiceThread<List<UrgentJobInfo>> jobrequest = new AsynRequestServiceThread<List<UrgentJobInfo>>(false,new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<List<UrgentJobInfo>>(){
			@Override
			public  List<UrgentJobInfo> resolveMethod(Object data) {
					// A parse failure returns null, which UpdateView shows as a failed load.
					List<UrgentJobInfo> newslist = null;
					try {
						newslist = new CommXmlResolve().ResolveUrgentXml(data);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				return newslist;			
			}
			@Override
			public void UpdateView(List<UrgentJobInfo> _obj) {			
				// A null result, for example after a parse exception, is treated the same as a
				// failed request.
				if (_obj!=null) {
					 configNewsAdapter(_obj);
				}else {
					DataErrorOrRequestError(null, false);
				}
			}
			@Override
			public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
				Message msg = new Message();
				msg.what = 2;
					mhanlder.sendMessage(msg);	
			}		
		},new WebServiceHelper.InsertSoapObject() {
			@Override
			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty("AreaId",areaCode);
			}
		});	
		// The endpoint URL comes from a string resource; together with the namespace and method
		// name it selects the GetHurryCommendation operation.
		jobrequest.setUrl(infomationLayout.getResources().getString(R.string.JobNewsUrl));
		jobrequest.setNamespace("http://PersonNews.jobsite.example/"); 
		jobrequest.setMethodName("GetHurryCommendation");
		jobrequest.start();
	}
}
