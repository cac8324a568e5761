/*
 * A MapView that remembers where a touch went down and calls MapViewMoveListener on each move
 * event that is at least 10 px from that point on either axis. On release it hides the soft
 * keyboard if it is active. Every event is still passed to MapView.
 */
package com.selvotro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.amap.mapapi.map.MapView;

public class NJMapView extends MapView {
	float x = 0f;
	float y = 0f;
	private InputMethodManager inputMethodManager;
	MapViewMoveListener mvm;
	public NJMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			this.x = me.getX();
			this.y = me.getY();
		} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
			int moveX = (int) Math.abs(x - me.getX());
			int moveY = (int) Math.abs(y - me.getY());
			// Down at (100,100) and a move to (105,112) gives moveX 5 and moveY 12, so the
			// listener fires. It fires again on every later move event, not just once per gesture.
			if ((moveX >= 10 || moveY >= 10)) {
				if (mvm != null) {
					mvm.onMoveed();
				}
			}
		} else if(me.getAction() == MotionEvent.ACTION_UP){
			if(inputMethodManager.isActive())inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(me);
	}

	public static interface MapViewMoveListener {
		public void onMoveed();
	}

	public void setMoveListener(MapViewMoveListener mm) {
		mvm = mm;
	}
}
