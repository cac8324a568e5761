/*
 * Wraps the chat server's HTTP endpoints: each method POSTs UTF-8 form parameters to the base URL
 * plus an endpoint name, then reports the outcome to the caller's Handler as a Message whose what
 * code is a class constant, a fixed number, or a success or failure code passed in by the caller.
 * receiveContent and noticeServiceOnlineState run on the calling thread; every other method starts
 * its own thread. Received and accepted outgoing messages are written through DatabaseHelper
 * before the Handler is told. The isOnline flag links receiveContent, which clears it on a network
 * error, to the polling thread in checkClientLinkServiceState, which sets it again once the server
 * answers 200.
 */
package com.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.entity.ChatModuleInfo;
import com.entity.OnLineUser;
import com.entity.TalkInfo;
import com.selvotro.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  ChatRequestProcess {
	Context mcontext;
	/**
	 * Receives every result Message; because Handler delivers to its own looper thread, the worker
	 * threads below can report results to it.
	 */
	Handler hanlder;
	private String requestUrlStr;
	public DatabaseHelper dataBase;
	/**
	 * Fixed what codes this class sends to the Handler for kick-out, online, incoming messages and
	 * timeout; the Handler must switch on these values.
	 */
	public final static int UNREAdMESSAGE = 0x333;
	public final static int ONLINE = 0x200;
	public final static int KICKOUT = 0x444;
	/**
	 * Starts true and is cleared only in receiveContent's catch block; the reconnect loop, which
	 * runs on another thread, keeps polling while it is false.
	 */
	public boolean isOnline = true;
	public final static int READMESSAGE = 0x111;
	public final static int TIMEOUT = 0x404;
	public ChatRequestProcess(Context context, Handler _hanlder) {
		mcontext = context;
		hanlder = _hanlder;
		// Endpoint names are appended directly to this string, so any separator the server needs
		// must already be part of the resource value.
		requestUrlStr = mcontext.getResources().getString(R.string.talkUrl);
		dataBase = new DatabaseHelper(context);
	}
	
	/***
	 * 接受信息
	 * @param markID
	 * @param mid
	 */
	public void receiveContent(String markID, String mid){
		// Blocks the calling thread for the whole request, so on Android it must be called off the
		// main thread.
		HttpPost request = new HttpPost(requestUrlStr+"readMessage");// 定义请求实例
		request.setHeaders(new Header[0]);
		// 封装post数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("markId",markID));
		params.add(new BasicNameValuePair("mid",mid));
		HttpClient client = new DefaultHttpClient();
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(request);
			// A non-200 status is ignored entirely: no Handler message is sent and isOnline is
			// left unchanged.
			if (response.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				
				// An empty body means nothing new and ends the call quietly.
				if(result != null && !result.equals("")){
					Log.i("接收的数据", result);
					// 被踢出
					if(result.equals("kickedOut")){
						dataBase.insertKickedOutUserRecord(Tools.deviceId);
						Message message = new Message();
						message.what = KICKOUT;
						hanlder.sendMessage(message);
						return ;
					}
					JSONObject contentJson = new JSONObject(result);
					// The server sends either an array or a single object here; an array yields
					// UNREAdMESSAGE with a List of TalkInfo, an object yields READMESSAGE with one
					// TalkInfo, and any other type produces no message.
					Object talkMessage = contentJson.get("talkMessage");
					if(talkMessage instanceof JSONArray){
						List<TalkInfo> tlaks = new ArrayList<TalkInfo>();
						JSONArray contents = (JSONArray)talkMessage;
						// Every listed key is required; getString throws on a missing one, which
						// aborts the whole batch before anything is stored. An empty array still
						// stores and sends an empty list.
						for(int i = 0 ;i != contents.length(); i++){
							JSONObject mesgObj = (JSONObject) contents.get(i);
							TalkInfo tinfo = new TalkInfo();
							tinfo.setContent(mesgObj.getString("contentText"));
							tinfo.setUserName(mesgObj.getString("userName"));
							tinfo.setSendTime(mesgObj.getString("sendTime"));
							tinfo.setLoginName(mesgObj.getString("loginName"));
							tinfo.setLocationCity(mesgObj.getString("lbsAddress"));
							tinfo.setAdminMesg(mesgObj.getString("adminMessage"));
							tinfo.setPrivateMesg(mesgObj.getString("privateMessage"));
							tlaks.add(tinfo);
						}
						// Messages are saved before the UI is notified, so the database holds each
						// batch that the Handler receives.
						dataBase.insertChatRecord(tlaks, markID, mid);
						// 发送消息到ui，更新聊天内容
						Message message = new Message();
						message.what = UNREAdMESSAGE;
						message.obj = tlaks; 
						hanlder.sendMessage(message);
					}else if(talkMessage instanceof JSONObject){
						JSONObject mesgObj = (JSONObject)talkMessage;
						TalkInfo tinfo = new TalkInfo();
						tinfo.setContent(mesgObj.getString("contentText"));
						tinfo.setUserName(mesgObj.getString("userName"));
						tinfo.setSendTime(mesgObj.getString("sendTime"));
						tinfo.setLoginName(mesgObj.getString("loginName"));
						tinfo.setAdminMesg(mesgObj.getString("adminMessage"));
						tinfo.setLocationCity(mesgObj.getString("lbsAddress"));
						tinfo.setPrivateMesg(mesgObj.getString("privateMessage"));
						dataBase.insertChatRecord(tinfo, markID, mid);
						// 发送消息到ui，更新聊天内容
						Message message = new Message();
						message.what = READMESSAGE;
						message.obj = tinfo;
						hanlder.sendMessage(message);
					}
				}
		    }
		} catch (Exception e) {
			// A JSONException is treated as a malformed payload and is only printed; any other
			// failure, such as an I/O error, marks the client offline, sends TIMEOUT and starts
			// the reconnect thread.
			if(!(e instanceof JSONException)){
				isOnline = false;
				Message message = new Message();
				message.what = TIMEOUT;
				hanlder.sendMessage(message);
				checkClientLinkServiceState();
			}
			e.printStackTrace();
		}
	}
	/**
	 * 连接服务器是否存在
	 */
	public void checkClientLinkServiceState(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sends one request; the loop ends only after a 200 answer sets isOnline
				// back to true.
				while(!isOnline)
				{
					Log.i("正在断开后，重新连接服务器","连接服务器中...");
					HttpPost request = new HttpPost(requestUrlStr+"checkClientOnLineState");// 定义请求实例
					
					// Uses the HttpsClient helper with 9000 as its timeout argument, so a silent
					// server fails the attempt rather than blocking the loop indefinitely.
					HttpClient client = new HttpsClient().getHttpClientBySetTimeOut(9000);
					try {
						HttpResponse response = client.execute(request);
						// A non-200 answer is neither success nor exception, so the loop retries
						// at once without the pause below.
						if (response.getStatusLine().getStatusCode() == 200){
							Message message = new Message();
							message.what = ONLINE;
							hanlder.sendMessage(message);
							// ONLINE is posted before the flag is set; the while test reads the
							// flag afterward and exits.
							isOnline = true;
						}
					} catch (Exception e) {
						try {
							// Waits 3000 ms after a failed attempt before trying again.
							Thread.sleep(3000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			}).start();;
	}
	/****
	 * 发送聊天信息
	 * @param sendText
	 * @param userName
	 * @param location
	 * @param loginName
	 * @param mid
	 * @param tinfo
	 */
	public void sendMessage(final String sendText, final String userName,
			final String location, final String loginName, final String mid,
			final TalkInfo tinfo) {
		// Runs on a new thread, so the caller gets no return value; the result arrives only as a
		// Handler message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost request = new HttpPost(requestUrlStr+"SendMeg");// 定义请求实例
				request.setHeaders(new Header[0]);
				// 封装post数据
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("messageContent", sendText));
				params.add(new BasicNameValuePair("userName", userName));
				params.add(new BasicNameValuePair("lbs", location));
				params.add(new BasicNameValuePair("userId", loginName));
				params.add(new BasicNameValuePair("mid", mid));
				HttpClient client = new DefaultHttpClient();
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200){
						Message message = new Message();
						// 存入数据库
						dataBase.insertChatRecord(tinfo,loginName, mid);
						message.obj = tinfo;
						// 2457 signals success and 2184 failure (both for non-200 status and for
						// exceptions); the Handler must test for these literal codes.
						message.what = 2457;
						hanlder.sendMessage(message);
					}else{
						hanlder.sendEmptyMessage(2184);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = 2184;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
			}).start();
	}
	
	/***
	 * 加载聊天模块
	 * @param compId
	 * @param fId
	 */
	public void loadChatModule(final int compId,final int fId){
		// compId and fId are codes chosen by the caller; success sends compId with a List of
		// ChatModuleInfo, and failure sends fId.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost request = new HttpPost(requestUrlStr+"GetModuleList");// 定义请求实例

				HttpClient client = new DefaultHttpClient();
				request.setHeaders(new Header[0]);
				try {
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						// An empty 200 body sends neither code, so the caller may get no reply at
						// all.
						if(result != null && !result.equals("")){
							JSONObject moduleObj = new JSONObject(result);
							// A missing talkModules key or a value that is not an array throws,
							// which lands in the catch and sends fId.
							JSONArray module = (JSONArray)moduleObj.get("talkModules");
							List<ChatModuleInfo> chatList = new ArrayList<ChatModuleInfo>();
							for(int i = 0; i != module.length(); i++){
								JSONObject tempMod = module.getJSONObject(i);
								ChatModuleInfo cInfo = new ChatModuleInfo();
								cInfo.setId(tempMod.getString("id"));
								cInfo.setmName(tempMod.getString("moduleName"));
								// The keys createPersonl and onlineNumbar are read exactly as
								// spelled; a different spelling from the server makes getString
								// throw.
								cInfo.setCreatePeople(tempMod.getString("createPersonl"));
								cInfo.setCreateDate(tempMod.getString("createDate"));
								cInfo.setOnLineNumbar(tempMod.getString("onlineNumbar"));
								chatList.add(cInfo);
							}
							Message message = new Message();
							message.what = compId;
							message.obj = chatList;
							hanlder.sendMessage(message);
						}
				    }else{
						hanlder.sendEmptyMessage(fId);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = fId;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
        }).start();
	}
	
	
	/**
	 * 进入聊天
	 * @param user
	 * @param compId
	 * @param fId
	 */
	public void enterChatModule(final OnLineUser user,final int compId,final int fId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost request = new HttpPost(requestUrlStr+"EnterTalk");// 定义请求实例

				HttpClient client = new DefaultHttpClient();
				request.setHeaders(new Header[0]);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", user.getId()));
				params.add(new BasicNameValuePair("name", user.getName()));
				params.add(new BasicNameValuePair("area", user.getArea()));
				params.add(new BasicNameValuePair("sex", user.getSex()));
				params.add(new BasicNameValuePair("dType", "android"));
				params.add(new BasicNameValuePair("mid", user.getMid()));
				// lastMid sends the module the client currently has in Tools.ModuleId along with
				// the module it is entering in mid.
				params.add(new BasicNameValuePair("lastMid", Tools.ModuleId));
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						
						if(result != null && !result.equals("")){
							Message message = new Message();
							// The target module id travels in obj only on this path; the non-200
							// and exception paths send fId with a null obj.
							message.obj = user.getMid();
							// Only the exact body "1" counts as success; any other non-empty text,
							// such as "0", is a refusal and sends fId.
							if(result.equals("1")){
								message.what = compId;
							}else{
								message.what = fId;
							}
							hanlder.sendMessage(message);
						}
				    }else{
						hanlder.sendEmptyMessage(fId);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = fId;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
        }).start();
	}

	/***
	 * 退出聊天
	 * @param uid
	 * @param mid
	 * @param compId
	 * @param faid
	 */
	public void outChatModule(final String uid, final String mid, final int compId, final int faid){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost request = new HttpPost(requestUrlStr+"OutTalk");// 定义请求实例
				HttpClient client = new DefaultHttpClient();
				request.setHeaders(new Header[0]);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", uid));
				params.add(new BasicNameValuePair("mid", mid));
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						if(result != null && !result.equals("")){
							Message message = new Message();
							// As in enterChatModule, only "1" is success, but no obj is attached
							// on any path.
							if(result.equals("1")){// 退出成功
								message.what = compId;
							}else{
								message.what = faid;
							}
							hanlder.sendMessage(message);
						}
				    }else{
						hanlder.sendEmptyMessage(faid);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = faid;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
	    }).start();
	}
	/***
	 * 获取在线用户列表
	 * @param lastIndex 开始的id
	 * @param endCount　结束的id
	 * @param mid
	 * @param compId
	 * @param fiaId
	 */
	public void getOnlineUserList(final int lastIndex, final int endCount
			,final String mid, final int compId, final int fiaId){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpPost request = new HttpPost(requestUrlStr+"OnlineUserList");// 定义请求实例
				HttpClient client = new DefaultHttpClient();
				request.setHeaders(new Header[0]);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mid", mid));
				// Paging window: lastDataIndex and endCount are sent as decimal strings, for
				// example 20 and 40 become "20" and "40".
				params.add(new BasicNameValuePair("lastDataIndex",String.valueOf(lastIndex)));
				params.add(new BasicNameValuePair("endCount",String.valueOf(endCount)));
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				    	if(result != null && !result.equals("")){
				    		Log.i("用户列表", result);
				    		JSONObject uInfo = new JSONObject(result);
				    		JSONArray users = (JSONArray)uInfo.get("userInfos");
				    		List<OnLineUser> userList = new ArrayList<OnLineUser>();
				    		for(int i = 0 ; i != users.length();i++){
				    			JSONObject user = users.getJSONObject(i);
				    			OnLineUser  userinfo = new OnLineUser();
				    			// Each user entry carries the server's count, so the total is
				    			// repeated on every OnLineUser and the caller can read it from any
				    			// element.
				    			userinfo.setTotalCount(user.getInt("count"));
				    			userinfo.setId(user.getString("userId"));
				    			userinfo.setArea(user.getString("area"));
				    			userinfo.setSex(user.getString("sex"));
				    			userinfo.setDeviceType(user.getString("devicetype"));
				    			// The module id is copied from the request argument, not read from
				    			// the response.
				    			userinfo.setMid(mid);
				    			userinfo.setName(user.getString("uname"));
				    			userList.add(userinfo);
				    		}
				    		Message message = new Message();
				    		message.obj = userList;
				    		message.what = compId;
				    		hanlder.sendMessage(message);
				    	}
				    }else{
						hanlder.sendEmptyMessage(fiaId);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = fiaId;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
				}
			
		}).start();
	}
	
	/***
	 * 踢出用户
	 * @param userId
	 * @param mid
	 * @param compId
	 * @param fiaId
	 */
	public void kickOutUser(final String userId, final String mid, final int compId, final int fiaId){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpPost request = new HttpPost(requestUrlStr+"KickedOut");// 定义请求实例
				HttpClient client = new DefaultHttpClient();
				request.setHeaders(new Header[0]);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("mid",mid));
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200){
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				    	if(result != null && !result.equals("")){
				    		Message message = new Message();
				    		// The kicked user's id is attached so the Handler knows which user the
				    		// result concerns; the non-200 path sends fiaId without it.
				    		message.obj = userId;
				    		// Only a body of exactly "1" means the kick-out succeeded.
				    		if(result.equals("1")){
				    			message.what = compId;
				    		}else{
				    			message.what = fiaId;
				    		}
				    		hanlder.sendMessage(message);
				    	}
				    }else{
						hanlder.sendEmptyMessage(fiaId);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = fiaId;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
				}
			
		}).start();
	}
	 
	/***
	 * 发送密聊信息
	 * @param message
	 * @param userId
	 * @param mid
	 */
	public void sendWhisperMessage(final String message, final String userId, final String mid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpPost request = new HttpPost(requestUrlStr+"sendWishperMessage");// 定义请求实例
				HttpClient client = new DefaultHttpClient();
				request.setHeaders(new Header[0]);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("messageContent", message));
				// The sender name is a fixed string rather than a parameter, so every whisper goes
				// out under the same name.
				params.add(new BasicNameValuePair("userName", "星河管理员"));
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("mid",mid));
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = client.execute(request);
					// The status is read and discarded; this call never notifies the Handler, so
					// the caller cannot learn whether delivery succeeded.
					response.getStatusLine().getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			
		}).start();
	}
	/***
	 * 告知Client的在线状态
	 * @param markID
	 * @param mid
	 */
	public void noticeServiceOnlineState(String markID, String mid, final int compId){
		// Runs synchronously on the calling thread like receiveContent, so it must not be called
		// on the main thread.
		HttpPost request = new HttpPost(requestUrlStr+"NoticeOnlineState");// 定义请求实例
		request.setHeaders(new Header[0]);
		// 封装post数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("markId",markID));
		params.add(new BasicNameValuePair("mid",mid));
		HttpClient client = new DefaultHttpClient();
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.i("服务器Response在线状态",result);
				// Only a body of exactly "0" sends compId; every other answer, non-200 status or
				// exception ends silently without a message.
				if(result.equals("0")){
					Message message = new Message();
					message.what = compId;
					hanlder.sendMessage(message);
				}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
