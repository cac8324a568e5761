/*
 * Serves a caller-owned list of ready-made views to a ViewPager. The page count is the list size.
 * instantiateItem attaches the view at a position and returns that same view as the page key.
 * destroyItem detaches it again, so views are reused and never rebuilt.
 */
package com.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 切换适配器
 *
 */
public class ViewPageAdapter extends PagerAdapter {
	/**
	 * Holds the two prebuilt pages; they are added and removed as needed, never recreated.
	 */
	boolean isFrist = true;
	/**
	 * The caller owns this list and getCount reads its size each time, so after changing the list,
	 * call notifyDataSetChanged on the adapter.
	 */
	List<View> views;

	public ViewPageAdapter(List<View> _views) {
		views = _views;
	}

	/**
	 * Detaches only; the view stays in the list so instantiateItem can attach it again later.
	 */
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	public void finishUpdate(View container) {
	}

	public int getCount() {

		return views.size();
	}

	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		// The view itself is the page key, which is why isViewFromObject compares identity.
		return views.get(position);
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		// No pager state is saved or restored.
		return null;
	}

	public void startUpdate(View container) {
	}
}
