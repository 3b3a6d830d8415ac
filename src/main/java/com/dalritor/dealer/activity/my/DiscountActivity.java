/*
 * Hosts three discount fragments in a pager, with three tab headers and a filter icon above it.
 * Tapping a header calls setCurrentItem, and the onPageSelected call that follows greys all tab
 * labels, highlights the chosen one and shows only its indicator. It also shows the filter icon
 * only on page 0. The filter icon opens FilterActivity for a result, and the returned extras are
 * packed into a list and handed to the page-0 fragment. The pager adapter stores each fragment it
 * hands out in a public field, which is how the activity reaches that fragment.
 */
package com.dalritor.dealer.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.fragment.DiscountingFragment;
import com.dalritor.dealer.fragment.TimeDiscountFragment;
import com.dalritor.dealer.fragment.TradedFragment;
import com.dalritor.dealer.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountActivity extends DealerBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private NoScrollViewPager viewPager;
	private DisCountAdapter disCountAdapter;

	private View time_discount_view;

	private View discounting_view;

	private View Traded_view;

	private TextView discounTradedTextView;

	private TextView discountingTextView;

	private TextView time_discount_TextView;

	public TimeDiscountFragment timeDiscountFragment;
	public DiscountingFragment discountingFragment;
	public TradedFragment tradedFragment;

	private RelativeLayout tab_left;
	private RelativeLayout tab_right;
	private RelativeLayout tab_Traded;

	private ImageView append;

	/**
	 * Request code for FilterActivity; onActivityResult acts only when this code comes back with
	 * RESULT_OK.
	 */
	private final int FILTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discout_layout);

	}

	@Override
	public void initView() {
		append = (ImageView) findViewById(R.id.append);
		viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
		// With three pages, a limit of 3 keeps every page alive, so the fragments stored in the
		// public fields are not torn down when the user switches tabs.
		viewPager.setOffscreenPageLimit(3);
		time_discount_view = findViewById(R.id.time_discount_ind);
		discounting_view = findViewById(R.id.discounting_ind);
		Traded_view = findViewById(R.id.Traded_ind);

		time_discount_TextView = (TextView) findViewById(R.id.xianshi);
		discountingTextView = (TextView) findViewById(R.id.temai);
		discounTradedTextView = (TextView) findViewById(R.id.Traded);

		tab_left = (RelativeLayout) findViewById(R.id.tab_left);
		tab_right = (RelativeLayout) findViewById(R.id.tab_right);
		tab_Traded = (RelativeLayout) findViewById(R.id.tab_Traded);

		append.setOnClickListener(this);
		 tab_left.setOnClickListener(this);
		 tab_right.setOnClickListener(this);
		 tab_Traded.setOnClickListener(this);

		disCountAdapter = new DisCountAdapter(getSupportFragmentManager());
		viewPager.setAdapter(disCountAdapter);

		// ViewPager does not call onPageSelected for the initial page, so the styling below only
		// runs after the first switch.
		viewPager.setOnPageChangeListener(this);
	}

	// ViewPager切换监听
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		// Each case calls setColor before setting its highlight, because setColor turns all three
		// labels grey; reversing the order would leave no label highlighted.
		switch (position) {
		case 0:
			append.setVisibility(View.VISIBLE);
			setColor();
			time_discount_view.setVisibility(View.VISIBLE);
			time_discount_TextView.setTextColor(Color.rgb(237, 116, 123));
			discounting_view.setVisibility(View.GONE);
			Traded_view.setVisibility(View.GONE);
			break;
		case 1:
			append.setVisibility(View.GONE);
			setColor();
			time_discount_view.setVisibility(View.GONE);
			discounting_view.setVisibility(View.VISIBLE);
			discountingTextView.setTextColor(Color.rgb(237, 116, 123));
			Traded_view.setVisibility(View.GONE);
			break;
		case 2:
			append.setVisibility(View.GONE);
			setColor();
			time_discount_view.setVisibility(View.GONE);
			Traded_view.setVisibility(View.VISIBLE);
			discounTradedTextView.setTextColor(Color.rgb(237, 116, 123));
			discounting_view.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		// Tab ids map to pages 0, 1 and 2. The append icon is only visible on page 0, so the
		// filter can only be opened from there.
		switch (arg0.getId()) {
		case R.id.tab_left:
			viewPager.setCurrentItem(0);
			break;

		case R.id.tab_right:
			viewPager.setCurrentItem(1);
			break;
		case R.id.append:
			// 弹出筛选页面
			startActivityForResult(new Intent(self, FilterActivity.class), FILTER);
			break;
		case R.id.tab_Traded:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
	 
	/**
	 * Moves the pager to the given page; if that differs from the current page, onPageSelected
	 * restyles the tabs.
	 */
	public void setCurrent(int parm){
		viewPager.setCurrentItem(parm);
	}

	public void setColor() {
		time_discount_TextView.setTextColor(Color.rgb(76, 76, 76));
		discountingTextView.setTextColor(Color.rgb(76, 76, 76));
		discounTradedTextView.setTextColor(Color.rgb(76, 76, 76));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FilterActivity sets RESULT_OK only in its submit path, and always with an intent
		// carrying the extras. Leaving through its back button gives no result, so this block is
		// skipped.
		if (resultCode == RESULT_OK && requestCode == FILTER) {
			List<Map> list = new ArrayList<Map>();
			Map<String,String> mile  = new HashMap<String,String>();
			mile.put("mile", data.getStringExtra("mile"));
			list.add(mile);
			Map<String,String> brand  = new HashMap<String,String>();
			mile.put("brand", data.getStringExtra("brand"));
			list.add(mile);
			Map<String,String> model  = new HashMap<String,String>();
			mile.put("model", data.getStringExtra("model"));
			list.add(mile);
			// timeDiscountFragment is filled in by instantiateItem once page 0 has been created.
			timeDiscountFragment.setparms(list);
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for that position, so a
	 * fragment restored after the activity is recreated skips it. The public fragment fields are
	 * therefore filled in instantiateItem, which hands on both kinds.
	 */
	class DisCountAdapter extends FragmentPagerAdapter {

		public DisCountAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions outside 0 to 2 leave fragment null, and getCount keeps requests within that
		 * range. Each call stores what getInstance returns in the matching field.
		 */
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				timeDiscountFragment = TimeDiscountFragment.getInstance();
				fragment = timeDiscountFragment;

				break;
			case 1:
				 discountingFragment = DiscountingFragment.getInstance();
				fragment = discountingFragment;
				break;
			case 2:
				tradedFragment = TradedFragment.getInstance();
				fragment = tradedFragment;
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				timeDiscountFragment = (TimeDiscountFragment) fragment;
				break;
			case 1:
				discountingFragment = (DiscountingFragment) fragment;
				break;
			case 2:
				tradedFragment = (TradedFragment) fragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the three cases in getItem and instantiateItem and the three tab headers.
			return 3;
		}
	}
}
