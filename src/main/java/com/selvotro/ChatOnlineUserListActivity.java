/*
 * Shows the users online in one chat module and loads them a page at a time as the list is
 * scrolled to its footer. onResume asks for the first page. handleMessage appends each page and
 * takes the server's total into count, and onScrollStateChanged requests the next page, with
 * pageLock allowing one pending request. On the device whose id matches the mydeviceid string
 * resource, an options button toggles per-row kick buttons, and tapping a row opens a popup that
 * sends that user a private message.
 */
package com.selvotro;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.entity.OnLineUser;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.customview.ListFooterView;
import com.util.ChatRequestProcess;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ChatOnlineUserListActivity extends LoadWaitActivity implements
		LoadWaitActivity.RestLoadInterface, AbsListView.OnScrollListener {

	private List<OnLineUser> userList;
	private CommAdapter adapter;
	private String moduleId;
	/**
	 * True once a page has arrived and false while a page request is pending; both scroll
	 * callbacks check it.
	 */
	private boolean pageLock;
	/**
	 * lastIndex is the start offset of the next page. count is the server's total, read from the
	 * last user loaded.
	 */
	private int lastIndex, count;
	/**
	 * lastItem is the list position of the last visible row, footer included; endCount is the page
	 * size sent with each request, 10 until the final page.
	 */
	private int lastItem, endCount = 10;
	private ListFooterView footerLayout;
	private ChatRequestProcess chatRequest;
	private String configId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_onlineuser_list_layout);
		setRestLoadMethod(this);
		// "mid" from the launching Intent picks the module whose users are listed and goes with
		// every page request.
		moduleId = this.getIntent().getExtras().getString("mid");
		chatRequest = new ChatRequestProcess(this, baseHanlder);
		userList = new ArrayList<OnLineUser>();
		findViewById(R.id.back_activity_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Nulling userList makes any reply that arrives after finishing return
						// early in handleMessage.
						userList = null;
						finish();
					}
				});
		View view = findViewById(R.id.user_option_button);
		view.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		configId = getResources().getString(R.string.mydeviceid);
		// The options button, like the row click set in configListView, exists only on this
		// configured device.
		view.setVisibility(Tools.deviceId.equals(configId) ? View.VISIBLE
				: View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setKickState();
			}
		});
		configListView();
		setTitleStyle();
	}

	private void setKickState() {
		for (OnLineUser user : userList) {
			// Each tap flips every user's flag, so all per-row kick buttons appear or vanish
			// together.
			user.setKickUser(!user.isKickUser());
		}
		adapter.notifyDataSetChanged();
	}

	private void configListView() {
		ListView userListView = (ListView) findViewById(R.id.onLineUserList);
		footerLayout = new ListFooterView(this);
		// The footer counts as one extra row in totalItemCount, which onScroll relies on.
		userListView.addFooterView(footerLayout.footerView);
		adapter = new CommAdapter(this, userList);
		adapter.CustomAdapterView(new CommAdapter.AbstractView() {
			@Override
			public View GetView(int position, View convertView) {
				ViewCache vc;
				final OnLineUser user = userList.get(position);
				if (convertView == null) {
					vc = new ViewCache();
					convertView = LayoutInflater.from(
							ChatOnlineUserListActivity.this).inflate(
							R.layout.chat_onlieuser_list_item, null);
					vc.oUserName = (TextView) convertView
							.findViewById(R.id.oUserNameLabel);
					vc.oCity = (TextView) convertView
							.findViewById(R.id.oCityLabel);
					vc.kickOutView = convertView.findViewById(R.id.kickedOuButton);
					vc.sexImageView = (ImageView) convertView.findViewById(R.id.sexImageView);
					vc.deviceTypeImage = (ImageView) convertView
							.findViewById(R.id.deviceTypeImage);
					vc.deviceTypeText = (TextView) convertView
							.findViewById(R.id.deviceTypeText);
					convertView.setTag(vc);
				} else {
					vc = (ViewCache) convertView.getTag();
				}
				vc.kickOutView.setVisibility(
						user.isKickUser() ? View.VISIBLE : View.GONE);
				// The listener is reset on every bind so a recycled row kicks the user it now
				// shows; the reply comes back as 291 on success or 1110 on failure.
				vc.kickOutView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						chatRequest.kickOutUser(user.getId(), user.getMid(),
								291, 1110);
					}
				});

				if (user.getDeviceType() != null
						&& !user.getDeviceType().equals("")) {
					vc.deviceTypeImage.setImageResource(deviceImageResId(user
							.getDeviceType()));
					vc.deviceTypeText.setText(user.getDeviceType() + "在线");
				}
				
				// A sex value of "1" shows the girl icon; any other value shows the boy icon.
				vc.sexImageView.setImageResource(user.getSex().equals("1") ? R.drawable.girl_icon
						: R.drawable.boy_icon);

				vc.oUserName.setTextColor(SkinUpdateUtil.loadSkinColor(ChatOnlineUserListActivity.this, 1));
				vc.oUserName.setText(user.getName());
				vc.oCity.setText(user.getArea());
				return convertView;
			}
		});
		userListView.setAdapter(adapter);
		userListView.setOnScrollListener(this);
		if (Tools.deviceId.equals(configId)) {
			userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap on the footer row gives position userList.size() and is ignored.
					if (position < userList.size()) {
						OnLineUser user = userList.get(position);
						createChatWindow(user);
					}
				}
			});
		}
	}

	class ViewCache {
		TextView oUserName;
		TextView oCity;
		ImageView sexImageView;
		View kickOutView;
		ImageView deviceTypeImage;
		TextView deviceTypeText;
	}

	private void createChatWindow(final OnLineUser user) {
		if (user != null) {

			final EditText messageText = new EditText(this);
			messageText.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 200));
			messageText.setTextSize(14);
			messageText.setGravity(Gravity.TOP);
			messageText
					.setBackgroundResource(R.drawable.login_textedit_border);
			final CommPopupWindow popwin = new CommPopupWindow(this, null,
					"发送消息", false, false);
			popwin.setFristButtonText("确认发送");
			popwin.setCancelButtonHide(true);
			popwin.setContextShowView(messageText);
			// The popup closes first; the typed text is then sent with the user's id and module
			// id.
			popwin.setOnButtonClick(new View.OnClickListener() {
				public void onClick(View v) {
					popwin.close();
					chatRequest.sendWhisperMessage(messageText.getText()
							.toString(), user.getId(), user.getMid());
				}
			});
			popwin.ShowPopupWindow();
		}
	}

	/**
	 * Names other than android, windowsphone and iphone give 0.
	 */
	private int deviceImageResId(String deviceName) {
		int res = 0;
		if (deviceName.equals("android")) {
			res = R.drawable.icon_android;
		} else if (deviceName.equals("windowsphone")) {
			res = R.drawable.wp8_icon;
		} else if (deviceName.equals("iphone")) {
			res = R.drawable.pg_icon;
		}
		return res;
	}

	@Override
	protected void onResume() {
		// Loads the first page; a later resume keeps the users already loaded.
		if (userList.isEmpty())
			chatRequest.getOnlineUserList(lastIndex, endCount, moduleId,
					completeId, failureID);
		super.onResume();
	}

	@Override
	public void restLoadDataMethod() {
		chatRequest.getOnlineUserList(lastIndex, endCount, moduleId,
				completeId, failureID);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// userList is null once the screen is left; a reply after that is dropped.
		if (userList == null)
			return;
		if (msg.what == completeId) {
			pageLock = true;
			List<OnLineUser> listUser = (List<OnLineUser>) msg.obj;
			if (listUser != null) {
				// Pages are appended, so earlier rows keep their positions as each reply arrives.
				userList.addAll(listUser);
				if (userList.size() >= 1) {
					// Each user carries the server total, and the last one loaded sets count, e.g.
					// 25 while only 10 users are shown.
					count = userList.get(userList.size() - 1).getTotalCount();
				}
				adapter.notifyDataSetChanged();
			}
		} else if (msg.what == 291) {
			String userid = msg.obj.toString();
			for (OnLineUser user : userList) {
				if (user.getId().equals(userid)) {
					// break follows the remove at once, so the for-each iterator is never advanced
					// after the list changes.
					userList.remove(user);
					// One user fewer online, and the server's later pages start one row earlier.
					count--;
					lastIndex--;
					adapter.notifyDataSetChanged();
					break;
				}
			}
		} else if (msg.what == 1110) {
			Toast.makeText(this, "操作失败", 2000).show();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible row 3 with 8 rows visible gives lastItem 10.
		lastItem = (firstVisibleItem + visibleItemCount) - 1;
		// With the footer row, count + 1 means every online user is loaded, e.g. 25 users plus
		// footer is 26.
		if (totalItemCount == (count + 1)) {
			footerLayout.showLoadCompleteView("共有" + count + "人在线");
		} else if (pageLock) {
			footerLayout.showLoadWaitView();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is requested only when lastItem reaches adapter.getCount(), count users are not
		// all loaded, and no request is pending.
		if (adapter.getCount() != count && lastItem == adapter.getCount()
				&& pageLock) {
			int mod = 0;
			if (lastIndex < count) {
				// With count 25: from lastIndex 0, mod is 15, so the request is offset 10 size 10;
				// from lastIndex 10, mod is 5, so it is offset 20 with endCount 25 − 20 = 5.
				mod = (count - lastIndex) - 10;
			}
			if (mod >= 10) {
				lastIndex = lastIndex + 10;
			} else {
				lastIndex = lastIndex + 10;
				endCount = count - lastIndex;
			}
			chatRequest.getOnlineUserList(lastIndex, endCount, moduleId,
					completeId, failureID);
			// Stays false until handleMessage receives the page, so further scroll events send no
			// duplicate request.
			pageLock = false;
		}
	}
}
