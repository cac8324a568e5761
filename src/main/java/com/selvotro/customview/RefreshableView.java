/*
 * Moves the header through its top margin: -headerHeight hides it and 0 shows it fully.
 * onInterceptTouchEvent takes over a gesture only once the finger moves down past the touch slop
 * while the list is at its top. onTouchEvent then moves the header, and on release either starts a
 * refresh or hides the header again. isRefreshing blocks both touch paths until finishRefresh
 * clears it.
 */
package com.selvotro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvotro.R;

/**
 * Pull-to-refresh container: a vertical LinearLayout whose XML children are the list. A header
 * (refresh_top_item) sits above them, hidden by a negative top margin. Dragging down while the
 * list is at its top pulls the header in; releasing once it is fully shown calls onRefresh and
 * keeps it shown until finishRefresh.
 */
public class RefreshableView extends LinearLayout {
	private final View header;
	private final TextView hintText;
	private final View indicator;
	private final View progress;
	private final int headerHeight;
	private final int touchSlop;
	private RefreshListener refreshListener;
	private boolean isRefreshing;
	private float downY;

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated with this view as parent but not attached, so its layout params are this
		// LinearLayout's and the casts in setHeaderTop and getHeaderTop hold.
		header = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, this, false);
		hintText = (TextView) header.findViewById(R.id.refresh_hint);
		indicator = header.findViewById(R.id.indicator);
		progress = header.findViewById(R.id.progress);
		// A zero spec is UNSPECIFIED, so this gives the header's natural height before any layout
		// pass; headerHeight is fixed from then on.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// Added before the XML children, so the header stays first.
		addView(header, 0);
		setHeaderTop(-headerHeight);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Hides the header again after a refresh.
	 */
	public void finishRefresh() {
		isRefreshing = false;
		progress.setVisibility(View.GONE);
		indicator.setVisibility(View.VISIBLE);
		hintText.setText("下拉刷新");
		// Puts the text, the icons and the margin back to the hidden state the constructor set up.
		setHeaderTop(-headerHeight);
	}

	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}

	private int getHeaderTop() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	/**
	 * True when the list (the first child after the header) cannot scroll further up.
	 */
	private boolean isListAtTop() {
		View list = getChildCount() > 1 ? getChildAt(1) : null;
		// canScrollVertically(-1) is false once the list cannot move further up; with no list, the
		// view counts as at its top.
		return list == null || !list.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, no gesture is taken over, so the list scrolls normally.
		if (isRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen y, so downY and later moves are compared in the same coordinates in both
			// methods.
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop counts. Upward drags, and drags while the list
			// can still scroll, stay with the list.
			if (ev.getRawY() - downY > touchSlop && isListAtTop()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			// Claiming ACTION_DOWN keeps the rest of the gesture when a touch lands where no child
			// takes it.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's distance, so the header follows with some resistance.
			int top = Math.max(-headerHeight, (int) ((ev.getRawY() - downY) / 2) - headerHeight);
			// With headerHeight 60, an 80 px pull gives 40 - 60 = -20, so the header is still
			// partly hidden. A 140 px pull gives 10, past fully shown. An upward drag is clamped
			// at -60.
			setHeaderTop(top);
			// The hint switches once the header is fully out, so the user knows a release will
			// refresh.
			hintText.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			// A refresh needs both a real drag and a fully shown header; a top of -20 snaps back
			// hidden without calling the listener.
			if (ev.getRawY() - downY > touchSlop && getHeaderTop() >= 0) {
				// Set before onRefresh, so touches are ignored during the refresh even if the
				// listener calls finishRefresh at once.
				isRefreshing = true;
				setHeaderTop(0);
				indicator.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				hintText.setText("正在刷新...");
				if (refreshListener != null) {
					// Called synchronously on the touch thread. finishRefresh has to be called
					// afterwards, or the header stays out and touches stay ignored.
					refreshListener.onRefresh(this);
				}
			} else {
				setHeaderTop(-headerHeight);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture always hides the header without refreshing.
			setHeaderTop(-headerHeight);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
