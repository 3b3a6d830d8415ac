/*
 * Reads an array of image addresses from the starting intent and shows one image per page. Each
 * page is a TouchImageView made on demand and loaded from the network. Each time a page becomes
 * primary, the adapter hands that view to the pager through mCurrentView.
 */
package com.dalritor.dealer.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalritor.dealer.R;
import com.dalritor.dealer.view.gallery.GalleryViewPager;
import com.dalritor.dealer.view.gallery.TouchImageView;

import net.duohuo.dhroid.util.ViewUtil;

/**
 * Full-screen images of a car: the extra "imgurls" (String[]) pages in a GalleryViewPager of
 * zoomable images, starting at the extra "currentItem".
 */
public class ImageGallery extends Activity {

	GalleryViewPager mViewPager;
	String[] imgUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagegallery);
		imgUrls = getIntent().getStringArrayExtra("imgurls");
		// A missing extra gives an empty pager instead of a NullPointerException in getCount.
		if (imgUrls == null) {
			imgUrls = new String[0];
		}
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		mViewPager.setAdapter(new ImagePagerAdapter());
		// Set after the adapter, because ViewPager pages only within the adapter's count.
		mViewPager.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity is the whole test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is made for every page and none is recycled; destroyItem removes it once
			// the pager lets the page go.
			TouchImageView imageView = new TouchImageView(ImageGallery.this);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ViewUtil.bindNetImage(imageView, imgUrls[position], "bigcarpic");
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** GalleryViewPager asks the shown image whether it may page. */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The cast holds because instantiateItem returns only TouchImageView objects.
			mViewPager.mCurrentView = (TouchImageView) object;
		}
	}
}
