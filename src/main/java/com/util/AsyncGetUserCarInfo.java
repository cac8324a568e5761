/*
 * Loads the user's identity card into a panel inside a given layout. getUesrCarInfoShowView marks
 * loading and starts a GetUserCardInfo request. The resolver parses the part of the reply after
 * "↑" into MyCardInfo and posts it to downHeadHandler as code 257, or posts an error text as 102.
 * On 257, loadMyJobCard fills and animates the panel, wires the share and close buttons, saves a
 * snapshot of the card, and starts the head-image download. That download is run() on a separate
 * thread, which posts DOWNSUCCESS so the cached image is drawn rounded.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.MyCardInfo;
import com.selvotro.R;
import com.selvotro.WeiBoActivity;

import java.io.File;

import org.kxml2.kdom.Element;

/**
 * Downloads run by wrapping this object in a new Thread(this), so only run() executes on the
 * background thread.
 */
public class AsyncGetUserCarInfo extends Thread implements Runnable{
	public static final int DOWNSUCCESS = 100;
	private MyCardInfo cardInfo;
	private Handler handler;
	private ImageView headImage;
	Thread mthread=null;
	/**
	 * Stays true from setShowSate(true) until setShowSate(false); while it is set, further show
	 * requests start no new request.
	 */
	private boolean cardLoading = false;
	Context mcontext;
	String imageUrl = null;
	private View contentView;
	
	public AsyncGetUserCarInfo(Context _context){
		mcontext=_context;
	}

	/**
	 * 显示头像图片
	 */
	public void showHeadImage(ImageView headImage) {
		// Draws whatever image is cached at the fixed path, rounded with an 8-pixel corner radius,
		// and falls back to the default icon when reading yields null.
		File tempFile =  new File("/sdcard/NaJieCache/handImage/head.jpg");
		Bitmap headImg=Tools.readSdcardImage(tempFile);
		if (headImg != null) {
			Bitmap bit=Tools.drawRoundedBitmap(headImg, 8.0f);
			headImage.setImageBitmap(bit);
		} else {
			headImage.setImageResource(R.drawable.account_default_icon);
		}
	}

	/**
	 * 下载头像文件。本地已有头像时直接通知显示
	 */
	private void downloadImageAction() {
		File tempFile =  new File("/sdcard/NaJieCache/handImage/head.jpg");
		// An existing cached file ends the work at once with DOWNSUCCESS, so a head image saved
		// earlier is reused even if the card carries a different URL.
		if (tempFile.exists()) {
			Message message = new Message();
			message.what = DOWNSUCCESS;
			handler.sendMessage(message);
		} else if (cardInfo.getHeadImageUrl() != null
				&& !cardInfo.getHeadImageUrl().equals("")) {
			mthread=null;
			// The new thread runs run(), which downloads from the imageUrl field that
			// handleMessage set from the card.
			mthread = new Thread(this);
			mthread.start();
		}
	}
	
	/**
	 * 下载头像图片,本地已有头像时直接通知显示
	 * @param imageUrlString
	 * @param _handler
	 */
	public void downloadHeadImage(String imageUrlString,Handler _handler) {
		// Stores both values for run(), which reads imageUrl and reports to this handler.
		imageUrl=imageUrlString;
		handler=_handler;
		File tempFile =  new File("/sdcard/NaJieCache/handImage/head.jpg");
		if (tempFile.exists()) {
			Message message = new Message();
			message.what = DOWNSUCCESS;
			handler.sendMessage(message);
		} else if (imageUrl != null
				&& !imageUrl.equals("")) {
			mthread=null;
			mthread = new Thread(this);
			mthread.start();
		}
	}
	
