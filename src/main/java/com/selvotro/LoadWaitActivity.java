/*
 * Base screen that switches between loading, failure and data views according to messages on
 * baseHanlder. A subclass calls setContentView with a layout that contains loadView,
 * loadFailureLayout, loadingLayout and dataView. The completeId message shows the data, the
 * failureID message shows the failure view with a toast, and a RestLoadInterface set through
 * setRestLoadMethod receives both retry clicks and every message. When the isUpdate extra is true
 * and the static Tools.isShowUpdateWindow is still false, one version request is made and the flag
 * is set.
 */
package com.selvotro;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.util.RequestServiceClass;
import com.util.Tools;
import com.util.UpdateHandler;

/**
 * Title: 通用的加载框(原型)
 */

public class LoadWaitActivity extends BaseActivity {

	// 数据界面总布局
	private View contentView;
	// 点击重载
	protected View loadView;
	// 加载失败视图布局(如失败)
	protected View loadFailureView;
	// 正在加载视图布局
	protected View loadingView;
	// 加载成功视图布局
	protected View dataView;

	// 基础分发信息行间通信对象
	protected UpdateHandler baseHanlder;

	int keyAction = 0;
	boolean backExitApplication = true;// 是否点击退出则退出应用程序

	// true表示第一次加载
	protected boolean isFristLoad = true;

	protected boolean isHomeActivity = false;
	
	// 模板方法各组件设置,子类继承

	protected int completeId = 1;// 提示完成信息
	/**
	 * These codes are protected fields, so a subclass can change which message codes switch the
	 * views; the defaults are 1 and 2.
	 */
	protected int failureID = 2;// 提示失败信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseHanlder = new UpdateHandler(LoadWaitActivity.this) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == completeId) {
					loadView.setVisibility(View.GONE);
					dataView.setVisibility(View.VISIBLE);
				} else if (msg.what == failureID) {
					loadView.setVisibility(View.VISIBLE);
					loadFailureView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					Toast.makeText(LoadWaitActivity.this, "请求服务器失败,请稍后重试!", 2000).show();
				}

				// Every message, not just the two codes above, is passed on after the view switch.
				if (_restLoad != null) {
					_restLoad.handleMessage(msg);
				}

				super.handleMessage(msg);
			}
		};

		// The static flag is shared by all screens, so after one request no other screen asks for
		// version info while the flag stays true.
		if (!Tools.isShowUpdateWindow) {
			boolean isUpdate = getIntent().getBooleanExtra("isUpdate", false);
			if (isUpdate) {
				RequestServiceClass asynexecute = new RequestServiceClass(
						baseHanlder, LoadWaitActivity.this);
				asynexecute
						.getVersionInfo(13977);
				Tools.isShowUpdateWindow = true;
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout-id overload inflates the layout and hands it to the View overload, so the
		// view lookups below run for both.
		contentView = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(contentView);
	}

	/**
	 * 设置内容视图并绑定加载中、加载失败和数据视图
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		contentView = view;
		// Looked up after super.setContentView; a layout without loadView makes setOnClickListener
		// throw.
		loadView = findViewById(R.id.loadView);
		loadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry tap swaps the failure view for the loading view before the subclass
				// reloads.
				loadFailureView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				if (_restLoad != null) {
					_restLoad.restLoadDataMethod();
				}
			}
		});
		loadFailureView = findViewById(R.id.loadFailureLayout);
		loadingView = findViewById(R.id.loadingLayout);
		dataView = findViewById(R.id.dataView);
	}


	/**
	 * Implemented by subclasses: restLoadDataMethod runs on a retry tap, and handleMessage
	 * receives every baseHanlder message.
	 */
	public interface RestLoadInterface {
		public void restLoadDataMethod();

		public void handleMessage(Message msg);
	}
	
	private RestLoadInterface _restLoad;

	/**
	 * 设置重新加载方法
	 */
	protected void setRestLoadMethod(RestLoadInterface rest) {
		_restLoad = rest;
	}

	
}
