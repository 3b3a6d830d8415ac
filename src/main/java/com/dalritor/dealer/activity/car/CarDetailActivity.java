/*
 * Shows one car's details on a two-page ViewPager: a page with photos, specs, price and contact
 * buttons, and a page with new-car parameter and configuration rows. initView inflates both pages,
 * wires the tabs and buttons, then getData fetches the car by the "car_id" extra and fills both
 * pages from the "car_data" object. The tab text colours follow the pager, whether the page
 * changes by swiping or by tapping a tab. The phone number and title saved from the response are
 * later used by the dial and SMS buttons.
 */
package com.dalritor.dealer.activity.car;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.adapter.GalleryAdapter;
import com.dalritor.dealer.adapter.SimplePageAdapter;
import com.dalritor.dealer.util.StepRecord;
import com.dalritor.dealer.view.CarDetailGallery;
import com.dalritor.dealer.view.ImageGallery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车源详情
 */
public class CarDetailActivity extends DealerBaseActivity implements
		View.OnClickListener {

	TextView tab_leftT, tab_rightT;

	ViewPager pager;
	CarDetailGallery gallery;
	SimplePageAdapter pagerAdapter;

	/**
	 * The two pager pages, inflated in initView; oldCarV is page 0 and newCarView is page 1, the
	 * order given to SimplePageAdapter.
	 */
	View newCarView, oldCarV;

	LayoutInflater mLayoutInflater;

	private LinearLayout new_car_details;

	private ImageView no_new_info;

	/**
	 * Filled from the response's "phone" field and read by the dial and SMS actions, so it is null
	 * until the request has succeeded.
	 */
	String mPhone;

	ScrollView scroll;

	/**
	 * Set from the "fromshop" extra, false when absent; when true the contact area on the first
	 * page is hidden.
	 */
	private boolean isFromShop = false;
	
	String carName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail);
	}

	@Override
	public void initView() {
		setTitle("车源详情");

		mLayoutInflater = LayoutInflater.from(self);
		oldCarV = mLayoutInflater.inflate(R.layout.oldcar_haspic_in_pager,
				null);
		newCarView = mLayoutInflater.inflate(R.layout.newcar_in_pager, null);
		pager = (ViewPager) findViewById(R.id.page);
		// Page order here matches setTab: index 0 is the left tab, index 1 the right tab.
		pagerAdapter = new SimplePageAdapter(oldCarV, newCarView);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The pages must be inflated and found before getData runs, because its callback binds
		// into views these init methods looked up.
		initTab();
		initOldCarView();
		initNewCarView();
		getData();
	}

	private void getData() {

		String car_id = getIntent().getStringExtra("car_id");
		isFromShop = getIntent().getBooleanExtra("fromshop",false);
		if(isFromShop){
			oldCarV.findViewById(R.id.contact_linear).setVisibility(View.GONE);
		}
		DhNet net1 = new DhNet("http://api.carsite.example/mobile/buy/car/detail/");
		net1.addParam("car_id", car_id);
		// Runs the request with a dialog shown; doInUI fills the views only on success and
		// otherwise shows the server message as a toast.
		net1.doGetInDialog(new NetTask(self) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					JSONObject jo = response.jSONFrom("car_data");
					bindNewCarView(jo);
					ViewUtil.bindView(oldCarV.findViewById(R.id.price),
							"￥" + JSONUtil.getString(jo, "price")
									+ "万元");
					// Three display cases: a "review" car shows a sale price and sold time unless
					// promo_price is "0"; otherwise a "promo" car shows only the special price;
					// any other car hides the sold time and the special price.
					if(JSONUtil.getString(jo, "car_status").equals("review")){
						//审核通过车辆判断是否是特价车
						String promo_price = JSONUtil.getString(jo, "promo_price");
						if(promo_price.equals("0")){
							oldCarV.findViewById(R.id.selltime).setVisibility(View.GONE);
							oldCarV.findViewById(R.id.special_linear).setVisibility(View.GONE);
						}else{
							//特价车
							oldCarV.findViewById(R.id.selltime).setVisibility(View.VISIBLE);
							oldCarV.findViewById(R.id.special_linear).setVisibility(View.VISIBLE);
							ViewUtil.bindView(oldCarV.findViewById(R.id.special), "￥"+promo_price+"万元");
							ViewUtil.bindView(oldCarV.findViewById(R.id.selldate), "售出时间:    "+JSONUtil.getString(jo, "sold_time"));
						}
					}
					else if(JSONUtil.getString(jo, "promo_status").equals("promo")){
							//特价车
							oldCarV.findViewById(R.id.selltime).setVisibility(View.GONE);
							String promo_price = JSONUtil.getString(jo, "promo_price");
							oldCarV.findViewById(R.id.special_linear).setVisibility(View.VISIBLE);
							ViewUtil.bindView(oldCarV.findViewById(R.id.special), "￥"+promo_price+"万元");
							ViewUtil.bindView(oldCarV.findViewById(R.id.selldate), "售出时间:    "+JSONUtil.getString(jo, "sold_time"));
					}else{
						oldCarV.findViewById(R.id.selltime).setVisibility(View.GONE);
						oldCarV.findViewById(R.id.special).setVisibility(View.GONE);
					}
					// Empty volume shows "-", otherwise the unit is appended, so "1.6" becomes
					// "1.6L"; mileage below works the same, "3.5" becoming "3.5万公里".
					if (!TextUtils.isEmpty(JSONUtil.getString(jo, "volume"))) {
						ViewUtil.bindView(
								oldCarV.findViewById(R.id.pailiang),
								JSONUtil.getString(jo, "volume") + "L");
					} else {
						ViewUtil.bindView(
								oldCarV.findViewById(R.id.pailiang),
								"-");
					}

					if (!TextUtils.isEmpty(JSONUtil.getString(jo, "mile"))) {
						ViewUtil.bindView(
								oldCarV.findViewById(R.id.mile),
								JSONUtil.getString(jo, "mile") + "万公里");
					} else {
						ViewUtil.bindView(
								oldCarV.findViewById(R.id.mile),
								"-");

					}
					// These fields fall back to "-" through bindViewOrDefault instead of an
					// explicit emptiness check.
					ViewUtil.bindViewOrDefault(
							oldCarV.findViewById(R.id.date),
							JSONUtil.getString(jo, "year"), "-");
					ViewUtil.bindViewOrDefault(
							oldCarV.findViewById(R.id.city),
							JSONUtil.getString(jo, "city"), "-");
					ViewUtil.bindViewOrDefault(
							oldCarV.findViewById(R.id.biansuxiang),
							JSONUtil.getString(jo, "control"), "-");
					ViewUtil.bindViewOrDefault(
					oldCarV.findViewById(R.id.color),
					JSONUtil.getString(jo, "color"), "-");
					ViewUtil.bindViewOrDefault(
							oldCarV.findViewById(R.id.dealer),
							JSONUtil.getString(jo, "company_name"), "-");
					ViewUtil.bindViewOrDefault(
							oldCarV.findViewById(R.id.address),
							JSONUtil.getString(jo, "region"), "-");
					ViewUtil.bindViewOrDefault(oldCarV
							.findViewById(R.id.des), JSONUtil.getString(jo,
							"description"), "-");

					ViewUtil.bindViewOrDefault(oldCarV
							.findViewById(R.id.baoxian), JSONUtil.getString(jo,
							"mandatory_insurance"), "-");

					ViewUtil.bindViewOrDefault(oldCarV
							.findViewById(R.id.nianjian),
							JSONUtil.getString(jo, "examine_insurance"), "-");
					ViewUtil.bindViewOrDefault(oldCarV
							.findViewById(R.id.title),
							JSONUtil.getString(jo, "title"), "-");

					mPhone = JSONUtil.getString(jo, "phone");
					carName = JSONUtil.getString(jo, "title");
					JSONArray jsa = JSONUtil.getJSONArray(jo, "image_urls");
					bindGallery(jsa);

				} else {
					showToast(response.msg);
				}
			}
		});

	}

	private void initTab() {
		tab_leftT = (TextView) findViewById(R.id.tab_left);
		tab_leftT.setOnClickListener(this);
		tab_rightT = (TextView) findViewById(R.id.tab_right);
		tab_rightT.setOnClickListener(this);
		setTab(0);
	}

	/**
	 * Tab 0 colours the left label red and the right black; any other value does the reverse.
	 */
	private void setTab(int tab) {

		if (tab == 0) {
			tab_leftT.setTextColor(getResources().getColor(R.color.text_red));
			tab_rightT.setTextColor(getResources()
					.getColor(R.color.text_black));

		} else {
			tab_rightT
					.setTextColor(getResources().getColor(R.color.text_red));
			tab_leftT
					.setTextColor(getResources().getColor(R.color.text_black));
		}

	}

	private void initOldCarView() {
		gallery = (CarDetailGallery) oldCarV.findViewById(R.id.gallery);
		Button messageB = (Button) oldCarV.findViewById(R.id.message);
		messageB.setOnClickListener(this);

		Button telB = (Button) oldCarV.findViewById(R.id.tel);
		telB.setOnClickListener(this);

	}

	/**
	 * Binds the photo URL array to the gallery and opens a full-screen viewer with every URL when
	 * a photo is tapped.
	 */
	private void bindGallery(final JSONArray albumPhotosJsa) {
		GalleryAdapter adapter = new GalleryAdapter(self);
		gallery.setAdapter(adapter);
		adapter.setData(albumPhotosJsa);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(self, ImageGallery.class);
				// Built on each tap from the same array; an entry that cannot be read as a string
				// stays null in the array.
				String[] imgUrls = new String[albumPhotosJsa.length()];
				for (int i = 0; i < albumPhotosJsa.length(); i++) {
					try {
						imgUrls[i] = albumPhotosJsa.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				it.putExtra("imgurls", imgUrls);
				// The position is wrapped by the photo count, so position 7 with 5 photos opens
				// photo 2.
				it.putExtra("currentItem", position % albumPhotosJsa.length());
				startActivity(it);
			}
		});

	}

	private void initNewCarView() {
		new_car_details = (LinearLayout) newCarView
				.findViewById(R.id.new_car_details);

		no_new_info = (ImageView) newCarView.findViewById(R.id.no_new_info);
	}

	/**
	 * Builds one row per key for each group in "params" and then "configs". Keys can come in any
	 * order, so each group's "para_cat" title is added as soon as it is read and its other rows
	 * are held back until the group ends, keeping the title above them. A missing "params" or
	 * "configs" array, or any other exception, ends the method, so no rows are added and
	 * no_new_info shows when the page has no rows.
	 */
	private void bindNewCarView(JSONObject jsonProduct) {
		try {

			List<View> list = new ArrayList<View>();

			JSONArray paramsArray = jsonProduct.getJSONArray("params");
			JSONArray configsArray = jsonProduct.getJSONArray("configs");
			for (int i = 0; i < paramsArray.length(); i++) {
				List<View> descList = new ArrayList<View>();
				JSONObject pJson = paramsArray.getJSONObject(i);
				Iterator<?> keys = pJson.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// Every "null" substring is removed, so a JSON null, which prints as "null",
					// shows as an empty value.
					String value = pJson.get(key).toString()
							.replaceAll("null", "");
					if (key.equals("para_cat")) {
						View titleView = mLayoutInflater.inflate(
								R.layout.car_details_new_item_title, null);
						TextView txt = (TextView) titleView
								.findViewById(R.id.txt);
						txt.setText(value);
						list.add(titleView);
					} else {
						View descView = mLayoutInflater.inflate(
								R.layout.car_details_new_item_desc, null);
						TextView title_txt = (TextView) descView
								.findViewById(R.id.title_txt);
						TextView desc_txt = (TextView) descView
								.findViewById(R.id.desc_txt);
						title_txt.setText(key);
						desc_txt.setText(value);
						descList.add(descView);
					}
				}
				// Held description rows are appended after the group's title, keeping the title
				// above them whatever the key order.
				list.addAll(descList);
			}
			for (int i = 0; i < configsArray.length(); i++) {
				List<View> descList = new ArrayList<View>();
				JSONObject pJson = configsArray.getJSONObject(i);
				Iterator<?> keys = pJson.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = pJson.get(key).toString()
							.replaceAll("null", "");
					if (key.equals("para_cat")) {
						View titleView = mLayoutInflater.inflate(
								R.layout.car_details_new_item_title, null);
						TextView txt = (TextView) titleView
								.findViewById(R.id.txt);
						txt.setText(value);
						list.add(titleView);
					} else {
						View descView = mLayoutInflater.inflate(
								R.layout.car_details_new_item_desc, null);
						TextView title_txt = (TextView) descView
								.findViewById(R.id.title_txt);
						TextView desc_txt = (TextView) descView
								.findViewById(R.id.desc_txt);
						title_txt.setText(key);
						desc_txt.setText(value);
						descList.add(descView);
					}
				}
				list.addAll(descList);
			}
			// Rows are added to the container in list order: all params groups first, then all
			// configs groups.
			for (View v : list) {
				new_car_details.removeView(v);
				new_car_details.addView(v);
			}
			// The placeholder depends on the array lengths, so arrays with only empty groups still
			// hide it.
			if (paramsArray.length() <= 0 && configsArray.length() <= 0) {
				no_new_info.setVisibility(View.VISIBLE);
			} else {
				no_new_info.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// On any failure the placeholder shows only if the container has no children at that
			// point.
			no_new_info.setVisibility(new_car_details.getChildCount() > 0 ? View.GONE : View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_left:
			// Moving the pager also fires onPageSelected, which calls setTab again with the same
			// index.
			pager.setCurrentItem(0);
			setTab(0);
			break;
		case R.id.tab_right:
			pager.setCurrentItem(1);
			setTab(1);
			StepRecord.recordStep(self, "B车辆详情1-新车配置", "");
			break;
		case R.id.tel:
			// ACTION_DIAL opens the dialer with the saved number filled in, leaving the call
			// itself to the user.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mPhone));
			startActivity(intent);
			StepRecord.recordStep(self, "B车辆详情1-电话联系", "");
			break;
		case R.id.message:

			// Opens a messaging screen addressed to the saved number, with a prefilled body that
			// names the car by its saved title.
			Intent it = new Intent(Intent.ACTION_VIEW,
					Uri.parse("smsto:" + mPhone));
			it.putExtra("sms_body", "您好，我从公平价了解到您发布的"+carName+"车源信息，希望能和您进一步沟通！");
			it.putExtra("address",mPhone); 
			it.setType("vnd.android-dir/mms-sms"); 
			startActivity(it); 
			StepRecord.recordStep(self, "B车辆详情1-短信联系", "");
			break;

		default:
			break;
		}

	}
}
