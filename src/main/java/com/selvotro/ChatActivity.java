/*
 * Runs one chat room screen with a main message list and a separate whisper list. Each list is an
 * in-memory TalkInfo list that an adapter renders. Stored history is read from DatabaseHelper on
 * background threads, which post their results to the hanlder field, so list changes happen on the
 * main thread. Live messages arrive through the ChatReceiver callbacks. The messages list also
 * marks whether the room is still open: leaving sets it to null, and the later callbacks and
 * handler branches then skip it. onStart makes sure ReadMessageService is running, and exiting the
 * room stops it.
 */
package com.selvotro;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ChatAdapter;
import com.adapter.WhisperChatAdapter;
import com.entity.TalkInfo;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.service.ChatReceiver;
import com.selvotro.service.ChatReceiver.BroadcastListener;
import com.selvotro.service.ReadMessageService;
import com.util.ChatRequestProcess;
import com.util.DatabaseHelper;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天模块主界面
 */
public class ChatActivity extends BaseActivity implements
		BroadcastListener, OnScrollListener {

	/**
	 * Holds the dialog last shown by kickOutProcess or clearChatRecord, so that dialog's button
	 * listener can close it.
	 */
	private CommPopupWindow popupWin;
	String aTitle;
	Timer timer;
	/**
	 * 是否是消息提示
	 */
	boolean isMessageTip = false;
	/**
	 * 是否是消息提示布局显示
	 */
	boolean messageTipShowState = false;
	/**
	 * 小窗口是否已显示着
	 */
	boolean isWishperWindowShowed = false;
	/**
	 * 主聊天列表适配器
	 */
	private ChatAdapter adapter;
	/**
	 * 密语列表适配器
	 */
	private WhisperChatAdapter whisperAdapter;
	/**
	 * 所有聊天消息列表
	 */
	private ListView chatListView;
	/**
	 * 所有密语聊天消息列表
	 */
	private ListView whisperChatListView;
	/**
	 * 消息接收广播
	 */
	private ChatReceiver receiver;
	/**
	 * Built with hanlder; kickOutChat passes it the 2185 and 2192 codes, which hanlder handles as
	 * exit success and exit failure, and its isOnline flag gates sending.
	 */
	private ChatRequestProcess crp;
	/**
	 * 发表的消息
	 */
	private EditText messageEdit;
	/**
	 * Progress dialog for a manual exit; hanlder cancels it after handling any message.
	 */
	private Dialog dialog;
	/**
	 * 用户名
	 */
	String currentUserName;
	private DatabaseHelper dataBase;
	String moduleId;
	/**
	 * 发表的消息临时存储
	 */
	String mySendText = "";
	/**
	 * 记录条数
	 */
	int recordTotal;
	private View messageTipLayout;
	/**
	 * 加载更多数据布局
	 */
	private View loadChatRecordPanel;
	/**
	 * Set when the load-more header is tapped, so the next 1638 result keeps the view on the new
	 * records instead of restacking from the bottom.
	 */
	boolean isClickLoad = false;
	private Vibrator vibrator;
	private View timeOutTipView;
	private View chatPrivateTipsLayout;
	TextView messageContent;
	TextView messageSendName;
	/**
	 * List position of the last visible row, with the header counted as position 0;
	 * onScrollStateChanged reads it.
	 */
	private int lastItem;
	/**
	 * 聊天消息列表
	 */
	List<TalkInfo> messages = null;
	List<TalkInfo> whisper = null;
	private long mExitTime;
	/**
	 * Offset and page size for database reads; the load-more branch moves firstIndex forward by 20
	 * and may shrink loadCount for the final page.
	 */
	int firstIndex = 0;
	int loadCount = 20;
	/* 加载更多布局的高度 */
	int loadMoreViewHeight;

	/**
	 * Expects an extras bundle carrying userName, mid, parivteMesg and aTitle. It wires both lists
	 * and the receiver, then starts the first page read and the count read as two parallel
	 * threads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		Bundle b = getIntent().getExtras();
		currentUserName = b.getString("userName");
		moduleId = b.getString("mid");
		final String pm = b.getString("parivteMesg");
		Tools.ModuleId = moduleId;
		// A missing userName falls back to the cached login name.
		currentUserName = (currentUserName == null ? Tools.userdNameCache
				: currentUserName);
		((TextView) findViewById(R.id.titleLabel)).setText(aTitle = b
				.getString("aTitle"));
		timeOutTipView = findViewById(R.id.timeoutLayout);
		messages = new ArrayList<TalkInfo>();
		whisper = new ArrayList<TalkInfo>();
		chatListView = (ListView) findViewById(R.id.messageListView);
		whisperChatListView = (ListView) findViewById(R.id.privateMessageList);
		loadChatRecordPanel = LayoutInflater.from(this).inflate(
				R.layout.chat_listview_header_view, null);
		// The header is added before setAdapter, which older Android versions require, and it
		// occupies list position 0.
		chatListView.addHeaderView(loadChatRecordPanel);
		// The height is known only after layout, so it is read in a posted runnable.
		loadChatRecordPanel.post(new Runnable() {
					public void run() {
						loadMoreViewHeight = loadChatRecordPanel.getHeight();
					}
				});
		adapter = new ChatAdapter(messages, this);
		whisperAdapter = new WhisperChatAdapter(whisper, this);
		chatListView.setAdapter(adapter);
		chatListView.setOnScrollListener(this);
		// 长按复制消息内容
		chatListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0是加载更多的头部布局
				if (position < 1) {
					return false;
				}
				// The header shifts positions by one: a long press at position 3 copies
				// messages.get(2).
				TalkInfo talk = messages.get(position - 1);
				ClipboardManager cmb = (ClipboardManager) ChatActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(talk.getContent());
				Toast.makeText(ChatActivity.this, "消息已复制到剪贴板",
						2000).show();
				return false;
			}
		});
		whisperChatListView.setAdapter(whisperAdapter);
		receiver = new ChatReceiver(this);
		IntentFilter filter = new IntentFilter();
		// The receiver hears only this action and is unregistered in onDestroy.
		filter.addAction("android.intent.action.READSERVICE");
		registerReceiver(receiver, filter);
		crp = new ChatRequestProcess(this, hanlder);
		messageEdit = (EditText) findViewById(R.id.editText1);
		messageEdit.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		findViewById(R.id.button1).setOnClickListener(click);
		findViewById(R.id.back_activity_button).setOnClickListener(click);
		findViewById(R.id.onlie_user_button).setOnClickListener(click);
		messageTipLayout = findViewById(R.id.message_tip_layout);
		chatPrivateTipsLayout = findViewById(R.id.chat_message_tips);
		//有新密语显示标签
		if(pm != null && pm.equals("1")){
			TalkInfo talk = new TalkInfo();
			talk.setContent(pm);
			talk.setMyMeg(false);
			whisper.add(talk);
			whisperAdapter.notifyDataSetChanged();
			this.chatPrivateTipsLayout.setVisibility(View.VISIBLE);
		}
		chatPrivateTipsLayout.setOnClickListener(click);
		messageTipLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageTipLayout.setVisibility(View.GONE);
				messageTipShowState = false;
				// Tapping the banner hides it and jumps to the last row.
				chatListView.setSelection(adapter.getCount());
			}
		});
		messageSendName = (TextView) findViewById(R.id.message_name);
		messageContent = (TextView) findViewById(R.id.message_content);
		loadChatRecordPanel.setOnClickListener(click);
		dataBase = new DatabaseHelper(this);
		// First page: offset 0, 20 rows. The count read then decides, in the 1911 branch, whether
		// the load-more header shows.
		selectChatRecord(firstIndex, loadCount);
		selectChatRecordCount();
		// 震动提醒
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		setTitleStyle();
		this.findViewById(R.id.onlie_user_button).getBackground()
				.setLevel(SkinUpdateUtil.SkinIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清除通知
		NotificationManager ntm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs on every return to the screen, so notification id 1 is cleared each time.
		ntm.cancel(1);
	}

	/**
	 * 读取本地聊天记录
	 * 
	 * @param firstIndex
	 * @param count
	 */
	private void selectChatRecord(final int firstIndex, final int count) {
		// Queries off the main thread with the cached login name and hands the resulting list to
		// hanlder as msg.obj under code 1638.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1638;
				message.obj = dataBase.RecrodChatInfo(firstIndex, count,
						Tools.userdNameCache, moduleId);
				hanlder.sendMessage(message);
			}
		}).start();
	}

	private boolean checkServiceIsRun() {
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name within at most 30 running services.
		List<RunningServiceInfo> list = activityManager.getRunningServices(30);
		for (RunningServiceInfo info : list) {
			if (info.service.getClassName().equals(
					"com.selvotro.service.ReadMessageService")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 查询记录条数
	 */
	private void selectChatRecordCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// recordTotal is written on this worker thread, and hanlder reads it once 1911
				// arrives.
				recordTotal = dataBase.findChatDatatToCount(
						Tools.userdNameCache, moduleId);
				Message message = new Message();
				message.what = 1911;
				hanlder.sendMessage(message);
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so a stopped service is started again
		// with the room id, user name and title.
		if(!checkServiceIsRun()){
			Intent intent = new Intent(ChatActivity.this,
					ReadMessageService.class);
			intent.putExtra("mid", moduleId);
			intent.putExtra("userName", currentUserName);
			intent.putExtra("aTitle", aTitle);
			startService(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void unReceiveProcess(ArrayList<TalkInfo> talks) {
		// messages is null once the room is left; what arrives after that is not shown.
		if (messages == null)
			return;
		// Items whose getPrivateMesg is "0" go to the main list and all others go to the whisper
		// list. The whisper tip shows only if the batch held at least one whisper, while the main
		// list always scrolls to its end.
		boolean isWhipserMeg = false;
		for (final TalkInfo talk : talks) {
			if (talk.getPrivateMesg().equals("0")) {
				messages.add(talk);
			} else {
				isWhipserMeg = true;
				whisper.add(talk);
			}
		}
		if (isWhipserMeg) {
			this.chatPrivateTipsLayout.setVisibility(View.VISIBLE);
			this.whisperAdapter.notifyDataSetChanged();
		}
		adapter.notifyDataSetChanged();
		chatListView.setSelection(adapter.getCount());
	}

	@Override
	public void privateMessageProcess(TalkInfo talk) {
		// Vibration and the tip are only used while the whisper window is closed, because the
		// window already shows new whispers; vibration only while the menu's setting allows it.
		if(!isWishperWindowShowed){
			this.chatPrivateTipsLayout.setVisibility(View.VISIBLE);
			// With no saved setting, vibration defaults to on.
			if (getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean("isVibrate", true))
				vibrator.vibrate(150);
		}
		this.whisper.add(talk);
		this.whisperAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void receiveProcess(TalkInfo talk) {
		if (messages == null)
			return;
		messages.add(talk);
		adapter.notifyDataSetChanged();
		// isMessageTip is set by onScrollStateChanged when the user has scrolled away from the
		// bottom; a banner then shows instead of a jump to the end.
		if (isMessageTip == false) {// 非消息提示
			chatListView.setSelection(adapter.getCount());
		} else {
			if (messageTipShowState == false) {
				messageTipLayout.setVisibility(View.VISIBLE);
				messageTipLayout
						.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
				messageTipShowState = true;
			}
			// Each new message restarts the hide timer, so the banner stays up until the latest
			// message's duration runs out.
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				timer.purge();
				timer = null;
			}
			timer = new Timer();
			// For example, 10 characters give 5000 ms, 15 give 7500 ms and 20 give 10000 ms.
			int tipDuration = talk.getContent().length() < 15 ? 5000 : talk.getContent().length() * 500;// 不足时默认超时
			timer.schedule(new TimerTask() {
				public void run() {
					Message message = new Message();
					// 由UI线程隐藏消息提示
					message.what = 819;
					// The TimerTask runs on the timer's thread, so hiding the view is routed
					// through hanlder.
					hanlder.sendMessage(message);
				}
			}, tipDuration);
			// The banner shows only the newest message.
			messageSendName.setText(talk.getUserName() + ": ");
			messageContent.setText(talk.getContent());
		}
	}

	@Override
	public void kickOutProcess() {
		// The dialog's button closes it and calls kickOutChat(true), which leaves without waiting
		// for a reply.
		popupWin = Tools.NJDialog(this, "警告",
				"由于你发送不良信息,被系统自动踢出.", new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWin.close();
						kickOutChat(true);
					}
				}, false);
	}

	@Override
	public void onlineStuts(boolean isOnline) {
		this.timeOutTipView.setVisibility(isOnline ? View.GONE : View.VISIBLE);
	}

	/**
	 * Created in a field initializer on the main thread, so it binds to the main looper and every
	 * branch runs on the UI thread.
	 */
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2184) {// 发表失败
				// mySendText holds the last text sent, which the toast quotes.
				Toast.makeText(ChatActivity.this,
						"\"" + mySendText + "\"发送失败", 2000).show();
			} else if (msg.what == 2457) {
				// Marks every message in the list as sent, loaded history included.
				if (messages != null) {
					for (TalkInfo talk : messages) {
						talk.setSendSuccess(true);
					}
					adapter.notifyDataSetChanged();
					chatListView.setSelection(adapter.getCount());
				}
			} else if (msg.what == 1638 && messages != null) {
				List<TalkInfo> talks = (List<TalkInfo>) msg.obj;
				// The page is inserted at index 0 because it holds older records, which belong
				// above the ones already shown.
				messages.addAll(0, talks);
				adapter.notifyDataSetChanged();
				// 点击加载更多时定位到新加载的记录
				if (isClickLoad == true) {
					// 设置信息从顶部变为底部
					chatListView.setStackFromBottom(false);
					// For example, 20 new rows fill positions 1 to 20 after the header; selecting
					// 20 puts the last new row at the top, with the earlier view continuing below
					// it.
					chatListView.setSelection(talks.size()/*
														 * 上一条是加载更多
														 */);
					// With 55 records: after offset 20 and count 20, 55 > 40 keeps the header;
					// after offset 40 and count 15, 55 > 55 fails and the header hides.
					if (recordTotal > firstIndex + loadCount) {
						loadChatRecordPanel.setVisibility(View.VISIBLE);
					} else {
						loadChatRecordPanel.setVisibility(View.GONE);
					}
					isClickLoad = false;
				} else {
					// On the first load the list stacks from the bottom, so the newest messages
					// are visible.
					chatListView.setStackFromBottom(true);
				}
			} else if (msg.what == 1911) {
				// For example, 15 stored records hide the header and 55 show it.
				if (recordTotal > loadCount) {
					loadChatRecordPanel.setVisibility(View.VISIBLE);
				} else {
					loadChatRecordPanel.setVisibility(View.GONE);
				}
			} else if (msg.what == 819) {
				messageTipLayout.setVisibility(View.GONE);
				messageTipShowState = false;
			} else if (msg.what == 2185) {// 退出成功
				Intent intent = new Intent(ChatActivity.this,
						ReadMessageService.class);
				stopService(intent);
				// messages is nulled on exit; the 2457 and 1638 branches and the receiver callbacks
				// check for null before using it.
				messages = null;
				Tools.ModuleId = "0";
				finish();
			} else if (msg.what == 2192) {// 退出失败
				Toast.makeText(ChatActivity.this, "退出失败,请重试!", 2000).show();
			}
			// Runs after every branch, so any handled message closes an open progress dialog.
			if (dialog != null) {
				dialog.cancel();
			}
		}
	};
	/**
	 * Dispatches on the view's tag string, so every view given this listener needs a non-null tag,
	 * because getTag() is compared directly.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag().equals("88")) {// 返回键
				// Leaves without an exit request and without stopping the service.
				messages = null;
				finish();
			} else if (v.getTag().equals("89")) {// 菜单选项
				showPopWindowMenu(v);
			} else if (v.getTag().equals("99")) {// 发送
				mySendText = messageEdit.getText().toString();
				// Sending needs non-empty text and crp.isOnline; otherwise the typed text stays in
				// the box.
				if (mySendText != null && !mySendText.equals("") && crp.isOnline == true) {
					messageEdit.setText(null);
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
					TalkInfo tinfo = new TalkInfo();
					// The local copy is added at once as unsent; a later 2457 message marks it
					// sent.
					tinfo.setMyMeg(true);
					tinfo.setSendSuccess(false);
					tinfo.setContent(mySendText);
					tinfo.setSendTime(format.format(new Date()));
					tinfo.setUserName(currentUserName);
					String cityAddres = "";
					// The location text joins sub-locality and feature name when an address is
					// known, and is empty otherwise.
					if (Tools.currentCityAddress != null) {
						cityAddres = Tools.currentCityAddress.getSubLocality()
								+ Tools.currentCityAddress.getFeatureName();
					}
					crp.sendMessage(mySendText, currentUserName,
							cityAddres, Tools.userdNameCache, moduleId,
							tinfo);
					messages.add(tinfo);
					adapter.notifyDataSetChanged();
					chatListView.setSelection(adapter.getCount());
				}
			} else if (v.getTag().equals("9x9")) {// 加载更多聊天记录
				// With 55 records and an offset of 0: 55-0-20=35 >= 20, so the offset becomes 20
				// and 20 rows load. Next: 55-20-20=15 < 20, so the offset becomes 40 and loadCount
				// 15.
				if (firstIndex < recordTotal) {// 当前位置小于总记录数
					if (recordTotal - firstIndex - 20 >= 20) {// 剩余记录不少于20条
						firstIndex = firstIndex + 20;
					} else {// 读取剩余记录数
						firstIndex = firstIndex + 20;
						loadCount = recordTotal - firstIndex;
					}
				} else {
					firstIndex = firstIndex + 20;
					loadCount = recordTotal - firstIndex;
				}
				isClickLoad = true;
				selectChatRecord(firstIndex, loadCount);
				// The header stays hidden until the 1638 branch decides whether more records
				// remain.
				v.setVisibility(View.GONE);
			} else if (v.getTag().equals("tips")){
				showWishperWindow();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandler = true;
		// Back first closes an open whisper window; only a second press finishes the screen, which
		// sends no exit request.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isWishperWindowShowed){
				closeWishperWindow();
				return isHandler;
			}
			finish();
		}else{
			isHandler = super.onKeyDown(keyCode, event);
		}
		return isHandler;
	}

	/**
	 * 显示密语小窗口
	 */
	private void showWishperWindow(){
		// While the window is open, privateMessageProcess neither vibrates nor shows the tip.
		isWishperWindowShowed = true;
		this.chatPrivateTipsLayout.setVisibility(View.GONE);
		final View wishperWinBg = findViewById(R.id.privateMegBgView);
		wishperWinBg.setVisibility(View.VISIBLE);
		Animation bganim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_in);
		bganim.setDuration(500);
		wishperWinBg.startAnimation(bganim);
		View wishperChatView = findViewById(R.id.privateMegChatView);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
		anim.setDuration(500);
		wishperChatView.startAnimation(anim);
		// The close listener is set again on each open.
		findViewById(R.id.close_wishper_window).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeWishperWindow();
					}
				});
	}
	
	/**
	 * 关闭密语小窗口
	 */
	private void closeWishperWindow(){
		isWishperWindowShowed = false;
		// Whispers are cleared on close, so a reopened window shows only whispers that arrived
		// after.
		whisper.clear();
		final View wishperWinBg = findViewById(R.id.privateMegBgView);
		final View wishperChatView = findViewById(R.id.privateMegChatView);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
		anim.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				 // The dim background is hidden only once the slide-out animation ends.
				 wishperWinBg.setVisibility(View.GONE);
			}
		});
		wishperChatView.startAnimation(anim);
	}
	
	/**
	 * 是否踢出会话
	 * 
	 * @param isKillout
	 *            是否是自动踢出，true 是 false 否
	 */
	private void kickOutChat(boolean isKillout) {
		// true stops the service, sends the exit request and finishes at once. false shows a
		// progress dialog and waits for hanlder's 2185 or 2192 branch.
		if (isKillout == true) {
			Intent intent = new Intent(ChatActivity.this,
					ReadMessageService.class);
			stopService(intent);
			crp.outChatModule(Tools.userdNameCache, moduleId, 1, 2);
			messages = null;
			Tools.ModuleId = "0";
			finish();
		} else {
			dialog = Tools.progressDialogShow(this, "退出中...");
			crp.outChatModule(Tools.userdNameCache, moduleId, 2185, 2192);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible position of 10 with 8 visible rows gives 17.
		lastItem = firstVisibleItem + visibleItemCount - 1;// 最后一个可见项的位置
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 30 messages, a lastItem of 27 meets 27 >= 26 and counts as at the bottom, so new
		// messages auto-scroll; a lastItem of 20 switches to banner mode.
		if (lastItem >= adapter.getCount() - 4) {
			isMessageTip = false;
			messageTipLayout.setVisibility(View.GONE);
			messageTipShowState = false;
		} else {
			isMessageTip = true;
		}
	}

	public void showPopWindowMenu(View clickView) {
		final SharedPreferences preferencess = getSharedPreferences("CONFIG",
				MODE_PRIVATE);
		View popView = LayoutInflater.from(this).inflate(
				R.layout.chat_menu_poup_layout, null);
		final TextView vibrateText = (TextView) popView
				.findViewById(R.id.vibrateTextView);
		vibrateText.setText(preferencess.getBoolean("isVibrate", true) ? "取消震动提醒"
				: "打开震动提醒");
		// The 5x5 size is replaced with wrap-content before showing.
		final PopupWindow window = new PopupWindow(popView, 5, 5);
		popView.findViewById(R.id.online_user_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						Intent intent = new Intent(ChatActivity.this,
								ChatOnlineUserListActivity.class);
						intent.putExtra("mid", moduleId);
						startActivity(intent);
					}
				});
		popView.findViewById(R.id.clear_chat_record).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						clearChatRecord();
					}
				});
		popView.findViewById(R.id.exit_chat).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						kickOutChat(false);
					}
				});
		popView.findViewById(R.id.vibrateLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Editor e = preferencess.edit();
						// Reads the current setting, writes its opposite and updates the label;
						// commit writes synchronously.
						if (preferencess.getBoolean("isVibrate", true)) {
							e.putBoolean("isVibrate", false);
							vibrateText.setText("打开震动提醒");
						} else {
							e.putBoolean("isVibrate", true);
							vibrateText.setText("取消震动提醒");
						}
						e.commit();
					}
				});
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with outside touch enabled, touches outside the
		// popup dismiss it on older Android versions.
		window.setBackgroundDrawable(new ColorDrawable());
		// 失去焦点,关闭
		window.setOutsideTouchable(true);
		window.showAsDropDown(clickView);
	}

	/**
	 * 弹出提示对话框,确认清除聊天记录
	 */
	public void clearChatRecord() {
		popupWin = Tools.NJDialog(this, "清空聊天记录",
				"你确定要清除所有聊天记录？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The in-memory list clears at once and the stored rows are deleted on a
						// background thread; the header hides because nothing is left to load.
						messages.clear();
						adapter.notifyDataSetChanged();
						popupWin.close();
						loadChatRecordPanel.setVisibility(View.GONE);
						new Thread(new Runnable() {
							@Override 
							public void run() {
								dataBase.DeleteChatRecord(Tools.userdNameCache,
										moduleId);
							}
						}).start();
					}
				}, false, false);
	}
}
