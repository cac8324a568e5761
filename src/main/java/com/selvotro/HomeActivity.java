/*
 * Builds the app's four-tab home screen, each tab hosting its own activity through an intent that
 * carries the "update" flag this activity received. The activity is registered with
 * SkinUpdateUtil.skinActivitys so that skinChange can set every tab indicator's background level
 * to the new skin index. At startup it offers the wireless settings screen when HttpUtil.checkNet
 * reports no network, and sends a launcher-shortcut broadcast once, remembered in the CONFIG
 * preferences. The first onStart starts a version check through UpdateApp with an UpdateHandler,
 * which also shows a toast for message 2.
 */
package com.selvotro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.SkinChangeListener;
import com.selvotro.customview.AnimationTabHost;
import com.util.HttpUtil;
import com.util.SkinUpdateUtil;
import com.util.UpdateApp;
import com.util.UpdateHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 首页
 * 
 */
public class HomeActivity extends TabActivity implements SkinChangeListener {

	AnimationTabHost tabhost;
	int lastTimeTabIndex = 0;
	/**
	 * Keeps the version check to the first onStart, since onStart runs again each time the
	 * activity returns to the foreground.
	 */
	private boolean fristRun = true;
	/**
	 * Every tab indicator view created by addTab, kept so that skinChange can reach them.
	 */
	private List<View> widgets = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Registered so skinChange gets the new skin index; onDestroy removes it.
		SkinUpdateUtil.skinActivitys.add(this);

		tabhost = (AnimationTabHost) findViewById(android.R.id.tabhost);

		// 获得传来的是否更新标记
		isUpdate = getIntent().getBooleanExtra("update", false);

		// 在主线程创建 handler 对象，用于接收其他线程的消息
		handler = new UpdateHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				// The UpdateHandler base handling runs first; only message 2 adds a toast here.
				super.handleMessage(msg);

				if (msg.what == 2) {
					Toast.makeText(HomeActivity.this, "登录成功", 2000).show();
				}
			}
		};

		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Every tab image is reset to its normal drawable, taken from the tag set in
				// addTab, before the current tab is highlighted.
				for (int i = 0; i < HomeActivity.this.getTabWidget()
						.getChildCount(); i++) {
					ImageView tabImage = (ImageView) HomeActivity.this
							.getTabWidget().getChildTabViewAt(i)
							.findViewById(R.id.tabImage); // Tab按钮中的图片
					tabImage.setBackgroundResource((Integer) tabImage.getTag());
				}
				View widget = HomeActivity.this.getTabWidget()
						.getChildTabViewAt(tabhost.getCurrentTab());
				// These ids are the mark values passed to addTab below.
				if (tabId.equals("home")) {
					widget.findViewById(R.id.tabImage).setBackgroundResource(
							R.drawable.home_hover);
				} else if (tabId.equals("search")) {
					widget.findViewById(R.id.tabImage).setBackgroundResource(
							R.drawable.search_hover);
				} else if (tabId.equals("333job")) {
					widget.findViewById(R.id.tabImage).setBackgroundResource(
							R.drawable.user_hover);
				} else if (tabId.equals("more")) {
					widget.findViewById(R.id.tabImage).setBackgroundResource(
							R.drawable.setup_hover);
				}
				lastTimeTabIndex = tabhost.getCurrentTab();
			}

		});

		// addTab reads isUpdate, so these calls must stay after isUpdate is read from the intent.
		addTab(this, RecruitmentAndWorkNewsActivity.class, "首页", "home",
				R.drawable.home);

		addTab(this, SearchJobActivity.class, "职位搜索", "search",
				R.drawable.search);

		addTab(this, MyJobActivity.class, "个人中心", "333job", R.drawable.user);

		addTab(this, MoreActivity.class, "设置", "more", R.drawable.setup);

		// 提示网络连接状态
		if (!HttpUtil.checkNet(this)) {

			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("网络提示")
					.setMessage("没有可以连接的网络,是否现在进行设置？")
					.setNeutralButton("设置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			dialog.show();
		}
		addShortCut();// 添加快捷方式
	}

	// 添加快捷方式
	public void addShortCut() {

		SharedPreferences preferencess = getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);

		// The flag makes the broadcast go out only while the CONFIG preferences lack it, normally
		// once.
		if (preferencess.getBoolean("shortcut", false) == false) {

			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			// 快捷方式的名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			shortcut.putExtra("duplicate", false); // 不允许重复创建

			// The shortcut launches LogingActivity, not this activity.
			ComponentName comp = new ComponentName(getApplicationContext(),
					LogingActivity.class);

			// 快捷方式的动作
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					new Intent().setComponent(comp));

			// 快捷方式的图标
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,
					R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			sendBroadcast(shortcut);

			SharedPreferences.Editor ed = preferencess.edit();
			ed.putBoolean("shortcut", true);
			// The flag is written only after the broadcast has been sent; commit writes it
			// synchronously.
			ed.commit();
		}
	}

	public void addTab(Context context, Class classs, String displayName,
			String mark, int resId) {
		View view = LayoutInflater.from(HomeActivity.this).inflate(
				R.layout.custom_widget, null);

		// New tab indicators start at the current skin level, so they match tabs already updated
		// by skinChange.
		view.getBackground().setLevel(SkinUpdateUtil.SkinIndex);

		((TextView) view.findViewById(R.id.displayName))
				.setText(displayName);
		ImageView iamgeview = (ImageView) view.findViewById(R.id.tabImage);
		iamgeview.setBackgroundResource(resId);
		// The tag holds the normal drawable that onTabChanged restores when the tab loses focus.
		iamgeview.setTag(resId);
		Intent intent = new Intent();
		// Each tab activity reads this as the isUpdate extra; LoadWaitActivity uses it to decide
		// whether to request version info.
		intent.putExtra("isUpdate", isUpdate);

		intent.setClass(context, classs);

		TabHost.TabSpec spec = tabhost.newTabSpec(mark);
		spec.setIndicator(view);
		spec.setContent(intent);
		tabhost.addTab(spec);

		widgets.add(view);
	}

	private UpdateHandler handler; // 定义一个线程之间通讯对象

	boolean isUpdate;

	@Override
	protected void onStart() {
		if (fristRun) {
			// 检查更新
			UpdateApp.autoCheckVersion(handler);
			fristRun = false;
		}

		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the static registry so that skin changes no longer reach it
		// after it is destroyed.
		SkinUpdateUtil.skinActivitys.remove(this);
	}

	@Override
	public void skinChange(int skinIndex) {
		// Sets the background level of each tab indicator; a null entry is skipped.
		for (final View tabView : widgets) {
			if (tabView != null) {
				tabView.getBackground().setLevel(skinIndex);
			}
		}
	}

}
