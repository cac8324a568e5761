/*
 * Shows one news item's details and lets the user step through a list of news IDs handed over in
 * the launching intent's extras. The extras seed the display bundle, the content, the ID array and
 * the starting index, and onStart renders from that bundle. The previous and next buttons move
 * currentNewsIndex, show a progress dialog and request that item's details with code 546. The
 * handler rebuilds the bundle from the returned entity, redraws, and records shownNewsIndex; any
 * other message code restores currentNewsIndex. actionType "1" selects recruitment items and "0"
 * workplace news.
 */
package com.selvotro;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.entity.RecruitmentNews;
import com.entity.WorkplaceNews;
import com.util.RequestServiceClass;
import com.util.Tools;
import com.util.WebServiceHelper;

import org.ksoap2.serialization.SoapObject;

public class NewsDetailsActivity extends BaseActivity implements ViewSwitcher.ViewFactory {

	private TextView titleLabel;
	private TextSwitcher textview;
	private String actionType;
	private Handler mhanlder;
	private RequestServiceClass requestUtil;
	private String content;
	private Dialog dialog;
	/**
	 * Null when the intent carries no "newsidList", in which case the paging bar is hidden.
	 */
	private int[] newsIDs;;
	/**
	 * Moves as soon as a page request starts, while shownNewsIndex only follows once the response
	 * arrives, so a failure can roll back.
	 */
	private int currentNewsIndex;
	private int shownNewsIndex;
	private TextView authorLabel;
	private TextView pubDateLabel;
	private TextView areaLabel;
	private View newsMainLayout;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details_layout);
		
		mhanlder = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 546) {
					if (actionType.equals("1")) {
						RecruitmentNews newsDetails = (RecruitmentNews) msg.obj;
						bundle = new Bundle();
						bundle.putString("actionType", "1");
						bundle.putString("date", newsDetails.getPublishDate());
						bundle.putString("area", newsDetails.getPlace());
						bundle.putString("TITLE", newsDetails.getTitle());
						content = newsDetails.getContent();
					} else if(actionType.equals("0")){
						WorkplaceNews newsDetails = (WorkplaceNews) msg.obj;
						bundle = new Bundle();
						bundle.putString("actionType", "0");
						bundle.putString("TITLE", newsDetails.getTitle());
						bundle.putString("CONTENT", newsDetails.getContext());
						bundle.putString("author", newsDetails.getAuthor());
						content = newsDetails.getContext();
					}
					// Runs on the main thread, because the handler was created in onCreate, so the
					// views can be updated directly.
					setNewsContentToView();
					shownNewsIndex = currentNewsIndex;
				} else {
					// A failed fetch leaves the shown item, so the index goes back to it.
					currentNewsIndex = shownNewsIndex;
				}
				
				// The progress dialog opened by previousPage or nextPage is closed on success and
				// failure alike.
				if(dialog!=null)
					dialog.cancel();
			}

		};
	
		requestUtil = new RequestServiceClass(mhanlder, NewsDetailsActivity.this);
		
		bundle = getIntent().getExtras();
		titleLabel = (TextView) findViewById(R.id.newsTitle);
		this.actionType = bundle.getString("actionType");
		this.content = bundle.getString("CONTENT");
		this.newsIDs = bundle.getIntArray("newsidList");
		// Both indexes start at the row that was tapped in the launching list.
		this.currentNewsIndex = shownNewsIndex = bundle.getInt("currentNewsIndex"); 
		
		textview = (TextSwitcher) findViewById(R.id.newsContext);
		textview.setFactory(this);
			
		authorLabel = (TextView) findViewById(R.id.news_details_author);
		pubDateLabel = (TextView) findViewById(R.id.news_details_pubdate);
		areaLabel = (TextView) findViewById(R.id.news_details_area);
		newsMainLayout = findViewById(R.id.newsMainLayout);
		findViewById(R.id.pageNextLayout).setVisibility(newsIDs == null ? View.GONE : View.VISIBLE);
		
		findViewById(R.id.previousLayout).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Index 0 has no predecessor, so a toast is shown instead of a request.
				if(currentNewsIndex != 0){
					previousPage();
				}else{
					Toast.makeText(NewsDetailsActivity.this, "已经是列表第一条了", 2000).show();; 
				}
				
			}
		});
		
		findViewById(R.id.nextLayout).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The last array index has no successor. For example, with 5 IDs, index 4 stops
				// here.
				if(currentNewsIndex != newsIDs.length - 1){
					nextPage();
				}else{
					Toast.makeText(NewsDetailsActivity.this, "已经是列表最后条了", 2000).show();; 
				}
			}
		});
	}
 
	/*
	 * 的动态的设置数据
	 */
	@SuppressWarnings("deprecation")
	private void setNewsContentToView() {
		// On first display the bundle is the intent's extras, so the launcher must supply the same
		// keys that the handler writes.
		titleLabel.setText(bundle.getString("TITLE"));
				
		if(actionType.equals("0")){
			authorLabel.setText("作者:" + bundle.getString("author"));
		} else if(actionType.equals("1")){
			authorLabel.setVisibility(View.GONE);
			// Recruitment items swap the author line for the date and place block.
			findViewById(R.id.placelinearLayout).setVisibility(View.VISIBLE);
			pubDateLabel.setText("时间:" + bundle.getString("date"));
			areaLabel.setText("地点:" + bundle.getString("area"));
		}
				
		// TextSwitcher.setText swaps to its other child view, playing whatever animations
		// previousPage or nextPage set last.
		textview.post(new Runnable() {
			public void run() {
				textview.setText(content);
			}
		});	
	}
	
	/*
	 * 用来进行异步的加载新闻的数据内容
	 */
	private void previousPage() {
		textview.setOutAnimation(this, R.anim.slide_left_out);
		textview.setInAnimation(this, R.anim.slide_left_in);
		dialog = Tools.progressDialogShow(NewsDetailsActivity.this);
		
		// Decremented before the request so the property callback reads the new index, and the
		// handler can restore it on failure.
		currentNewsIndex--;
		requestUtil.ItemNewsDetails(new WebServiceHelper.InsertSoapObject() {
			public void setSoapObjectProperty(SoapObject so) {
				// The ID key differs in letter case by type: "newsId" for recruitment, "newsid"
				// for workplace news.
				so.addProperty(actionType.equals("1") ? "newsId" : "newsid", newsIDs[currentNewsIndex]);
			}
		}, 546,  actionType.equals("1") ? "ReturnJobmeetingNewsDetail" : "ReturnNewsDetail", actionType.equals("0"));
	}
	
	/*
	 * 用来进行异步的加载新闻的数据内容
	 */
	private void nextPage(){
		textview.setOutAnimation(this, R.anim.slide_right_out);
		textview.setInAnimation(this, R.anim.slide_right_in);
		dialog = Tools.progressDialogShow(NewsDetailsActivity.this);
		
		// Incremented before the request for the same reason as in previousPage.
		currentNewsIndex++;
		requestUtil.ItemNewsDetails(new WebServiceHelper.InsertSoapObject() {
			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty(actionType.equals("1") ? "newsId" : "newsid", newsIDs[currentNewsIndex]);
			}
		}, 546,  actionType.equals("1") ? "ReturnJobmeetingNewsDetail" : "ReturnNewsDetail", actionType.equals("0"));
	}

	
	
	@Override
	protected void onStart() {
		// Also runs on the first start after onCreate, rendering the item passed in the extras.
		setNewsContentToView();
		super.onStart();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){  
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			content = null;
			finish();
			return true;
		}
        return super.onKeyDown(keyCode, event); 
    }

	/**
	 * setFactory uses this to build the switcher's two child text views, which alternate on every
	 * setText.
	 */
	public View makeView() {
		TextView text = new TextView(this);
		text.setTextSize(15);
		text.setTextColor(getResources().getColor(R.color.all_text_color));
		text.setLineSpacing(0, 1.3f);
        return text;
	}
}
