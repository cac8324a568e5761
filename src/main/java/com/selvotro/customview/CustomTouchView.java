/*
 * Turns a LinearLayout into one tap target. Intercepting every event keeps children from handling
 * touches, and addClickListener is plain setOnClickListener.
 */
package com.selvotro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A tappable group built from XML; its first child is the TextView with its label. It takes every
 * touch for itself, so a tap anywhere on it reaches the click listener with this view (and its
 * tag) as the argument.
 */
public class CustomTouchView extends LinearLayout {

	public CustomTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addClickListener(OnClickListener listener) {
		setOnClickListener(listener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true for every event, including ACTION_DOWN, sends the whole gesture to this
		// view's onTouchEvent, so child click handlers never fire.
		return true;
	}
}
