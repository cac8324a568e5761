/*
 * Lets the user edit and post a share message to Sina or QQ Weibo, chosen by the weiboName extra,
 * optionally with a card image. Clicking send builds the final text from the edited content plus
 * app-site and official-account strings and passes it with the image file to WeiBoUtil, whose
 * listener shows progress and closes the screen when the send ends.
 */
package com.selvotro;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WeiBoUtil;

import java.io.File;

public class SendWeiBoActivity extends BaseActivity{

	private String weiboName;
	private String contentText;
	private String markType;
	private String sendImg;
	
	private WeiBoUtil weibo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_weibo_layout);
		weiboName =getIntent().getExtras().getString("weiboName");
		contentText =getIntent().getExtras().getString("contentText");
		markType =getIntent().getExtras().getString("markType");
		// sendImage only marks whether to attach a picture; the picture itself is always read from
		// the fixed card path.
		sendImg =getIntent().getExtras().getString("sendImage");
		
		final EditText weiboContent=(EditText)findViewById(R.id.weiboMessageEdit);
		weiboContent.setText(contentText);
		
		showCardImage();
		
		// Any weiboName other than "sinaweibo" selects the QQ client, icon and title.
		weibo=WeiBoUtil.getInstance(this, (weiboName.equals("sinaweibo"))?true:false);
		int imageid;
		if(weiboName.equals("sinaweibo")){
			imageid=R.drawable.sina_weibo;
		}else{
			imageid=R.drawable.qq_weibo;
		}
		ImageView imageView=(ImageView)findViewById(R.id.weibo_imageView);
		imageView.setBackgroundResource(imageid);
		((TextView)findViewById(R.id.weibo_textView)).setText((weiboName.equals("sinaweibo")?"发送新浪微博":"发送腾讯微博"));
		
		View sendButton=findViewById(R.id.send_weibo);
		sendButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String context=weiboContent.getText().toString();
				String weiboMark;
				File imgFile=null;
				if(weiboName.equals("sinaweibo")){
					weiboMark=getResources().getString(R.string.officialWeiboForSina);
				}else{
					weiboMark=getResources().getString(R.string.officialWeiboForQQ);
				}
				// With markType "job" the text becomes job mark + content + site + "  @" +
				// account; otherwise the job mark is left off.
				if(markType!=null&&markType.equals("job")){
					context=getResources().getString(R.string.jobWeiboMark)+context+getResources().getString(R.string.appSite)+"  @"+weiboMark;
				}else{
					context=context+getResources().getString(R.string.appSite)+"  @"+weiboMark;
				}
				
				if(sendImg!=null){
					imgFile=new File("/sdcard/NaJieCache/handImage/card.jpg");
				}
				// Only "sinaweibo" and "qqweibo" send; any other name builds the text but posts
				// nothing.
				if(weiboName.equals("sinaweibo")){
					weibo.sendSinaWeiBo(context,imgFile, sendListener);
				}else if(weiboName.equals("qqweibo")){
					weibo.sendQQWeiBo(context,imgFile,sendListener);
				}
			}
		});
		
		findViewById(R.id.back_activity_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weibo=null;
				finish();
			}
		});
		
		setTitleStyle();
	}
	
	public void showCardImage(){
		ImageView cardImageview=(ImageView)findViewById(R.id.cardImageView);
		if(sendImg!=null){
			cardImageview.setVisibility(View.VISIBLE);
			File file=new File("/sdcard/NaJieCache/handImage/card.jpg");
			Bitmap cardImage=Tools.readSdcardImage(file);
			cardImageview.setImageBitmap(cardImage);
		}else{
			cardImageview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * startSend opens the progress dialog that sendError and sendComplete cancel, so it must be
	 * called before either; both outcomes show a toast and close the screen.
	 */
	private WeiBoUtil.SendWeiboListener sendListener=new WeiBoUtil.SendWeiboListener() {
		private Dialog dialog;
		@Override
		public void startSend() {
			dialog=Tools.progressDialogShow(SendWeiBoActivity.this, "正在发送...");
		}
		
		@Override
		public void sendError() {
			dialog.cancel();
			Toast.makeText(SendWeiBoActivity.this, "发送失败,请重新绑定登录授权!", Toast.LENGTH_LONG).show();
			finish();
		}
		@Override
		public void sendComplete() {
			dialog.cancel();
			Toast.makeText(SendWeiBoActivity.this, "分享成功", Toast.LENGTH_LONG).show();
			finish();
		}
	};
}
