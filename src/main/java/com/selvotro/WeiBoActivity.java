/*
 * Entry screen for posting to Sina or QQ weibo. It reads the share content from the launching
 * intent. If a token is already stored for the chosen service, it forwards straight to
 * SendWeiBoActivity; otherwise it runs the authorization flow inside a WebView. WeiBoUtil's
 * AuthorizeListener callbacks drive a progress dialog and the first-load overlay. On success they
 * either forward the token to the send screen or, when an authWeibo extra was given, simply close.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.util.Tools;
import com.util.WeiBoUtil;

public class WeiBoActivity extends BaseActivity {
	WeiBoUtil weibo;
	private WebView authorizeWebView;
	private String authWeibo;
	/**
	 * markType, sendImg and contentText are not used here; they are forwarded unchanged to the
	 * send screen.
	 */
	String markType;
	String weiboName;
	private String sendImg;
	String contentText;
	public static final String SinaWeiBo = "sinaweibo";
	public static final String QQWeiBo = "qqweibo";
	protected  Dialog dialog;
	private View fristLoadView;//第一次加载视图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_authorize_layout);
		// Expects the launching intent to carry extras, including weiboName, which is dereferenced
		// below without a null check.
		authWeibo = this.getIntent().getExtras().getString("authWeibo");
		weiboName = this.getIntent().getExtras().getString("weiboName");
		contentText = this.getIntent().getExtras().getString(Intent.EXTRA_TEXT);
		markType = this.getIntent().getExtras().getString("markType");
		sendImg = this.getIntent().getExtras().getString("sendImage");
		authorizeWebView = (WebView) findViewById(R.id.weibo_webView);
		fristLoadView = findViewById(R.id.firstLoadlayout);
		TextView weiboTextLabel = (TextView) findViewById(R.id.anthWeiboName);
		// Any name other than QQWeiBo is labelled as Sina authorization.
		weiboTextLabel.setText(weiboName.equals(QQWeiBo) ? "腾讯微博授权":"新浪微博授权");
		// The boolean passed to getInstance is true for Sina and false for QQ. A stored token
		// skips authorization, and the early return skips the listener setup because the activity
		// is already finishing.
		if (weiboName.equals(SinaWeiBo)) {
			weibo = WeiBoUtil.getInstance(this, true);
			if (WeiBoUtil.getToken("SinaToken")!=null) {
				// 检查是否已经登录过新浪微博,没有则跳转新浪微博授权页面
				jumpSendWeiboView(WeiBoUtil.getToken("SinaToken"));		
				return;
			}
		}else if (weiboName.equals(QQWeiBo)) {
			weibo = WeiBoUtil.getInstance(this, false);
			if (WeiBoUtil.getToken("qqToken")!=null) {// 检查是否已经登录过腾讯微博,没有则跳转腾讯微博授权页面
						jumpSendWeiboView(WeiBoUtil.getToken("qqToken"));		
						return;
			}
		}
		authorizeWeiBoProcess();
		findViewById(R.id.back_activity_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorizeWebView = null;
				finish();				
			}
		});
		//设置标题样式
		setTitleStyle(); 
	}
	/*
	 *授权成功的调用这个方法(跳转到发布微博页面)
	 */
	private void jumpSendWeiboView(String token) {
		Intent intent = new Intent(this,SendWeiBoActivity.class);
		intent.putExtra("token", token);
		intent.putExtra("weiboName", weiboName);
		intent.putExtra("markType", markType);
		intent.putExtra("sendImage", sendImg);
		intent.putExtra("contentText", contentText);
		this.startActivity(intent);
		// Clears the references before finish() so that the finishing activity keeps neither the
		// helper nor the dialog.
		weibo = null;dialog=null;
		finish();
	}
	/*
	 *授权微博
	 */
	private void authorizeWeiBoProcess() {
		weibo.weiBoAuthorize(authorizeWebView,new WeiBoUtil.AuthorizeListener() {	
			@Override
			public void startAuth() {
				// The first page load shows the full-screen overlay; only later loads, after
				// requsetFinished has hidden it, use a progress dialog.
				if (fristLoadView.getVisibility()==View.GONE) {
					dialog = Tools.progressDialogShow(WeiBoActivity.this,"加载中,请稍候.");
				}
			}
			@Override
			public void requsetFinished() {
				if (fristLoadView.getVisibility()==View.VISIBLE) {
					fristLoadView.setVisibility(View.GONE);
				}
				if (dialog!=null) {
					dialog.cancel();
				}
				
			}
			/*
			 *授权成功的调用这个方法(跳转到发布微博页面)
			 */
			@Override
			public void onComplete(String token) {
				Toast.makeText(WeiBoActivity.this, "授权成功", Toast.LENGTH_LONG).show();
				// A null authWeibo means the user came to post, so the flow continues to the send
				// screen; otherwise the caller only wanted authorization.
				if (authWeibo==null) {
					jumpSendWeiboView(token);
				}else{//如果是另外地方过来则直接关掉该界面
					finish();					
				}
			}
			@Override
			public void onCancel() {
				WeiBoActivity.this.finish();
				Toast.makeText(WeiBoActivity.this, "已取消授权", Toast.LENGTH_LONG).show();
			}
			@Override
			public void requestError() {
				if (dialog!=null) {
					dialog.cancel();
				}
				Toast.makeText(WeiBoActivity.this, "请求授权失败,请重试!", 2000).show();
				finish();
			}	
		});
	}
}
