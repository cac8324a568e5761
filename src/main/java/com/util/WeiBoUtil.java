/*
 * Runs an OAuth2 authorization-code login for Sina or QQ weibo inside a WebView, trades the code
 * for an access token, and stores the token in the "CONFIG" preferences. It also posts text or
 * image statuses using that token. getInstance must run first: it sets the shared static context,
 * the Sina/QQ flag and the Handler that worker threads use to deliver results to the listeners.
 * weiBoAuthorize loads the provider's authorize page, and the WebViewClient catches the redirect.
 * It pulls out the code (and QQ's openid) and calls requestToken, whose thread saves the token and
 * messages the Handler. sendSinaWeiBo and sendQQWeiBo read the stored token through getToken and
 * report back the same way.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sina / QQ weibo authorization and posting.
 * Tokens are stored in the SharedPreferences file "CONFIG".
 */
public class WeiBoUtil {
	/**
	 * The single shared instance. All other state is static, so each getInstance call reconfigures
	 * it for every holder.
	 */
	private static WeiBoUtil weibo=null;
	private static SendWeiboListener msednListener;
	static AuthorizeListener authListener;
	private static Context mcontext;
	private static Handler hanlder;
	/**
	 * Every URL, key and response parser below switches on this flag, so getInstance must set it
	 * before authorizing or sending.
	 */
	private static boolean markAuthisSinaOrQQ;//标记是授权哪个帐号,true 为新浪 false为qq
	public static final String sinaToken="SinaToken";
	private static final String sina_app_key="YOUR_SINA_APP_KEY";//新浪微博开放平台应用的app_key
	private static final String sina_app_secret="YOUR_SINA_APP_SECRET";//app_key对应的密钥
	/**
	 * The WebView never loads this page. onPageStarted matches it as a prefix and reads the code
	 * the provider appends.
	 */
	private static final String redirect_url="http://nj.weibo.com";//授权后该页面会自动加上code返回
	private static final String cancel_url="http://nj.weibo.cancel";//直接点击取消授权后，该页面会自动加上error_code返回
	public static final String sinaTokenOutTime="SinaTokenOutTime";//在依然有效期内的token的过期时间
     
	private static final String qq_app_key="YOUR_QQ_APP_KEY";//appkey
	private static final String qq_app_secret="YOUR_QQ_APP_SECRET";
	public static final String qqToken="qqToken";
	public static final String qqTokenOutTime="qqTokenOutTime";
	/**
	 * Preference key for the QQ openid taken from the redirect URL. sendQQWeiBo reads it back
	 * through getToken.
	 */
	private static final String qq_openId="openId";
	
	private WeiBoUtil(){
		
	}
	/**
	 * can not send null context
	 * @param _context
	 * @param isSinaOrQQ true 指新浪微博 false qq微博
	 * @return
	 */
	public static WeiBoUtil getInstance(Context _context,boolean isSinaOrQQ){
		if(weibo==null){
			weibo=new WeiBoUtil();
		}
		mcontext=_context;
		markAuthisSinaOrQQ=isSinaOrQQ;
		// A new Handler is created on each call, bound to the calling thread's Looper, so listener
		// callbacks run on that thread. 0x120/0x121 mark a send's success/failure and 0x998/0x997
		// a token exchange's, matching the codes the worker threads post.
		hanlder=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msednListener!=null){
					if(msg.what==0x120){
						msednListener.sendComplete();
					}else if(msg.what==0x121){
						msednListener.sendError();
					}
				}
				
