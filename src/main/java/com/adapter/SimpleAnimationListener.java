/*
 * Lets subclasses react only to an animation's end: onAnimationEnd calls animationEnd, while start
 * and repeat are ignored.
 */
package com.adapter;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animationEnd();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	public abstract void animationEnd();
}
