/*
 * Runs chat receiving in the background through ChatRequestProcess, which reports results as
 * messages to this service's handler. onStart reads mid, userName and aTitle from the start
 * intent, starts one receive thread, and starts a heartbeat thread that reports online state every
 * 50 seconds. The handler turns each message code into a package-scoped broadcast whose "action"
 * extra ChatReceiver decodes. It also raises a status-bar notification unless ChatActivity is on
 * top. onDestroy clears the loop flag and interrupts both threads.
 */
package com.selvotro.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.entity.TalkInfo;
import com.selvotro.ChatActivity;
import com.selvotro.R;
import com.util.ChatRequestProcess;
import com.util.Tools;

import java.util.ArrayList;

public class ReadMessageService extends Service {
	/* Action名称 */
	public static final String action = "android.intent.action.READSERVICE";
	private Thread receiveThread;
	private Thread accessServerThread;
	private boolean runTimeSpan = true;
	private String currentUserName;
	private String mid;
	private ChatRequestProcess crp;
	private SharedPreferences preferencess;
	private String aTitle;
	/**
	 * Created with no Looper argument, so it handles messages on the thread that builds the
	 * service; ChatRequestProcess posts its results here.
	 */
	private Handler hanlder = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 273) {// 收到消息
				// Each ReceiveMessage thread makes a single receiveContent call, so a new thread
				// is started after every delivered result to keep receiving. Codes 1028 and 1092
				// do not restart it.
				resetReceiveThread();
				TalkInfo tinfos = (TalkInfo) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("action", "0");
				intent.putExtra("chatInfo", tinfos);
				intent.setAction(action);
				// Limiting the broadcast to this package keeps it inside the app, where
				// ChatReceiver listens for this action.
				intent.setPackage(getPackageName());
				showNotification(tinfos);
				sendBroadcast(intent);
			} else if (msg.what==819){// 未接收的消息列表
				resetReceiveThread();
				ArrayList<TalkInfo> tinfos=(ArrayList<TalkInfo>) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("action", "1");
				intent.putParcelableArrayListExtra("chatList", tinfos);
				intent.setAction(action);
				intent.setPackage(getPackageName());
				// An empty list still broadcasts but raises no notification; otherwise only the
				// first message is shown.
				if(tinfos.size()>0)
					showNotification(tinfos.get(0));
				sendBroadcast(intent);
			}
			else if (msg.what == 1028) {// 掉线
				Intent intent = new Intent();
				intent.putExtra("action", "2");
				intent.setAction(action);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			} else if (msg.what == 512) {// 上线
				resetReceiveThread();
				Intent intent = new Intent();
				intent.putExtra("action", "3");
				intent.setAction(action);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}else if (msg.what==1092){// 被踢出
				Intent intent = new Intent();
				intent.putExtra("action", "4");
				intent.setAction(action);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				
			}else if (msg.what==888){
				 
			} else if (msg.what==39321){
				// 39321 is the code the heartbeat passes to noticeServiceOnlineState, so each
				// heartbeat reply also restarts receiving.
				resetReceiveThread();
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		preferencess = getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// With a null intent no threads are created and the fields keep their previous values.
		if (intent != null) {
			Bundle b = intent.getExtras();
			mid = b.getString("mid");
			currentUserName=b.getString("userName");
			aTitle = b.getString("aTitle");
			crp = new ChatRequestProcess(getApplicationContext(), this.hanlder);
			receiveThread = new Thread(new ReceiveMessage());
			receiveThread.start();
			accessServerThread = new Thread(new Runnable() {
				public void run() {
					// The loop runs until onDestroy clears runTimeSpan; an interrupt during sleep
					// is caught, and the loop ends at the next check of the flag.
					while (runTimeSpan) {
						try {
							// The first report goes out 50 000 ms (50 s) after start and then
							// roughly every 50 s.
							Thread.sleep(50000);
							crp.noticeServiceOnlineState(
									Tools.userdNameCache, mid,
									39321);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			});
			// 定时向服务器通知在线状态
			accessServerThread.start();
		}
	}

	@Override
	public void onDestroy() {
		if (crp != null) {
			crp.isOnline = true;
		}
		// The flag is cleared before the interrupts so the woken heartbeat thread leaves its loop
		// instead of sleeping again.
		runTimeSpan = false;
		if (accessServerThread != null)
			accessServerThread.interrupt();
		if (receiveThread != null)
			receiveThread.interrupt();
		super.onDestroy();
	}

	private void showNotification(TalkInfo tinfo) {
		ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Looks only at the top activity of the most recent task; when that class is ChatActivity
		// the user already sees the chat and no notification is made.
		String talkActivityClass=am.getRunningTasks(1).get(0).topActivity.getClassName();
		if(!talkActivityClass.equals("com.selvotro.ChatActivity")){//不在聊天界面下，弹出系统提示信息。
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) getSystemService(ns);
		Notification n = new Notification();
		// Only the sender name "系统消息" gets the default sound. Vibration (0 ms delay, then 200 ms)
		// follows the "isVibrate" preference, which defaults to true.
		if(tinfo.getUserName().equals("系统消息"))
			n.defaults=Notification.DEFAULT_SOUND;
		// 设置图标
		n.icon = R.drawable.notification_icon;
		if(preferencess.getBoolean("isVibrate", true)){
			n.vibrate = new long[] {0,200};  
		}
		// 头标
		n.tickerText = "您有新的消息";// 状态列表的提示语
		// 发送时间
		n.when = System.currentTimeMillis();
		// 设置通知内容
		Intent intent = new Intent(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mid", mid);
		bundle.putString("userName", currentUserName);
		// The key is spelled "parivteMesg", and the activity that reads it has to use that
		// spelling.
		bundle.putString("parivteMesg", tinfo.getPrivateMesg());
		bundle.putString("aTitle", aTitle);
		// CLEAR_TOP together with request code 0 and FLAG_UPDATE_CURRENT means the single pending
		// intent always carries the latest message's extras.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		/* 建立PendingIntent作为设定递送的Activity */
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, tinfo.getUserName(), tinfo.getContent(), pi);
		// Notification id 1 is fixed, so each new message replaces the previous notification
		// rather than stacking.
		nm.notify(1, n);
		}
	}

	// 接收消息
	public class ReceiveMessage implements Runnable {
		@Override
		public void run() {
			// Uses the cached user name from Tools and the mid from the start intent.
			crp.receiveContent(Tools.userdNameCache, mid);
		}
	}

	/**
	 * Interrupts the old thread and replaces the field, so onDestroy only ever interrupts the
	 * newest receive thread.
	 */
	private void resetReceiveThread() {
		if (receiveThread != null)
			receiveThread.interrupt();
		receiveThread = new Thread(new ReceiveMessage());
		receiveThread.start();
	}

}
