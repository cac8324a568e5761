/*
 * A footer view for a list, holding three children: a waiting view, an error view and a complete
 * view. Each show method makes one of them visible and hides the other two. showLoadErrorView
 * stores a retry callback. Tapping the error view then switches to waiting and calls that
 * callback, so the list can load again.
 */
package com.selvotro.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvotro.R;

public class ListFooterView {
	public View footerView;
	public View loadWaitView;
	public  View loadErrorView;
	public  View loadComplete;
	Context mcontext;
	RestLoadListViewInterface restInterface;
	public interface RestLoadListViewInterface{
		void restLoadData();
	}
	public ListFooterView(Context _context) {
		mcontext = _context;
		footerView = LayoutInflater.from(_context).inflate(
				R.layout.listview_footerview_layout, null);
		loadWaitView = footerView.findViewById(R.id.wait_layout);
		loadErrorView = footerView.findViewById(R.id.load_error);
		loadComplete=footerView.findViewById(R.id.load_complete);

		loadErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a non-null callback has been given. The callback is kept
				// afterwards, so later error taps reuse it.
				if(restInterface!=null){
					showLoadWaitView();
					restInterface.restLoadData();
				}
			}
		});
	}

	public void showLoadWaitView() {
		loadWaitView.setVisibility(View.VISIBLE);
		loadComplete.setVisibility(View.GONE);
		loadErrorView.setVisibility(View.GONE);
	}

	public void showLoadErrorView(RestLoadListViewInterface _restInterface) {
		loadWaitView.setVisibility(View.GONE);
		loadComplete.setVisibility(View.GONE);
		loadErrorView.setVisibility(View.VISIBLE);
		restInterface=_restInterface;
	}

	/**
	 * Hides or shows the whole footer without changing which child is visible.
	 */
	public void hideFooterView(boolean isHide) {
		footerView.setVisibility(isHide ? View.GONE : View.VISIBLE);
	}
	
	public void showLoadCompleteView(String completeText) {
		loadWaitView.setVisibility(View.GONE);
		loadComplete.setVisibility(View.VISIBLE);
		loadErrorView.setVisibility(View.GONE);
		((TextView)footerView.findViewById(R.id.loadCompleteTextView)).setText(completeText);

	}
}
