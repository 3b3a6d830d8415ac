/*
 * Two fragment pages sit in a ViewPager under two tab labels. A click on a label only moves the
 * pager. Every page change, swiped or clicked, reaches onPageSelected, which is the one place that
 * sets the label colours and the marks under the tabs. The pager, its adapter and the listener are
 * wired in initView, which ends by painting page 0 by hand.
 */
package com.dalritor.dealer.activity.car;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.fragment.NoShowFragment;
import com.dalritor.dealer.fragment.ViewedFragment;

/**
 * Collected cars in two tabs: 0 cars to view (NoShowFragment), 1 viewed (ViewedFragment).
 */
public class NewBuyCaiListAcitvity extends DealerBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private TextView tab1T, tab2T;
	/**
	 * i1 and i2 are the marks under tab 1 and tab 2; only the mark of the selected page is
	 * visible.
	 */
	private View i1, i2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_buy_carlist);
	}

	@Override
	public void initView() {
		setTitle("公平价收车");
		tab1T = (TextView) findViewById(R.id.tab_txt1);
		tab2T = (TextView) findViewById(R.id.tab_txt2);
		i1 = findViewById(R.id.i1);
		i2 = findViewById(R.id.i2);
		tab1T.setOnClickListener(this);
		tab2T.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new BuyCarAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		// onPageSelected is not reported for the first page.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		// The tab look is not changed here; it follows from the onPageSelected call that the pager
		// makes when the page changes.
		switch (v.getId()) {
		case R.id.tab_txt1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab_txt2:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The colours are read on each call: text_red for the selected label, text_black for the
		// other.
		int selectColor = getResources().getColor(R.color.text_red);
		int defaultColor = getResources().getColor(R.color.text_black);
		tab1T.setTextColor(position == 0 ? selectColor : defaultColor);
		tab2T.setTextColor(position == 1 ? selectColor : defaultColor);
		// INVISIBLE, unlike GONE, keeps the hidden mark's space in the layout.
		i1.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		i2.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment for a
	 * position yet. Otherwise it reuses the one it already has.
	 */
	class BuyCarAdapter extends FragmentPagerAdapter {

		public BuyCarAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			// Any position other than 0 gives ViewedFragment; getCount limits the positions to 0
			// and 1.
			return position == 0 ? NoShowFragment.getInstance() : ViewedFragment.getInstance();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
