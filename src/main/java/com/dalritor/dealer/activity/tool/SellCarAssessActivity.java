/*
 * Presents a sell-side valuation across four condition grades in a swipeable pager, with a
 * matching row of tab labels. initView inflates four copies of one result layout and wires up the
 * pager and tabs. It then requests prices using parameters from the shared AssessmentData
 * instance. When the response succeeds, each grade's JSON object fills its own page, and swiping a
 * page or tapping a tab moves the highlight through setTab.
 */
package com.dalritor.dealer.activity.tool;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.adapter.SimplePageAdapter;
import com.dalritor.dealer.data.AssessmentData;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONObject;

public class SellCarAssessActivity extends DealerBaseActivity {

	LayoutInflater mLayoutInflater;
	View goodView, fairView, badView, excelView;
	SimplePageAdapter pagerAdapter;
	ViewPager pager;
	LinearLayout tabV;

	/**
	 * Number of tabs and pages; initTab and setTab walk tab indices 0 to tabcount-1.
	 */
	public int tabcount = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_car_assess);
	}

	@Override
	public void initView() {
		setTitle("卖车估值");

		mLayoutInflater = LayoutInflater.from(self);
		excelView = mLayoutInflater.inflate(R.layout.assessment_sell_result_inpager, null);
		goodView = mLayoutInflater.inflate(R.layout.assessment_sell_result_inpager, null);
		fairView = mLayoutInflater.inflate(R.layout.assessment_sell_result_inpager, null);
		badView = mLayoutInflater.inflate(R.layout.assessment_sell_result_inpager, null);
		pager = (ViewPager) findViewById(R.id.pager_sellcarassess);
		// Page order is excellent, good, fair, bad, so tab index i maps to page i in that order.
		pagerAdapter = new SimplePageAdapter(excelView, goodView, fairView, badView);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}

			@Override
			public void onPageScrolled(int position, float percent, int offset) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		tabV = (LinearLayout) findViewById(R.id.tab);
		initTab();
		getData();

		// Highlights the first tab up front, since ViewPager fires no page-selected callback for
		// the initial page.
		setTab(0);
	}

	private void getData() {
		// AssessmentData must already hold the brand, model, year, month, mileage and city,
		// because they are sent as they stand; intent is always sell.
		AssessmentData data = AssessmentData.getInstance();
		DhNet net = new DhNet("http://api7.dealer.example/mobile/dealer/get-eval-data/");
		net.addParam("brand", data.getBrandSlug());
		net.addParam("model", data.getModelSlug());
		net.addParam("model_detail", data.getModelDetailSlug());
		net.addParam("year", data.getYear());
		net.addParam("month", data.getMonth());
		net.addParam("mile", data.getMile());
		net.addParam("city", data.getCity());
		net.addParam("intent", "sell");

		net.doGetInDialog(new NetTask(self) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// On failure nothing is bound, and the pages keep their inflated layout text.
				if (response.isSuccess()) {
					JSONObject jo = response.jSONFrom("car_prices");
					// car_prices holds one sub-object per grade, and each is matched to its page
					// by key rather than by call order.
					bindView(excelView, JSONUtil.getJSONObject(jo, "excellent"));
					bindView(fairView, JSONUtil.getJSONObject(jo, "fair"));
					bindView(goodView, JSONUtil.getJSONObject(jo, "good"));
					bindView(badView, JSONUtil.getJSONObject(jo, "bad"));
				}
			}

		});
	}

	public void bindView(View v, JSONObject jo) {
		// Each of the four prices is shown with a 万元 suffix; for example, a sell value of 12.5
		// reads 12.5万元.
		ViewUtil.bindView(v.findViewById(R.id.sell), JSONUtil.getString(jo, "sell") + "万元");
		ViewUtil.bindView(v.findViewById(R.id.personal), JSONUtil.getString(jo, "private") + "万元");
		ViewUtil.bindView(v.findViewById(R.id.replace), JSONUtil.getString(jo, "replace") + "万元");
		ViewUtil.bindView(v.findViewById(R.id.auction), JSONUtil.getString(jo, "auction") + "万元");
	}

	private void initTab() {
		for (int i = 0; i < tabcount; i++) {
			final int position = i;
			// Tab i is the child at index i*2 of the tab row, so four tabs use children 0, 2, 4
			// and 6, each holding a view with id text.
			final TextView textT = (TextView) tabV.getChildAt(i * 2).findViewById(R.id.text);
			textT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping a tab moves the pager and also sets the highlight directly.
					pager.setCurrentItem(position);
					setTab(position);
				}

			});
		}
	}

	private void setTab(int tab) {
		for (int i = 0; i < tabcount; i++) {
			TextView textT = (TextView) tabV.getChildAt(i * 2).findViewById(R.id.text);
			// The selected tab gets a blue background with white text; all other tabs revert to a
			// white background with black text.
			if (tab == i) {
				textT.setBackgroundColor(getResources().getColor(R.color.btn_blue));
				textT.setTextColor(getResources().getColor(R.color.white));
			} else {
				textT.setBackgroundColor(getResources().getColor(R.color.white));
				textT.setTextColor(getResources().getColor(R.color.text_black));
			}
		}
	}

}
