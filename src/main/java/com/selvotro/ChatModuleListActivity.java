/*
 * Lists chat modules for the signed-in user and lets them enter one. Each resume asks
 * ChatRequestProcess for the module list, and the reply reaches handleMessage as completeId, where
 * setDataToView binds it to the ListView. Tapping a row first checks the local kick-out record. It
 * then either opens ChatActivity directly or calls enterChat, whose enter request replies with
 * 1366 or 1367 to handleMessage. The moduleTitle and dialog fields carry state from enterChat to
 * that reply.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.entity.ChatModuleInfo;
import com.entity.OnLineUser;
import com.selvotro.service.ReadMessageService;
import com.util.ChatRequestProcess;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatModuleListActivity extends LoadWaitActivity implements
		LoadWaitActivity.RestLoadInterface {

	private List<ChatModuleInfo> chatListData;
	private ListView chatListView;
	private CommAdapter adapter;
	private ChatRequestProcess chatRequest;
	protected Dialog dialog;

	String userName; // 用户名
	String sex;
	String moduleTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_module_list_layout);
		setRestLoadMethod(this);
		// userName and sex come from the launching Intent's extras; both are passed on to
		// ChatActivity and to the OnLineUser sent on enter.
		userName = this.getIntent().getExtras().getString("userName");
		sex = this.getIntent().getExtras().getString("sex");		
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a view tagged "88" closes the screen; the back button is the one view given
				// this listener.
				if (v.getTag().equals("88")) {
					chatListData = null;
					finish();
				}
			}
		};
		chatListView = (ListView) findViewById(R.id.chatModuleList);
		findViewById(R.id.back_activity_button).setOnClickListener(click);
		// Replies to requests made through chatRequest are posted to baseHanlder and arrive in
		// handleMessage carrying the id passed to each request.
		chatRequest = new ChatRequestProcess(this, baseHanlder);
		setTitleStyle();

	}

	@Override
	public void restLoadDataMethod() {
		// Registered by setRestLoadMethod in onCreate; repeats the same module request that
		// onResume sends.
		chatRequest.loadChatModule(completeId, failureID);
	}

	@Override
	protected void onResume() {
		// The list is requested on every resume, so names and online counts are refreshed after
		// returning from a chat.
		chatRequest.loadChatModule(completeId, failureID);
		super.onResume();
	}

	@Override
	public void handleMessage(Message msg) {
		// Any message other than completeId, 1366 or 1367 is ignored, failureID included.
		if (msg.what == completeId) {
			chatListData = (List<ChatModuleInfo>) msg.obj;
			setDataToView();
		} else if (msg.what != failureID) {
			if (msg.what == 1366) {
				// 1366 and 1367 only follow enterChat, which has already set dialog.
				dialog.cancel();
				Intent detailIntent = new Intent(this, ChatActivity.class);
				detailIntent.putExtra("userName", userName); // 传递用户名
				detailIntent.putExtra("aTitle", moduleTitle);
				// msg.obj here is the module id reported back by the enter request, passed on as
				// "mid".
				detailIntent.putExtra("mid", msg.obj.toString());
				startActivity(detailIntent);
			} else if (msg.what == 1367) {
				dialog.cancel();
				Toast.makeText(this, "进入失败,请重试!", 2000).show();
			}
		}
	}

	/**
	 * Row view holder stored as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewCache {
		TextView mTitle;
		TextView createDateLabel;
		TextView createPeople;
		TextView onLineNumbar;
	}

	// 设置数据到listView
	private void setDataToView() {
		// A fresh adapter and click listener are installed on every load, replacing those from the
		// previous reply.
		adapter = new CommAdapter(this, chatListData);
		adapter.CustomAdapterView(new CommAdapter.AbstractView() {
			@Override
			public View GetView(int position, View convertView) {
				ViewCache cache;
				ChatModuleInfo mInfo = chatListData.get(position);
				if (convertView == null) {
					cache = new ViewCache();
					convertView = LayoutInflater.from(
							ChatModuleListActivity.this).inflate(
							R.layout.chat_module_listview_item, null);
					cache.mTitle = (TextView) convertView
							.findViewById(R.id.titleModule);
					cache.createDateLabel = (TextView) convertView
							.findViewById(R.id.createDateLabel);
					cache.createPeople = (TextView) convertView
							.findViewById(R.id.createPeopleLabel);
					cache.onLineNumbar = (TextView) convertView
							.findViewById(R.id.onLineUserLabel);
					convertView.setTag(cache);
				} else {
					cache = (ViewCache) convertView.getTag();
				}
				// The title colour is reread from the skin on every bind, so rows follow a skin
				// change once they are rebound.
				cache.mTitle.setTextColor(SkinUpdateUtil.loadSkinColor(
						ChatModuleListActivity.this, 1));
				cache.mTitle.setText(mInfo.getmName());
				cache.createDateLabel.setText(mInfo.getCreateDate());
				cache.createPeople.setText(mInfo.getCreatePeople());
				cache.onLineNumbar.setText(Html.fromHtml("在线:    "
						+ mInfo.getOnLineNumbar() + "人</font>"));
				return convertView;
			}
		});
		chatListView.setAdapter(adapter);

		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {
				// A non-zero result blocks entry; a kick 4 minutes ago shows "6分钟后".
				int surplusTimeNumber = isKickOut();
				if (surplusTimeNumber != 0) {
					Tools.NJDialog(ChatModuleListActivity.this, "警告",
							"你被系统自动踢出," + surplusTimeNumber + "分钟后才能进入.", null,
							false, true);
				} else {
					try {
						ChatModuleInfo mInfo = chatListData.get(location);
						// A module whose id equals Tools.ModuleId opens ChatActivity with no enter
						// request or progress dialog; any other module goes through enterChat.
						if (!mInfo.getId().equals(Tools.ModuleId)) {
							enterChat(mInfo);
						} else {
							Intent detailIntent = new Intent(
									ChatModuleListActivity.this,
									ChatActivity.class);
							detailIntent.putExtra("userName", userName); // 传递用户名
							detailIntent.putExtra("aTitle", mInfo.getmName());
							detailIntent.putExtra("mid", mInfo.getId());
							startActivity(detailIntent);
						}
					} catch (Exception e) {
						Toast.makeText(ChatModuleListActivity.this,
								"进入失败,请退出当前界面重进", 2000).show();
					}
				}
			}
		});
	}


	public void enterChat(ChatModuleInfo mInfo) {
		// dialog stays open until handleMessage receives 1366 or 1367 and cancels it.
		dialog = Tools.progressDialogShow(this, "正在进入...");
		Intent intent = new Intent(this, ReadMessageService.class);
		stopService(intent);
		// Saved for handleMessage, which passes it as "aTitle" when 1366 arrives.
		moduleTitle = mInfo.getmName();
		OnLineUser user = new OnLineUser();
		user.setMid(mInfo.getId());
		user.setName(userName);
		user.setSex(sex);
		user.setId(Tools.userdNameCache);
		// Without a GPS city the area is sent as "--".
		user.setArea(Tools.gpsCityModel != null ? Tools.gpsCityModel.getName() : "--");
		chatRequest.enterChatModule(user, 1366, 1367);
	}

	// 返回剩余的禁入分钟数, 未被踢出时为0
	public int isKickOut() {
		int surplusMinutes = 0;
		String kickDate = chatRequest.dataBase
				.ReadKickedOutUserRecordDate(Tools.deviceId);
		// No stored record, or a date that does not parse as "yyyy-MM-dd HH:mm:ss", leaves the
		// result at 0.
		if (kickDate != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date recordDate = null;
			try {
				recordDate = df.parse(kickDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (recordDate != null) {
				long seconds = (new Date().getTime() - recordDate.getTime()) / 1000;
				// Elapsed time is truncated to whole minutes: 9 minutes 59 seconds gives 9, so 1
				// minute remains; at 10 minutes the result is 0.
				int minute = (int) seconds / 60;
				if (minute <= 10) {
					surplusMinutes = 10 - minute;
				}
			}
		}
		return surplusMinutes;
	}

}