				// Both listeners are checked for every message. Because the codes differ, only the
				// callback matching the message type fires.
				if(authListener!=null){
					if(msg.what==0x998){
						authListener.onComplete(msg.obj.toString());
					}else if(msg.what==0x997){
						authListener.requestError();
					}
				}
				
				
			}
		};
		return weibo;
	}
	/**
	 * Login callbacks: startAuth and requsetFinished follow page loading, onComplete receives the
	 * access token string, onCancel a denied login, and requestError a failed exchange.
	 */
	public interface AuthorizeListener{
		public void startAuth();
		public void requsetFinished();
		public void onComplete(String value);
		public void onCancel();
		public void requestError();
	}
	
	/**
	 * Resets isGetTokened so this login can exchange a code again, builds the authorize URL with
	 * client_id and redirect_uri, and hands it to the WebView.
	 */
	public void weiBoAuthorize(WebView webView,AuthorizeListener authlistener ) {
		authListener=authlistener;
		isGetTokened=false;
		String urlString="";
		String app_key="";
		if(markAuthisSinaOrQQ){//为新浪
			urlString="https://api.weibo.com/oauth2/authorize?response_type=code&display=mobile"+"&forcelogin=true";
			app_key=sina_app_key;
		}else{
			urlString="https://open.t.qq.com/cgi-bin/oauth2/authorize?response_type=code";
			app_key=qq_app_key;
		}
		StringBuffer requsetUrl = new StringBuffer(urlString);
		requsetUrl.append("&client_id=" + app_key);
		requsetUrl.append("&redirect_uri=" + redirect_url);
		// Replaces the context given to getInstance; later token saves and getToken use this one.
		mcontext = webView.getContext();
		settingWebView(webView, requsetUrl.toString());
		
	}
	private boolean isGetTokened=false;
	/**
	 * onPageStarted fires before a URL loads, so the redirect carrying the code is caught without
	 * the browser ever fetching it.
	 */
	WebViewClient client=new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(authListener!=null){
				authListener.startAuth();
			}
			// isGetTokened makes sure the code is exchanged only once per weiBoAuthorize call,
			// even if the redirect start is reported again.
			if ((url.startsWith(redirect_url+"/?code="))&&!isGetTokened) {
				String code ="";
				if(markAuthisSinaOrQQ){
					code=url.substring(url.indexOf("?code=")+6,url.length());
				}else{
					// QQ appends the openid and openkey after the code, e.g.
					// ?code=C&openid=O&openkey=K. The openid is the text between "openid=" (7
					// chars) and "&openkey", and the code stops at "&openid". If a marker is
					// missing, indexOf returns -1 and substring throws.
					int openIdValueBegin=url.indexOf("openid=");
					int openIdValueEnd=url.indexOf("&openkey");
					String openId=url.substring(openIdValueBegin+7, openIdValueEnd);
					saveTokenDataToSharedPreferences(mcontext, qq_openId,openId);
					code=url.substring(url.indexOf("?code=")+6, url.indexOf("&openid"));
				}
				
				requestToken(code);
				isGetTokened=true;
				// Stops the WebView from requesting the redirect host once the code is taken.
				view.stopLoading();
			}else if( (url.contains("access_denied") || url.contains("checkType")) &&authListener!=null){
				authListener.onCancel();
				view.stopLoading();
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			if(authListener!=null){
				authListener.requsetFinished();
			}
		}
		
	};
	/**
	 * Exchanges the code by POSTing client id, secret, grant type, code and the same redirect_uri
	 * used in the authorize URL, as the OAuth2 code grant requires.
	 */
	private void requestToken(final String resCode) {
		if(authListener!=null){
			authListener.startAuth();
		}

		// The token exchange runs off the main thread; a non-200 reply, like a failure, reaches the
		// listener as requestError.
		new Thread(new Runnable() {
			public void run() {
				String app_key="";
				String app_secret="";
				String requestUrlStr="";
				if(markAuthisSinaOrQQ){
					requestUrlStr="https://api.weibo.com/oauth2/access_token";
					app_key=sina_app_key;
					app_secret=sina_app_secret;
				}else{
					requestUrlStr="https://open.t.qq.com/cgi-bin/oauth2/access_token";
					app_key=qq_app_key;
					app_secret=qq_app_secret;
				}
				HttpPost httpPost = new HttpPost(requestUrlStr);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("client_id", app_key));
				params.add(new BasicNameValuePair("client_secret", app_secret));
				params.add(new BasicNameValuePair("grant_type",
						"authorization_code"));
				params.add(new BasicNameValuePair("code", resCode));
				params.add(new BasicNameValuePair("redirect_uri", redirect_url));
				 
				HttpClient httpClient = new HttpsClient()
						.getNewHttpsClient();
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = httpClient.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 200) {
						String responseBody = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						String token="";
						if(markAuthisSinaOrQQ){
							JSONObject jsonObject = new JSONObject(responseBody);
							// getString throws JSONException if a field is missing. The catch
							// below then reports it as requestError.
							token = jsonObject.getString("access_token");
							final String outTime=jsonObject
									.getString("expires_in");
							saveTokenDataToSharedPreferences(mcontext,
									sinaToken, token,sinaTokenOutTime,outTime);
						}else{
							// QQ returns a form-encoded body, not JSON
							token=responseBody.substring(responseBody.indexOf("access_token=")+13,responseBody.indexOf("&expires_in"));
							// Slices the form-encoded reply by its markers. For
							// access_token=T&expires_in=3600&refresh_token=R, the text after
							// "access_token=" (13 chars) gives T and the text after "expires_in="
							// (11 chars) gives 3600.
							final String outTime=responseBody.substring(responseBody.indexOf("expires_in=")+11,responseBody.indexOf("&refresh_token"));
							String nick=responseBody.substring(responseBody.indexOf("&nick=")+6);
						
							saveTokenDataToSharedPreferences(mcontext,
									WeiBoUtil.qqToken, token,WeiBoUtil.qqTokenOutTime,outTime);

						}
						
						// The token goes to the Handler so onComplete runs on the Handler's
						// thread, not this worker.
						Message message = new Message();
						message.what = 0x998;
						message.obj=token;
						hanlder.sendMessage(message);
					}else{
						hanlder.sendEmptyMessage(0x997);
					}
				} catch (Exception e) {
					// Any failure, such as network, parsing or a missing marker, ends as
					// requestError.
					Message message = new Message();
					message.what = 0x997;
					hanlder.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}

	
	/**
	 * Takes alternating key, value arguments: (ctx, "a","1","b","2") stores a=1 and b=2 in one
	 * commit. A null or odd-length array is ignored without a write. Locking the preferences
	 * object keeps concurrent UI and worker calls from interleaving their edits.
	 */
	public static void saveTokenDataToSharedPreferences(Context _context,String ...key_values) {
		if(key_values==null||key_values.length%2!=0){
			return;
		}
		SharedPreferences preferencess = _context.getSharedPreferences("CONFIG",0);
		synchronized (preferencess) {
			SharedPreferences.Editor editor = preferencess.edit();
			for (int i = 0; i < key_values.length; i+=2) {
				String key=key_values[i];
				String value=key_values[i+1];
				editor.putString(key, value);				
			}
			editor.commit();
		}

	}
	/**
	 * in sharePerfences find token value by key 
	 * @param :tokeKey
	 * @return
	 */
	public static String getToken(String tokeKey) {
		// Relies on the static context, so getInstance must have run. Returns null for a key that
		// was never saved.
		SharedPreferences preferencess = mcontext.getSharedPreferences("CONFIG",0);
		String token = preferencess.getString(tokeKey,null);
		return token;
	}
	/**
	 * Writes both pairs in one commit. A null value acts as removing its key, per
	 * SharedPreferences.Editor.putString.
	 */
	public void clearToken(String key1, String tokenValue1,String key2, String tokenValue2) {
		saveTokenDataToSharedPreferences(mcontext, key1,tokenValue1, key2,tokenValue2);
	}

	/**
	 * Enables JavaScript for the provider's login page and attaches client, whose onPageStarted
	 * catches the redirect.
	 */
	private  void settingWebView(WebView webView, String url) {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setSavePassword(false);
		webView.requestFocus();
		webView.loadUrl(url);
		webView.setWebViewClient(client);
	}

	/**
	 * Posting callbacks: startSend runs on the caller's thread before the worker starts, and the
	 * other two are delivered through the Handler.
	 */
	public static interface SendWeiboListener{
		public void startSend();
		public void sendComplete();
		public void sendError();
	}
	/**
	 * Uses update.json with a form body for text. If a file is given, it uses upload.json with a
	 * multipart body holding the JPEG. sendListener must be non-null because startSend is called
	 * on it at once.
	 */
	public void sendSinaWeiBo(final String content, final File file,SendWeiboListener sendListener){
		msednListener=sendListener;
		msednListener.startSend();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sToken=getToken(sinaToken);
				String requestUrl="https://api.weibo.com/2/statuses/update.json";
				if(file!=null){
					requestUrl="https://upload.api.weibo.com/2/statuses/upload.json";
				}
				HttpPost httpPost=new HttpPost(requestUrl);
				Message mesg=new Message();
				try {
					HttpEntity entity;
					if(file!=null&&file.exists()){
						MultipartEntity mpEntity=new MultipartEntity();
						ContentBody cbToken=new StringBody(sToken);
						mpEntity.addPart("access_token",cbToken);
						ContentBody cbContent=new StringBody(content,Charset.forName("utf-8"));
						mpEntity.addPart("status",cbContent);
						ContentBody cbFile=new FileBody(file,"image/jpeg");
						mpEntity.addPart("pic",cbFile);
						entity=mpEntity;
					}else{
						List<NameValuePair> pair=new ArrayList<NameValuePair>();
						pair.add(new BasicNameValuePair("access_token", sToken));
						pair.add(new BasicNameValuePair("status", content));
						entity=new UrlEncodedFormEntity(pair ,"utf-8");
					}
					
					HttpClient httpClient=new HttpsClient().getNewHttpsClient();
					httpPost.setEntity(entity);
					HttpResponse response=httpClient.execute(httpPost);
					if(response.getStatusLine().getStatusCode()==200){
						String responseBody=EntityUtils.toString(response.getEntity(),"UTF-8");
						JSONObject jsonObject=new JSONObject(responseBody);
						JSONObject jsonToUser;
						// A 200 reply can still be an error. If error_code is present, the post
						// failed. Its absence makes getString throw JSONException, which is the
						// success path.
						try {
							jsonObject.getString("error_code");
							mesg.what=0x121;
							hanlder.sendMessage(mesg);
							return;
						} catch (JSONException e) {
							// 发送成功
						}
						// A success reply without a user object throws here and is reported as
						// sendError by the outer catch.
						jsonToUser=(JSONObject)jsonObject.get("user");
						String username=jsonToUser.getString("screen_name");
						mesg.what=0x120;
						hanlder.sendMessage(mesg);
					}else{
						mesg.what=0x121;
						hanlder.sendMessage(mesg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mesg.what=0x121;
					hanlder.sendMessage(mesg);
				}
			}
		}).start();
	}
	/**
	 * Always sends a multipart body with appkey, token, the openid saved at login, oauth_version
	 * 2.a and json format. It uses add_pic when a file is given.
	 */
	public void sendQQWeiBo(final String content, final File file ,SendWeiboListener sendListener){
		msednListener=sendListener;
		msednListener.startSend();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sToken=getToken(qqToken);
				String openId=getToken(qq_openId);
				String requestUrl="https://open.t.qq.com/api/t/add";
				if(file!=null){
					requestUrl="https://open.t.qq.com/api/t/add_pic";
				}
				HttpPost httpPost=new HttpPost(requestUrl);
				MultipartEntity mpEntity=new MultipartEntity();
				Message mesg=new Message();
				try {
					mpEntity.addPart("oauth_consumer_key", new StringBody(qq_app_key));//appkey
					 mpEntity.addPart("access_token",new StringBody(sToken));
					 mpEntity.addPart("oauth_version", new StringBody("2.a"));
					 mpEntity.addPart("openid", new StringBody(openId));
					 mpEntity.addPart("format", new StringBody("json"));
					 mpEntity.addPart("content", new StringBody(content,Charset.forName("utf-8")));
					 
					 if(file!=null&&file.exists()){
						 ContentBody cbFile=new FileBody(file,"image/jpeg");					 
						 mpEntity.addPart("pic",cbFile);
					 }
					
					
					HttpClient httpClient=new HttpsClient().getNewHttpsClient();
					httpPost.setEntity(mpEntity);
					HttpResponse response=httpClient.execute(httpPost);
					if(response.getStatusLine().getStatusCode()==200){
						String responseBody=EntityUtils.toString(response.getEntity(),"UTF-8");
						JSONObject jsonObject=new JSONObject(responseBody);
						// errcode must be present, or getString throws and the catch reports
						// sendError.
						if(jsonObject.getString("errcode").equals("1")){//only errcode=1 is treated as error
							mesg.what=0x121;
							hanlder.sendMessage(mesg);
						}else{
							// A missing data key makes get throw, which the outer catch turns into
							// sendError.
							JSONObject jsondata=(JSONObject)jsonObject.get("data");
							if(jsondata!=null){
								mesg.what=0x120;
								hanlder.sendMessage(mesg);
							}
						}
					}else{
						mesg.what=0x121;
						hanlder.sendMessage(mesg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					mesg.what=0x121;
					hanlder.sendMessage(mesg);
				}
			}
		}).start();
	}
	
	
}
