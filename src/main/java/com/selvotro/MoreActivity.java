/*
 * Runs the settings screen: the auto-login toggle, weibo account binding, sharing, update check,
 * about, feedback and skin choice. Clicks reach one of two listeners that branch on each view's
 * string tag. Toggle states are re-read from the CONFIG preferences in every onResume and written
 * back on each change. Picking a skin sets SkinUpdateUtil.SkinIndex, notifies every registered
 * SkinChangeListener and stores the index, which LogingActivity reads on the next start.
 */
package com.selvotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.entity.SkinChangeListener;
import com.gfan.sdk.statitistics.GFAgent;
import com.util.ScaleViewAnim;
import com.util.ShareInfoUtil;
import com.util.SkinUpdateUtil;
import com.util.UpdateApp;
import com.util.UpdateHandler;
import com.util.WeiBoUtil;

import java.util.Iterator;

public class MoreActivity extends EmptyActivity {
	protected ScaleViewAnim viewAnim;

	/**
	 * Flipped on every switchSkin tap; the new value tells the animation whether to open or close
	 * the panel.
	 */
	private boolean isShowSkinPanel = false;
	private SharedPreferences preferencess;
	private ImageView autoLoginCheck;
	private ImageView qqWbCheck;
	private ImageView sinaWbCheck;
	/**
	 * Mirrors the "AUTO_LOING_STATE" preference that LogingActivity checks before attempting
	 * auto-login.
	 */
	private boolean autoLogin;// 默认关闭
	/**
	 * True while a token string is stored; the same holds for bindSinaWb.
	 */
	private boolean bindQqWb;
	private boolean bindSinaWb;
	private UpdateHandler handler;
	View.OnClickListener skinClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every view given this listener must carry a tag. Tags "0" to "3" are the skin
			// indexes passed on.
			if (v.getTag().equals("skin")) {
				viewAnim.startViewAnim(isShowSkinPanel = !isShowSkinPanel);
			} else if (v.getTag().equals("0")) {
				saveSkinConfigAndNoticeListener(0);
			} else if (v.getTag().equals("1")) {
				saveSkinConfigAndNoticeListener(1);
			} else if (v.getTag().equals("2")) {
				saveSkinConfigAndNoticeListener(2);
			} else if (v.getTag().equals("3")) {
				saveSkinConfigAndNoticeListener(3);
			}
		}
	};

	@Override
	protected void onSkinChanged(int skinIndex) {
		loadSkinStyle();
	}

	private void loadSkinStyle() {
		// Sets the title background's drawable level to the skin index, so a drawable that varies
		// by level shows the current skin.
		findViewById(R.id.activityTitlePanel).getBackground().setLevel(
				SkinUpdateUtil.SkinIndex);
		SkinUpdateUtil.foreachTextViewChanageColor(
				(ViewGroup) getWindow().getDecorView(), SkinUpdateUtil
						.loadSkinColor(this, 1));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting_layout);
		preferencess = getSharedPreferences("CONFIG", MODE_PRIVATE);

		handler = new UpdateHandler(this);
		findViewById(R.id.autoLoginLayoutView).setOnClickListener(click);
		findViewById(R.id.qqWeiBoLayoutView).setOnClickListener(click);
		findViewById(R.id.sinaWeiBoLayoutView).setOnClickListener(click);
		findViewById(R.id.shareMyAppLayoutView).setOnClickListener(click);
		findViewById(R.id.checkUpdate).setOnClickListener(click);
		findViewById(R.id.aboutLayoutView).setOnClickListener(click);
		findViewById(R.id.mesageupload).setOnClickListener(click);
		// 初始化皮肤控件
		findViewById(R.id.switchSkin).setOnClickListener(skinClick);
		skinPanel = findViewById(R.id.skinPanel);
		// viewAnim is built only after the panel is attached, using its layout height; until then
		// it is null.
		skinPanel.post(new Runnable() {

			@Override
			public void run() {
				viewAnim = new ScaleViewAnim(skinPanel, skinPanel
						.getLayoutParams().height);
			}
		});
		ViewGroup skinChildPanel = (ViewGroup) findViewById(R.id.skinChildPanel);
		// Only FrameLayout children become skin choices; their tags select the index.
		for (int i = 0; i < skinChildPanel.getChildCount(); i++) {
			View view = skinChildPanel.getChildAt(i);
			if (view instanceof FrameLayout) {
				view.setOnClickListener(skinClick);
			}
		}

		autoLoginCheck = (ImageView) findViewById(R.id.autoLoginImageView);
		qqWbCheck = (ImageView) findViewById(R.id.qqCheckImageView);
		sinaWbCheck = (ImageView) findViewById(R.id.sinaCheckImageView);

		loadSkinStyle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume, so a token saved or cleared elsewhere, such as by WeiBoActivity,
		// shows on return.
		autoLogin = preferencess.getBoolean("AUTO_LOING_STATE", false);

		String qqToken = preferencess.getString("qqToken", null);
		bindQqWb = qqToken != null;

		String sinaToken = preferencess.getString("SinaToken", null);
		bindSinaWb = sinaToken != null;

		setCheckShowState(autoLoginCheck, autoLogin);
		setCheckShowState(qqWbCheck, bindQqWb);
		setCheckShowState(sinaWbCheck, bindSinaWb);
	}

	private void setCheckShowState(ImageView imageView, boolean mark) {
		if (mark)
			imageView.setImageResource(R.drawable.toggle_on);
		else
			imageView.setImageResource(R.drawable.toggle_off);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tags "11" to "77" identify the settings rows wired up in onCreate.
			if (v.getTag().equals("11")) {
				autoLoginProcess();
			} else if (v.getTag().equals("22")) {// qq微博绑定
				bindQqWbProcess();
			} else if (v.getTag().equals("33")) {// 新浪微博绑定
				bindSinaWbProcess();
			} else if (v.getTag().equals("44")) {// 分享软件
				ShareInfoUtil share=new ShareInfoUtil(MoreActivity.this);
				share.showShareWindow("app", null, null, null, null);
			} else if (v.getTag().equals("55")) {// 检查更新
				UpdateApp.requestCheckVersion(handler);
			} else if (v.getTag().equals("66")) {// 关于我们
				startActivity(new Intent(MoreActivity.this,AboutActivity.class));
			} else if(v.getTag().equals("77")){//消息用户反馈
				GFAgent.onStartFeedbackActivity(MoreActivity.this);
			}

		}
	};

	protected void autoLoginProcess() {
		if (autoLogin) {
			autoLoginCheck.setImageResource(R.drawable.toggle_off);
			autoLogin = false;
		} else {
			autoLoginCheck.setImageResource(R.drawable.toggle_on);
			autoLogin = true;
		}

		// commit writes synchronously, so the new flag is on disk before the next launch reads it.
		synchronized (preferencess) {
			SharedPreferences.Editor editor = preferencess.edit();
			editor.putBoolean("AUTO_LOING_STATE",
					autoLogin);
			editor.commit();
		}
	}

	protected void bindSinaWbProcess() {
		if (bindSinaWb) {
			sinaWbCheck.setImageResource(R.drawable.toggle_off);
			bindSinaWb = false;
			// Unbinding clears both the token and its expiry by storing nulls.
			WeiBoUtil.saveTokenDataToSharedPreferences(MoreActivity.this,
					"SinaToken", null, "SinaTokenOutTime", null);
		} else {
			sinaWbCheck.setImageResource(R.drawable.toggle_on);
			// The toggle shows on before authorization finishes. If no token is saved, onResume
			// turns it back off on return.
			bindSinaWb = true;
			// 跳转到微博校验界面
			Intent sinaintent = new Intent(MoreActivity.this, WeiBoActivity.class);
			sinaintent.putExtra("authWeibo", "authWeibo");
			sinaintent.putExtra("weiboName", "sinaweibo");
			sinaintent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			sinaintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			startActivity(sinaintent);
		}
	}

	/**
	 * 切换皮肤
	 * 
	 * @param skin
	 */
	private void saveSkinConfigAndNoticeListener(int skin) {
		// Re-selecting the current skin does nothing.
		if (SkinUpdateUtil.SkinIndex == skin) {
			return;
		}
		Iterator<SkinChangeListener> it = SkinUpdateUtil.skinActivitys
				.iterator();
		for (; it.hasNext();) {
			SkinChangeListener scl = it.next();
			// The index and the preference are updated only inside the loop. With no registered
			// listeners, both stay unchanged, and the preference is rewritten once per non-null
			// listener.
			SkinUpdateUtil.SkinIndex = skin;
			if (scl != null) {
				scl.skinChange(skin);
				synchronized (preferencess) {
					SharedPreferences.Editor editor = preferencess.edit();
					editor.putInt("skin", skin);
					editor.commit();
				}
			}
		}
	}

	private View skinPanel;

	/**
	 * Works like bindSinaWbProcess with the "qqToken" keys and "qqweibo" as the weibo name.
	 */
	protected void bindQqWbProcess() {
		if (bindQqWb) {
			qqWbCheck.setImageResource(R.drawable.toggle_off);
			bindQqWb = false;
			WeiBoUtil.saveTokenDataToSharedPreferences(MoreActivity.this,
					"qqToken", null, "qqTokenOutTime", null);
		} else {
			qqWbCheck.setImageResource(R.drawable.toggle_on);
			bindQqWb = true;
			// 跳转到微博校验界面
			Intent qqintent = new Intent(MoreActivity.this, WeiBoActivity.class);
			qqintent.putExtra("authWeibo", "authWeibo");
			qqintent.putExtra("weiboName", "qqweibo");
			qqintent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			qqintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			startActivity(qqintent);
		}
	}
}
