/*
 * Builds a news screen as a plain view rather than an Activity. create() inflates the layout,
 * wires the retry and pull-to-refresh callbacks, and sets up the Handler that every later step
 * reports to. loadData() checks the network, getNewsList() fetches the section list on a request
 * thread, configNewsAdapter() builds the adapter, and message 1 makes the handler show the list.
 * Taps go through getGroupChildNewsAllORItemNewsDetails(), whose replies fill the groupId, count
 * and newsDetails fields before message 0x111 or 0x222 starts the next Activity. create() must run
 * before loadData(), because the handler and views stay null until then.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.entity.WorkplaceNews;
import com.selvotro.customview.RefreshableView;
import com.util.AsynRequestServiceThread;
import com.util.CommXmlResolve;
import com.util.HttpUtil;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.io.InputStream;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class WorkInformationActivity {
	Context mcontext;
	InputStream stream = null;
	protected View loadView;
	protected View loadFailureView;
	protected View loadingView;
	/**
	 * Pull-to-refresh container for the list. After each load its measured height is copied onto
	 * newsList.
	 */
	RefreshableView dataView; 
	private View infomationLayout;
	private ListView newsList;
	public CommAdapter adapter;
	private Handler mhanlder; 
	private LayoutInflater inflater;
	private Dialog dialog;
	/**
	 * These three fields are filled by a group's more label or its reply, then read by the 0x111
	 * branch to build the Intent extras.
	 */
	private String workInfoTitle;
	private String groupId;
    private String count;
    /**
     * First item of a details reply, read by the 0x222 branch.
     */
    private WorkplaceNews newsDetails;
    /**
     * Set by a pull-to-refresh. While it is true, a successful load also shows a toast.
     */
    boolean refreshState;
    
    public WorkInformationActivity(Context _context){
     mcontext = _context;
    }
	
    public View create(){
    	// 1: list loaded, 2: load failed, 0x111: open group list, 0x222: open news details, 0x333: request error
    	mhanlder = new Handler(){
            public void handleMessage(Message msg) {
            	if(msg.what == 1){
            		// Success hides the loading overlay, ends any running refresh and binds the
            		// new adapter.
            		loadView.setVisibility(View.GONE);
            		dataView.setVisibility(View.VISIBLE);
            		dataView.finishRefresh();
            		LoadListView();
            		if(refreshState){
            			Toast.makeText(mcontext, "刷新成功", 2000).show();
            		}
            	}else if(msg.what == 2){
            		// The overlay is shown with its failure view, so a tap on loadView retries the
            		// load.
            		loadView.setVisibility(View.VISIBLE);
            		loadFailureView.setVisibility(View.VISIBLE);
            		loadingView.setVisibility(View.GONE);
            		Toast.makeText(mcontext, "加载数据失败,请稍后重试!", 2000).show();
            		dataView.finishRefresh();
            	}else if(msg.what == 0x111){
            		Intent intent = new Intent(mcontext, GroupNewsListActivity.class);
            		intent.putExtra("GROUPID",groupId);
            		intent.putExtra("BARTITLE", workInfoTitle);
            		intent.putExtra("COUNT", count);
            		mcontext.startActivity(intent);   
            	}else if(msg.what == 0x222){
    				Intent intent = new Intent(mcontext,NewsDetailsActivity.class);
    				intent.putExtra("activityTitle", "职场资讯");
    				intent.putExtra("actionType", "0");
    				intent.putExtra("TITLE", newsDetails.getTitle());
    				intent.putExtra("CONTENT", newsDetails.getContext());
    				intent.putExtra("author", newsDetails.getAuthor());  
    				mcontext.startActivity(intent);
    			}else if(msg.what == 0x333){
    				Toast.makeText(mcontext, msg.obj.toString(), 2000).show();
    			}
            	// Closes the progress dialog opened for an item request on every message. dialog
            	// stays null until the first such request, and the section load opens none.
            	if(dialog != null){
            		dialog.cancel();
            	}
            }
        };
        
        inflater = LayoutInflater.from(mcontext);
		infomationLayout = inflater.inflate(R.layout.workinformation_layout, null);	
		loadView = infomationLayout.findViewById(R.id.loadView);
		loadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the failure view for the spinner before retrying.
				loadFailureView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loadData();
			}
		});
		loadFailureView = infomationLayout.findViewById(R.id.loadFailureLayout);
		loadingView =infomationLayout.findViewById(R.id.loadingLayout);
		dataView  = (RefreshableView)infomationLayout.findViewById(R.id.dataView);
		dataView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh(RefreshableView view) {
				loadData();
				refreshState = true;
			}
		});
		newsList = (ListView)infomationLayout.findViewById(R.id.worknews_listview);
		return infomationLayout;
	}
    
    public void loadData(){  
    	// Offline, message 2 is sent so the same failure overlay appears as for a failed request.
    	if(HttpUtil.checkNet(mcontext)){
    		getNewsList();
    	}else{
    		Toast.makeText(mcontext, "当前没有网络连接,载入职场资讯失败!", 3000).show();
    		Message msg = new Message();
    		msg.what = 2;
    		mhanlder.sendMessage(msg);
    	}
    }
    
    private void LoadListView(){   
    	// The listener is set again on every successful load, replacing the earlier one.
    	newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final WorkplaceNews model = (WorkplaceNews)parent.getItemAtPosition(position);
				if(model != null){
					// The value is kept in a field; a group list's reply sets it again before it
					// is sent as COUNT.
					count = model.getCount();
					// Group header rows do nothing on tap; their children open from the more label
					// in the row.
					if(!model.isGroup()){						
						getGroupChildNewsAllORItemNewsDetails(new WebServiceHelper.InsertSoapObject() {
							
							@Override
							public void setSoapObjectProperty(SoapObject so) {
								
								so.addProperty("newsid", model.getNewID());
							}
						}, true, "ReturnNewsDetail");
					}
				}
			}
		});  
    	newsList.setAdapter(adapter);   	   	   	
    	setListViewLayoutparams();
    }
    
  public void setListViewLayoutparams(){
    	
    	// Posted so it runs after layout, when dataView.getHeight() is no longer 0; the list then
    	// fills exactly the refresh container's height.
    	dataView.post(new Runnable(){
			
			@Override
			public void run() {
				ViewGroup.LayoutParams params = newsList.getLayoutParams();
		    	params.height = dataView.getHeight();
		    	newsList.setLayoutParams(params);
		    	newsList.invalidate();
			}
		});
    	
    }
 
    /**
     * Wraps the parsed list in a CommAdapter whose rows reuse convertView through ViewHolder, then
     * sends message 1 so the handler binds it.
     */
    private void configNewsAdapter(List<WorkplaceNews> newsdata){ 	   	
    	adapter = new CommAdapter(mcontext, newsdata); 
    	adapter.CustomAdapterView(new CommAdapter.AbstractView() {

			@Override
			public View GetView(int position, View convertView) {
				final WorkplaceNews model = newsdata.get(position);
				ViewHolder holder = null;
				// Only a fresh row inflates the layout; a recycled row takes its holder from the
				// tag.
				if(convertView == null){
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.news_listviewitem_and_groupitem, null);
					holder.groupTitle = (TextView)convertView.findViewById(R.id.newsGroupName);
					holder.newsTitleTextLabel = (TextView)convertView.findViewById(R.id.newsTitleText);
					holder.moreTitle = (TextView)convertView.findViewById(R.id.showAllEvent);
					holder.groupView = convertView.findViewById(R.id.news_group);
					holder.itemView = convertView.findViewById(R.id.news_item);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				holder.moreTitle.setTextColor(SkinUpdateUtil.loadSkinColor(mcontext));
				// The listener is set on each bind because a recycled row may now show another
				// model.
				holder.moreTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(HttpUtil.checkNet(mcontext)){
							workInfoTitle = model.getTitle();
							getGroupChildNewsAllORItemNewsDetails(new WebServiceHelper.InsertSoapObject() {
								
								@Override
								public void setSoapObjectProperty(SoapObject so) {
									// groupId is stored when the SOAP properties are filled and is
									// read later by the 0x111 branch.
									groupId = model.getGroupId();
									so.addProperty("catalogid", groupId);
									// Asks for the first page of the group's news.
									so.addProperty("pageindex", 1);
								}
							}, false, "ReturnNewsList");
							
						
            			}else{
            				Toast.makeText(mcontext, "当前没有网络连接,无法获取更多!", 3000).show();
            			}
					}
				});
				// Groups and plain items share one row layout and differ only in which part is
				// visible.
				if(model.isGroup()){
					holder.groupView.setVisibility(View.VISIBLE);
					holder.itemView.setVisibility(View.GONE);
					holder.groupTitle.setText(model.getTitle());					
				}else{
					holder.groupView.setVisibility(View.GONE);
					holder.itemView.setVisibility(View.VISIBLE);
					holder.newsTitleTextLabel.setText(model.getTitle());					
				}
				return convertView;
			}
    		
    	});
    	Message mesg = new Message();
    	mesg.what = 1;
    	mhanlder.sendMessage(mesg);
    }
    
    class ViewHolder{
    	TextView groupTitle;
    	TextView newsTitleTextLabel;
    	TextView moreTitle;
    	View groupView;
    	View itemView;
    }
    
    /**
     * Opens a progress dialog and runs the SOAP method methodName, with properties added by
     * soapObject. isNewsDetails picks both the parse mode and the reply branch: a news row sends
     * true with "ReturnNewsDetail", and a more label sends false with "ReturnNewsList".
     */
    private void getGroupChildNewsAllORItemNewsDetails(WebServiceHelper.InsertSoapObject soapObject, final boolean isNewsDetails,String methodName){
    	dialog = Tools.progressDialogShow(mcontext);
		AsynRequestServiceThread<List<WorkplaceNews>> jobrequest = new  AsynRequestServiceThread<List<WorkplaceNews>>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<List<WorkplaceNews>>() {

		 @Override
		 public List<WorkplaceNews> resolveMethod(Object data) {
			 List<WorkplaceNews> newslist = null; 
			 try {
				newslist = new CommXmlResolve().ResolveNewsList(data, isNewsDetails);
			 } catch (Exception e) {
				e.printStackTrace();
			 }						
			return newslist; 
		}
			
		@Override
		public void UpdateView(List<WorkplaceNews> obj) {
			Message msg = new Message();
			// A null list, as after a parse error, or an empty reply ends in the 0x333 toast with
			// a fixed text.
			if(obj == null || obj.isEmpty()){
				msg.what = 0x333;
				msg.obj = "请求失败,请稍候再试!";
				mhanlder.sendMessage(msg);
			}else if(isNewsDetails){
				// Only the first parsed item is used for the details screen.
				newsDetails = obj.get(0);
				msg.what = 0x222;
				mhanlder.sendMessage(msg);
			}else{
				// The whole group list goes to the next Activity through the static
				// Tools.groupNewsList, not the Intent. count is taken from its first item.
				Tools.groupNewsList = obj;
				count = obj.get(0).getCount();
	            msg.what = 0x111;
	            mhanlder.sendMessage(msg);
			}
		}
		@Override
		public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
			Message msg = new Message();
			msg.what = 0x333;
			msg.obj = message;
			mhanlder.sendMessage(msg);			
		}
	}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobNewsUrl));
		jobrequest.setNamespace("http://PersonNews.example/");
		jobrequest.setMethodName(methodName); 
		jobrequest.start();
    }
    
    /**
     * Loads the section list with no SOAP properties and no progress dialog. Unlike item requests,
     * every failure sends message 2, so the retry overlay appears instead of a toast.
     */
    private void getNewsList(){
	AsynRequestServiceThread<List<WorkplaceNews>> jobrequest = new  AsynRequestServiceThread<List<WorkplaceNews>>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<List<WorkplaceNews>>() {

		 @Override
		 public List<WorkplaceNews> resolveMethod(Object data) {
			 List<WorkplaceNews> newslist = null; 
			 try {
				newslist = new CommXmlResolve().ResolveNewsList(data, false);
			 } catch (Exception e) {
				e.printStackTrace();
			 }						
			return newslist; 
		}
			
		@Override
		public void UpdateView(List<WorkplaceNews> _obj) {
			// A null result, as after a parse error, is shown as a failed load.
			if(_obj != null){
			  // An empty list still builds an adapter and shows an empty list.
			  configNewsAdapter(_obj);
			}else{
			  // The message is null here, which is allowed because the handler's failure branch
			  // never reads msg.obj.
			  DataErrorOrRequestError(null, false);
			}
		}
		
		@Override
		public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
			Message msg = new Message();
			msg.what = 2;
			mhanlder.sendMessage(msg);			
		}
	}, null);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobNewsUrl));
		jobrequest.setNamespace("http://PersonNews.example/");
		jobrequest.setMethodName("ReturnSectionNews"); 
		jobrequest.start();
}
    
}
