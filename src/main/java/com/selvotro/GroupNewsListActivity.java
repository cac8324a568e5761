/*
 * Shows one group's news as a paged list that is built over the shared Tools.groupNewsList,
 * fetches further pages from a SOAP web service as the user scrolls to the footer, and opens a
 * detail screen when a row is tapped. Paging and detail requests both go through
 * PageLoadNewsORItemNewsDetails, which runs an AsynRequestServiceThread, parses the reply with
 * CommXmlResolve and posts a Message to searchHanlder. The handler then updates the list, footer
 * and dialogs on the main thread. pageLock is cleared when a page request starts and set again
 * only after a page has been appended, so one page request runs at a time. Leaving by the back
 * button or the back key sets the shared list to null.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.entity.WorkplaceNews;
import com.selvotro.customview.ListFooterView;
import com.util.AsynRequestServiceThread;
import com.util.CommXmlResolve;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GroupNewsListActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private ListView newListView;
	private Handler searchHanlder;
	private LayoutInflater inflater;
	private CommAdapter adapter;

	private String groupID;
	protected Dialog dialog;

	private ListFooterView footerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = LayoutInflater.from(this);
		setContentView(R.layout.news_group_layout);

		Bundle bundle = this.getIntent().getExtras();
		// groupID is sent as catalogid with every page request; getExtras() must not be null here
		// or this line throws.
		groupID = bundle.getString("GROUPID");

		findViewById(R.id.back_activity_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The shared list is dropped on leaving, so the next screen that uses it
						// starts from a new list.
						Tools.groupNewsList = null;
						GroupNewsListActivity.this.finish();
					}
				});

		// 显示标题名
		((TextView) findViewById(R.id.titleLabe)).setText(bundle
				.getString("BARTITLE"));

		// 设置共有几条信息
		if (Tools.groupNewsList != null) {

			((TextView) findViewById(R.id.totalCountText)).setText("[ 共有"
					+ (count = Integer.parseInt(Tools.groupNewsList.get(0)
							.getCount())) + "条 ]");
		}

		// Created on the UI thread in onCreate, so background request callbacks reach the views
		// only through messages sent here.
		searchHanlder = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 273 is sent only after a page has been appended to the shared list; reopening
				// pageLock lets the next scroll to the footer request another page.
				if (msg.what == 273) {
					adapter.notifyDataSetChanged();
					pageLock = true;
				} else if (msg.what == 546) {
					WorkplaceNews newsDetails = (WorkplaceNews) msg.obj;
					Intent sDIntent = new Intent(GroupNewsListActivity.this,
							NewsDetailsActivity.class);

					// The detail screen gets the tapped position together with every loaded id, in
					// list order.
					sDIntent.putExtra("currentNewsIndex", currentNewsIndex);

					sDIntent.putExtra("newsidList", newsIDList());
					sDIntent.putExtra("actionType", "0"); // 类型 (0 资讯)
					sDIntent.putExtra("TITLE", newsDetails.getTitle());
					sDIntent.putExtra("CONTENT", newsDetails.getContext());
					sDIntent.putExtra("author", newsDetails.getAuthor());
					GroupNewsListActivity.this.startActivity(sDIntent);
				} else if (msg.what == 1092) {
					// 1092 comes from DataErrorOrRequestError for either kind of request; the
					// footer's retry calls pageLoad with nowpage unchanged, because it was already
					// incremented.
					footerLayout
							.showLoadErrorView(new ListFooterView.RestLoadListViewInterface() {

								@Override
								public void restLoadData() {
									pageLoad();
								}
							});
					Toast.makeText(GroupNewsListActivity.this,
							msg.obj.toString(), 3000).show();
				} else if (msg.what == 4626) {
					Toast.makeText(GroupNewsListActivity.this,
							msg.obj.toString(), 3000).show();
				}
				// Runs after every message, closing the progress dialog opened by an item click.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		configNewsListView();

		setTitleStyle();// 设置上下标题栏显示模式
	}

	private void configNewsListView() {

		// The adapter is built over the same list that UpdateView appends pages to, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new CommAdapter(this, Tools.groupNewsList);

		adapter.CustomAdapterView(new CommAdapter.AbstractView() {

			@Override
			public View GetView(int position, View convertView) {

				TextView text_view;
				WorkplaceNews model = (WorkplaceNews) adapter.getItem(position);

				// 标签组装(tag)
				if (convertView == null) {

					// Each row view is inflated once with its group section hidden; the title
					// TextView is stored as the tag so recycled rows skip findViewById.
					convertView = inflater.inflate(
							R.layout.news_listviewitem_and_groupitem, null);
					convertView.findViewById(R.id.news_group).setVisibility(
							View.GONE);

					text_view = ((TextView) convertView
							.findViewById(R.id.newsTitleText));

					convertView.setTag(text_view);
				} else {
					text_view = (TextView) convertView.getTag();
				}

				text_view.setText(model.getTitle());

				return convertView;
			}
		});
		newListView = (ListView) findViewById(R.id.group_news_listview);

		footerLayout = new ListFooterView(this);
		footerLayout.footerView.setFocusable(false);

		// The footer is added before setAdapter, which older ListView versions require.
		newListView.addFooterView(footerLayout.footerView);

		registerForContextMenu(newListView); // 注册菜单事件
		newListView.setAdapter(adapter);
		newListView.setFocusable(true);

		newListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The dialog stays up until searchHanlder handles the request's reply
						// message.
						dialog = Tools.progressDialogShow(GroupNewsListActivity.this);

						WorkplaceNews model;
						model = (WorkplaceNews) adapter.getItem(position);

						if (model != null) {
							currentNewsIndex = position;
							PageLoadNewsORItemNewsDetails(new WebServiceHelper.InsertSoapObject() {
								@Override
								public void setSoapObjectProperty(SoapObject so) {
									so.addProperty("newsid", model.getNewID());
								}
							}, true, "ReturnNewsDetail");
						}
					}
				});

		newListView.setOnScrollListener(this);
	}

	/**
	 * Parses every loaded id as an int, in list order; an id that is not numeric throws
	 * NumberFormatException.
	 */
	private int[] newsIDList() {
		int[] ids = new int[Tools.groupNewsList.size()];
		for (int i = 0; i < Tools.groupNewsList.size(); i++) {
			ids[i] = Integer.parseInt(Tools.groupNewsList.get(i).getNewID());
		}
		return ids;
	}

	/**
	 * lastItem is the index of the last visible row, kept by onScroll; nowpage is the page index
	 * last requested and is incremented before each page request.
	 */
	int currentNewsIndex, lastItem = 0, nowpage = 1;
	/**
	 * Total number of items taken from the first item in onCreate; it stays 0 when the shared list
	 * was null.
	 */
	private int count;

	private boolean pageLock = true; // 锁定分页,防止重复触发

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits at index adapter.getCount(), so lastItem equal to that means the footer
		// is on screen. Example: 20 items loaded, count 45, lastItem 20, lock open, so page 2 is
		// requested.
		if (adapter.getCount() != count && lastItem == adapter.getCount()
				&& pageLock) {

			nowpage++;

			footerLayout.showLoadWaitView();
			pageLoad();
			// Closed until the 273 message reopens it; a failed page leaves it closed.
			pageLock = false;
		}
	}

	private void pageLoad() {

		PageLoadNewsORItemNewsDetails(new WebServiceHelper.InsertSoapObject() {
			@Override
			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty("catalogid", groupID);
				so.addProperty("pageindex", nowpage);
			}
		}, false, "ReturnNewsList");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 12 and visibleItemCount 9 give lastItem 20.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount includes the footer, so count 45 with 46 rows means every item has been
		// loaded.
		if (totalItemCount == count + 1) {
			footerLayout.showLoadCompleteView("共" + count + "职位显示完成");
		} else if (pageLock) {
			footerLayout.showLoadWaitView();
		}
	}

	/**
	 * isNewsDetails selects both the parsing mode and the message sent; methodName selects the
	 * SOAP operation.
	 */
	private void PageLoadNewsORItemNewsDetails(WebServiceHelper.InsertSoapObject soapObject,
			boolean isNewsDetails, String methodName) {

		AsynRequestServiceThread<List<WorkplaceNews>> jobrequest = new AsynRequestServiceThread<List<WorkplaceNews>>(
				false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<List<WorkplaceNews>>() {

					@Override
					public List<WorkplaceNews> resolveMethod(Object data) {
						List<WorkplaceNews> newslist = null;
						try {
							// A parse exception is only printed, so UpdateView receives null.
							newslist = new CommXmlResolve().ResolveNewsList(
									data, isNewsDetails);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return newslist;
					}

					@Override
					public void UpdateView(List<WorkplaceNews> obj) {
						Message msg = new Message();

						if (isNewsDetails) {
							// A null or empty detail result becomes a 4626 toast; otherwise the
							// first item is sent as 546, which opens the detail screen.
							if (obj == null || obj.isEmpty()) {
								msg.obj = "请求失败,请稍候再试!";
								msg.what = 4626;
							} else {
								msg.obj = obj.get(0);
								msg.what = 546;
							}
							searchHanlder.sendMessage(msg);
						} else {

							// If the result is null or the shared list has already been cleared,
							// no message is sent and the list stays as it is.
							if (obj != null && Tools.groupNewsList != null) {
								Tools.groupNewsList.addAll(obj);
								msg.what = 273;
								searchHanlder.sendMessage(msg);
							}
						}
					}

					@Override
					public void DataErrorOrRequestError(String message,
							boolean isRequestTimeOut) {
						Message msg = new Message();
						// Errors from both detail and page requests arrive as 1092, so both show
						// the footer error view.
						msg.what = 1092;
						msg.obj = message;
						searchHanlder.sendMessage(msg);

					}
				}, soapObject);

		// The URL, namespace and method must be set before start() runs the request.
		jobrequest.setUrl(getResources().getString(R.string.JobNewsUrl));
		jobrequest.setNamespace("http://PersonNews.jobportal.example/");
		jobrequest.setMethodName(methodName);

		jobrequest.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same as the back button: clear the shared list, then finish.
			Tools.groupNewsList = null;
			this.finish();
			// Back is handled here, so super does not also act on KEYCODE_BACK.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
