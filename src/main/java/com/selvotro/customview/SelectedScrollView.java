/*
 * Animates its own scroll offset with a Scroller. smoothScrollTo sets up the motion and
 * invalidates the view. Each draw then calls computeScroll, which applies the next offset and asks
 * for another frame until the Scroller finishes.
 */
package com.selvotro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Holds the indicator bar under the home tab titles and slides it. smoothScrollTo scrolls the
 * content, so a negative x moves the indicator to the right: -width puts it under the second
 * title, -2*width under the third.
 */
public class SelectedScrollView extends LinearLayout {
	private final Scroller scroller;

	public SelectedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * Slides the content from where it is now to (x, y).
	 */
	public void smoothScrollTo(int x, int y) {
		// Stops any slide still running, so the new one starts from the current offset instead of
		// jumping.
		scroller.forceFinished(true);
		// Distances are relative to the current offset. At scrollX 0 with width 120,
		// smoothScrollTo(-120, 0) gives dx -120, and calling it again at the end gives dx 0. With
		// no duration given, Scroller uses its default of 250 ms.
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(),
				y - getScrollY());
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