	// 加载身份卡信息
	private void loadMyJobCard() {

		final View carePanel = contentView.findViewById(R.id.cardPanelLayout);
		final View cardView = contentView.findViewById(R.id.card_layout);
		// The download starts before the labels are filled, and its DOWNSUCCESS message is handled
		// afterwards on the handler's thread.
		downloadImageAction();
		carePanel.setVisibility(View.VISIBLE);
		carePanel.startAnimation(AnimationUtils.loadAnimation(mcontext,
				R.anim.top_to_down_in));
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view tag selects the share target; tags other than "qq" and "sina" do
				// nothing.
				if (v.getTag().equals("qq")) {
					Intent qqintent = new Intent(mcontext,
							WeiBoActivity.class);
					qqintent.putExtra("sendImage", "true");
					qqintent.putExtra("weiboName", "qqweibo");
					qqintent.putExtra(Intent.EXTRA_TEXT, ShareInfoUtil
							.shareContent("card"));
					qqintent.putExtra(Intent.EXTRA_SUBJECT, "我的简历名片");
					mcontext.startActivity(qqintent);
				} else if (v.getTag().equals("sina")) {
					Intent sinaintent = new Intent(mcontext,
							WeiBoActivity.class);
					sinaintent.putExtra("sendImage", "true");
					sinaintent.putExtra("weiboName", "sinaweibo");
					sinaintent.putExtra(Intent.EXTRA_TEXT, ShareInfoUtil
							.shareContent("card"));
					sinaintent.putExtra(Intent.EXTRA_SUBJECT, "我的简历名片");
					mcontext.startActivity(sinaintent);
				}
			}
		};
		contentView.findViewById(R.id.closeButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation anim = AnimationUtils.loadAnimation(
								mcontext, R.anim.top_to_up_out);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								carePanel.setVisibility(View.GONE);
							}
						});
						carePanel.startAnimation(anim);
					}
				});
		if (cardInfo != null) {
			TextView userLable = (TextView) contentView
					.findViewById(R.id.userNameLabel);
			userLable.setText(cardInfo.getUserName());
			TextView schoolNameLabel = (TextView) contentView
					.findViewById(R.id.schoolNameLabel);
			schoolNameLabel.setText(cardInfo.getSchoolName());
			TextView specialNameLabel = (TextView) contentView
					.findViewById(R.id.specialNameLabel);
			specialNameLabel.setText(cardInfo.getSpecialName());
			TextView work_and_indstry = (TextView) contentView
					.findViewById(R.id.work_and_indstry);
			// Shows work level and city joined by a padded bar, for example "3   |   Wuhan".
			work_and_indstry.setText(cardInfo.getWorkLevelNumbar() + "   |   "
					+ cardInfo.getCity());
			contentView.findViewById(R.id.imageButtonQQ).setOnClickListener(
					click);
			contentView.findViewById(R.id.imageButtonSain).setOnClickListener(
					click);
			//保存图片到sd卡
			if(carePanel.getVisibility()==View.VISIBLE){
				// Posting defers the snapshot until the panel has been laid out, so the drawing
				// cache has content. It is saved as card.jpg beside the cached head.jpg.
				carePanel.post(new Runnable() {
					public void run() {
						Log.i("保存名片", "保存 成功");
						cardView.setDrawingCacheEnabled(true);
						Tools.saveImageToScard("/sdcard/NaJieCache/handImage/", "card.jpg", cardView.getDrawingCache());
						cardView.setDrawingCacheEnabled(false);
					}
				});
			}
		}
		// Ends the loading state even when cardInfo is null, bringing back the fetch button.
		setShowSate(false);
	}
	
	/**
	 * 
	 * 设置名片加载状态。设置是否显示进度条,并控制获取按钮的显示
	 * @param state
	 */
	public void setShowSate(boolean state) {
		cardLoading = state;
		// true hides the fetch button and shows the progress bar; false does the reverse.
		contentView.findViewById(R.id.getCardImageview).setVisibility((state)? View.GONE
				: View.VISIBLE);
		contentView.findViewById(R.id.loadResumeCardProgress).setVisibility((!state)? View.GONE
				: View.VISIBLE);
	}
	
	/**
	 * 身份数据请求
	 */
	public void getUesrCarInfo(final Handler handler){
		AsynRequestServiceThread<MyCardInfo> jobrequest=new AsynRequestServiceThread<MyCardInfo>(false, new  AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<MyCardInfo>(){
			public MyCardInfo resolveMethod(Object obj) {
				MyCardInfo card=null;
				Message msg=new Message();
				// Example: "ok↑<card/>" splits into ["ok", "<card/>"], and the second piece is
				// parsed. "ok↑" splits into one piece because trailing empty strings are dropped,
				// which gives the education-background message.
				int index=obj.toString().indexOf("↑");
				if(index>=0){
					String[] dataStr=obj.toString().split("↑");
					if(dataStr.length>=2){
					try {
						card=new EditResumeXmlResolve().ResolveUserCard(dataStr[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A card that cannot be read asks for a retry, as a reply without "↑" does.
					msg.obj=(card!=null)?card:"请重试";
					// 257 carries the MyCardInfo object, and 102 carries the text to toast.
					msg.what=(card!=null)?257:102;
					handler.sendMessage(msg);
					}else{
						msg.obj="您的默认简历  \"教育背景\" 未填写,显示失败!";
						msg.what=102;
						handler.sendMessage(msg);
					}
				}else{
					msg.obj="请重试";
					msg.what=102;
					handler.sendMessage(msg);
				}
				// UpdateView is empty, so the handler message is the only way the card reaches the
				// UI.
				return card;
			}

			@Override
			public void UpdateView(MyCardInfo obj) {
				
			}

			@Override
			public void DataErrorOrRequestError(String errorInformation,
					boolean isRequestTimeOut) {
				// Every request failure shows the same timeout text; errorInformation and the
				// timeout flag are not used.
				Message msg=new Message();
				msg.obj="请求服务器超时,请重试!";
				msg.what=102;
				handler.sendMessage(msg);
			}
			
		}, null);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace("http://PersonResume.jobsite.example/");
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {
			@Override
			public void setShopHeader(Element[] ele, String uriNamespace) {
				// The header is built from the user name and password cached in Tools.
				Tools.addUserDefalutShopHeander(ele,uriNamespace,Tools.userdNameCache,Tools.passwordCache);
			}
		});
		jobrequest.setMethodName("GetUserCardInfo");
		jobrequest.start();
	}
	
	/**
	 * 获取个人身份卡信息
	 * @param contentView 父布局的名称
	 */
	public void getUesrCarInfoShowView(View contentView) {
		// A new handler is made on each call, bound to the caller's Looper; the code touches
		// views, so the call belongs on the UI thread.
		handler=new downHeadHandler();
		this.contentView=contentView;
		headImage = (ImageView) contentView.findViewById(R.id.cardHeadImage);
		// While a request is loading, a repeat call only swaps contentView and the handler.
		if (!cardLoading) {
			setShowSate(true);
			getUesrCarInfo(handler);
		}
	}

	/**
	 * 下载头像
	 */
	public void run() {
		// DOWNSUCCESS is sent even when the download fails, and showHeadImage then falls back to
		// the default icon.
		Bitmap headImg = Tools.downloadImage(imageUrl);
		if (headImg != null) {
			Tools.saveImageToScard("/sdcard/NaJieCache/handImage/",
					"head.jpg", headImg);
		}
		Message message = new Message();
		message.what = DOWNSUCCESS;
		handler.sendMessage(message);
	}

	class downHeadHandler extends Handler {
		public downHeadHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 257) {
				cardInfo = (MyCardInfo) msg.obj;
				// imageUrl is taken from the card before loadMyJobCard, whose download step reads
				// it.
				imageUrl=cardInfo.getHeadImageUrl();
				loadMyJobCard();
			}
			else if (msg.what == DOWNSUCCESS) {
				showHeadImage(headImage);
			}else if(msg.what == 102){
				Toast.makeText(mcontext, msg.obj.toString(), 4000).show();
				// Clearing the loading state lets the user ask again after an error.
				setShowSate(false);
			}
		}

	}

}
