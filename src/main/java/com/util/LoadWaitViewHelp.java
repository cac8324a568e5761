/*
 * Switches a panel between its data view and a load area, and inside the load area between a
 * loading view and a failure view. Tapping the load area returns it to loading and calls the retry
 * listener with the panel.
 */
package com.util;

import android.view.View;
import android.view.View.OnClickListener;

import com.selvotro.R;

/**
 * view切换辅助类包括主容器view | 加载等待view | 加载失败view
 * 
 */
public class LoadWaitViewHelp {
	private View loadView;
	private View dataView;
	private View loadFailureView;
	private View loadingView;
	OnClickListener restLoadClick = null;

	public LoadWaitViewHelp(final View panelView, OnClickListener click) {
		this.restLoadClick = click;
		loadView = panelView.findViewById(R.id.loadView);
		// The listener reads loadFailureView, loadingView and restLoadClick only when tapped,
		// after the constructor has assigned them. A null click listener throws on the first tap.
		loadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFailureView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				restLoadClick.onClick(panelView);
			}
		});
		loadFailureView = panelView.findViewById(R.id.loadFailureLayout);
		loadingView = panelView.findViewById(R.id.loadingLayout);
		dataView = panelView.findViewById(R.id.dataView);
		dataView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示主容器view
	 */
	public void showDataView() {
		// Only loadView and dataView change here, so the loading or failure state inside loadView
		// persists until one of the last two methods sets it.
		loadView.setVisibility(View.GONE);
		dataView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示加载图标view
	 */
	public void showLoadWaitView() {
		loadView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
	}

	/**
	 * loadFailureView显示/隐藏
	 */
	public void showLoadWaitByloadFailureView() {
		loadFailureView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * loadingView显示/隐藏
	 */
	public void showLoadWaitByLodingView() {
		loadFailureView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}
}
