/*
 * Serves a fixed array of ready-made views to a ViewPager. A view is added to the container when
 * its page is needed and removed when the page is dropped.
 */
package com.dalritor.dealer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages over the given views, in the order given.
 */
public class SimplePageAdapter extends PagerAdapter {

	View[] mViews;

	public SimplePageAdapter(View... views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page key is the view itself, so the key that instantiateItem returns is matched by
		// identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view is in the container only while its page is live. destroyItem must remove it
		// first, because adding a view that still has a parent throws.
		container.addView(mViews[position]);
		return mViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
