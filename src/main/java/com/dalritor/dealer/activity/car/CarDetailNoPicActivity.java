/*
 * Shows one car listing from the server on two swipeable pages: a used-car page with photos, price
 * and seller details, and a new-car page built from parameter and configuration rows. initView
 * inflates both pages, hands them to the pager, wires the buttons and tabs, sets up the wish
 * button from the "status" extra, then calls getData. The response fills both pages and stores the
 * seller phone and title, which the call and message buttons use later. A successful wish request
 * swaps the wish button for the contact buttons, and both back paths return RESULT_OK with the
 * launching intent.
 */
package com.dalritor.dealer.activity.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.adapter.GalleryAdapter;
import com.dalritor.dealer.adapter.SimplePageAdapter;
import com.dalritor.dealer.fragment.NoShowFragment;
import com.dalritor.dealer.fragment.ViewedFragment;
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
 * 
 */
public class CarDetailNoPicActivity extends DealerBaseActivity implements View.OnClickListener {

	View backI;
	CarDetailGallery gallery;// 图片轮播
	ViewPager pager;// 新车和旧车左右切换
	SimplePageAdapter pagerAdapter;
	TextView tab_leftT, tab_rightT;
	Button messageB, telB;
	Button button;
	/**
	 * Read from the intent in getData and reused by the wish-button request in onClick.
	 */
	String sell_service_id;
	String status;
	LayoutInflater mLayoutInflater;
	/**
	 * Used-car page: the gallery, wish button, contact row and detail fields are looked up through
	 * this view rather than through the activity layout.
	 */
	View oldCarV;
	View newCarView;
	String phone;
	private LinearLayout new_car_details;
	private ImageView no_new_info;
	LinearLayout layout;
	/**
	 * Seller phone from the car_info response, used by the tel and message buttons.
	 */
	String mPhone;
	String carName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail);
	};

	@Override
	public void initView() {
		setTitle("车源详情");
		mLayoutInflater = LayoutInflater.from(self);
		// Both pages are inflated without a parent so they can be handed to the page adapter as
		// standalone views.
		oldCarV = mLayoutInflater.inflate(R.layout.oldcar_in_pager, null);
		newCarView = mLayoutInflater.inflate(R.layout.newcar_in_pager, null);
		button = (Button) oldCarV.findViewById(R.id.wish);
		layout = (LinearLayout) oldCarV.findViewById(R.id.layoutbuttton);
		button.setOnClickListener(this);
		backI = findViewById(R.id.back);
		backI.setOnClickListener(this);
		gallery = (CarDetailGallery) oldCarV.findViewById(R.id.gallery);
		pager = (ViewPager) findViewById(R.id.page);
		// onClick maps the left tab to item 0 and the right tab to item 1, matching the order
		// these views are passed here.
		pagerAdapter = new SimplePageAdapter(oldCarV, newCarView);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab colours in step when the user swipes instead of tapping a tab.
				setTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Must run before the status branch below, because that branch changes the visibility of
		// messageB and telB, which are assigned here.
		initOldCarView();
		initNewCarView();
		phone = getIntent().getStringExtra("phone");
		status = getIntent().getStringExtra("status");
		// For "wanted", the wish button is hidden and the contact row is shown at once.
		// "be_taken_away" greys out and disables the button, while "new" and "contact" offer it.
		// Any other value leaves the button as inflated.
		if (status.equals("wanted")) {
			button.setVisibility(View.GONE);
			button.setBackgroundResource(R.drawable.btn_blue_bg);
			layout.setVisibility(View.VISIBLE);
			messageB.setVisibility(View.VISIBLE);
			telB.setVisibility(View.VISIBLE);
		} else if (status.equals("be_taken_away")) {
			button.setText("已被别人选中");
			button.setBackgroundColor(Color.rgb(159, 160, 160));
			button.setClickable(false);
		} else if (status.equals("new")) {
			button.setText("我想要这辆车");
			button.setClickable(true);
		} else if (status.equals("contact")) {
			button.setText("我想要这辆车");
			button.setClickable(true);
		}
		// setTab(0) paints the left tab as active to match the pager's first page.
		initTab();
		getData();
	}

	private void getData() {
		sell_service_id = getIntent().getStringExtra("sell_service_id");
		DhNet net1 = new DhNet("https://api7.dealer-service.example/mobile/dealer/collect-car-detail/");
		net1.addParam("sell_service_id", sell_service_id);
		net1.doGetInDialog(new NetTask(self) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					// The single car_info object feeds both pages: bindNewCarView reads its params
					// and configs, and the lines below fill the used-car fields.
					JSONObject jo = response.jSONFrom("car_info");
					bindNewCarView(jo);
					ViewUtil.bindViewOrDefault(oldCarV.findViewById(R.id.title), JSONUtil.getString(jo, "title"), "-");
					ViewUtil.bindView(oldCarV.findViewById(R.id.price), "￥" + JSONUtil.getString(jo, "eval_price")
							+ "万元");
					ViewUtil.bindViewOrDefault(oldCarV.findViewById(R.id.name), JSONUtil.getString(jo, "contact"), "-");
					ViewUtil.bindViewOrDefault(oldCarV.findViewById(R.id.note), JSONUtil.getString(jo, "note"), "-");
					ViewUtil.bindView(oldCarV.findViewById(R.id.date),
							JSONUtil.getString(jo, "year") + "年" + JSONUtil.getString(jo, "month") + "月");
					ViewUtil.bindViewOrDefault(oldCarV.findViewById(R.id.address), JSONUtil.getString(jo, "address"),
							"-");
					// The unit is appended only when mileage is present: "3.5" shows as "3.5万公里",
					// and an empty value shows as "-".
					if (!TextUtils.isEmpty(JSONUtil.getString(jo, "mile"))) {
						ViewUtil.bindView(oldCarV.findViewById(R.id.mile),
								JSONUtil.getString(jo, "mile") + "万公里");
					} else {
						ViewUtil.bindView(oldCarV.findViewById(R.id.mile), "-");
					}
					mPhone = JSONUtil.getString(jo, "phone");
					carName = JSONUtil.getString(jo, "title");
					// A non-null, non-empty images array fills the gallery; otherwise the nocar
					// placeholder is shown instead.
					if (JSONUtil.getJSONArray(jo, "images") != null
							&& JSONUtil.getJSONArray(jo, "images").length() != 0) {
						bindGallery(JSONUtil.getJSONArray(jo, "images"));
					} else {
						findViewById(R.id.nocar).setVisibility(View.VISIBLE);
					}
					NoShowFragment.getInstance().refresh();
				} else {
					// On failure only the server message is shown, and both pages keep their
					// inflated contents.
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
	 * Any value other than 0 is treated as the right tab.
	 */
	private void setTab(int tab) {
		if (tab == 0) {
			tab_leftT.setTextColor(getResources().getColor(R.color.text_red));
			tab_rightT.setTextColor(getResources().getColor(R.color.text_black));
		} else {
			tab_rightT.setTextColor(getResources().getColor(R.color.text_red));
			tab_leftT.setTextColor(getResources().getColor(R.color.text_black));
		}
	}

	/**
	 * 旧车
	 * 
	 */
	private void initOldCarView() {
		messageB = (Button) oldCarV.findViewById(R.id.message);
		messageB.setOnClickListener(this);
		telB = (Button) oldCarV.findViewById(R.id.tel);
		telB.setOnClickListener(this);
	}

	private void bindGallery(final JSONArray jsa) {
		GalleryAdapter adapter = new GalleryAdapter(self);
		gallery.setAdapter(adapter);
		adapter.setData(jsa);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent it = new Intent(self, ImageGallery.class);
				// The URL array is rebuilt on each tap. An entry whose read throws is only logged
				// and stays null.
				String[] imgUrls = new String[jsa.length()];
				for (int i = 0; i < jsa.length(); i++) {
					try {
						imgUrls[i] = jsa.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				it.putExtra("imgurls", imgUrls);
				// The modulo folds any gallery position back into the image range, so position 7
				// with 3 images opens image 1.
				it.putExtra("currentItem", position % jsa.length());
				startActivity(it);

			}
		});
	}

	/**
	 * 新车
	 * 
	 */
	private void initNewCarView() {
		new_car_details = (LinearLayout) newCarView.findViewById(R.id.new_car_details);
		no_new_info = (ImageView) newCarView.findViewById(R.id.no_new_info);
	}

	/**
	 * 绑定新车内容
	 * 
	 * @param jsonProduct
	 */
	private void bindNewCarView(JSONObject jsonProduct) {

		// If "params" or "configs" is missing, getJSONArray throws and the catch below ends the
		// method. The new-car page then keeps the rows it had, and no_new_info shows when it has
		// none.
		try {
			// Rows are collected in display order. For each object, a para_cat title row goes into
			// list at once, while its other keys become description rows buffered in descList and
			// appended after the key loop. So with {para_cat:"Engine", power:"100kW"}, the Engine
			// title comes before the power row.
			List<View> list = new ArrayList<View>();
			JSONArray paramsArray = jsonProduct.getJSONArray("params");
			JSONArray configsArray = jsonProduct.getJSONArray("configs");
			View titleView;
			View descView;
			for (int i = 0; i < paramsArray.length(); i++) {
				List<View> descList = new ArrayList<View>();
				JSONObject pJson = paramsArray.getJSONObject(i);
				@SuppressWarnings("rawtypes")
				Iterator keys = pJson.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					// A JSON null prints as "null" and is blanked here. replaceAll also strips
					// "null" anywhere inside a real value.
					String value = pJson.get(key).toString().replaceAll("null", "");

					if (key.equals("para_cat")) {
						// Title
						titleView = mLayoutInflater.inflate(R.layout.car_details_new_item_title, null);
						TextView txt = (TextView) titleView.findViewById(R.id.txt);
						txt.setText(value);
						list.add(titleView);
					} else {
						// Desc
						descView = mLayoutInflater.inflate(R.layout.car_details_new_item_desc, null);
						TextView title_txt = (TextView) descView.findViewById(R.id.title_txt);
						TextView desc_txt = (TextView) descView.findViewById(R.id.desc_txt);
						title_txt.setText(key);
						desc_txt.setText(value);
						descList.add(descView);
					}

				}
				list.addAll(descList);
			}
			// Configuration groups are built the same way and placed after all parameter groups.
			for (int i = 0; i < configsArray.length(); i++) {
				List<View> descList = new ArrayList<View>();
				JSONObject pJson = configsArray.getJSONObject(i);
				@SuppressWarnings("rawtypes")
				Iterator keys = pJson.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = pJson.get(key).toString().replaceAll("null", "");
					if (key.equals("para_cat")) {
						// Title
						titleView = mLayoutInflater.inflate(R.layout.car_details_new_item_title, null);
						TextView txt = (TextView) titleView.findViewById(R.id.txt);
						txt.setText(value);
						list.add(titleView);
					} else {
						// Desc
						descView = mLayoutInflater.inflate(R.layout.car_details_new_item_desc, null);
						TextView title_txt = (TextView) descView.findViewById(R.id.title_txt);
						TextView desc_txt = (TextView) descView.findViewById(R.id.desc_txt);
						title_txt.setText(key);
						desc_txt.setText(value);
						descList.add(descView);
					}

				}
				list.addAll(descList);
			}
			// Each row is freshly inflated, so it is appended after any children new_car_details
			// already holds.
			for (View v : list) {
				new_car_details.removeView(v);
				new_car_details.addView(v);

			}
			// The placeholder shows only when both params and configs are empty; one non-empty
			// array is enough to hide it.
			if (paramsArray.length() <= 0 && configsArray.length() <= 0)
				no_new_info.setVisibility(View.VISIBLE);
			else
				no_new_info.setVisibility(View.GONE);
		} catch (Exception e) {
			no_new_info.setVisibility(new_car_details.getChildCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_left:
			pager.setCurrentItem(0);
			setTab(0);
			break;
		case R.id.tab_right:
			pager.setCurrentItem(1);
			setTab(1);
			StepRecord.recordStep(self, "B车辆详情2-新车配置", "");
			break;
		case R.id.back:
		    // Returns the launching intent with RESULT_OK, the same result onKeyDown gives for the
		    // hardware back key, so the caller sees one outcome either way.
		    Intent in = getIntent();
            setResult(Activity.RESULT_OK, in);
			finish();
			break;
		case R.id.tel:
			// ACTION_DIAL opens the dialer with the number filled in and places no call by itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone));
			startActivity(intent);
			StepRecord.recordStep(self, "B车辆详情2-电话联系", "");
			break;
		case R.id.message:
			// Intent.setType clears the data URI set here, so the "address" extra is what carries
			// the number to the messaging app.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + mPhone));
			// The prefilled message names the car using the title saved from the response.
			it.putExtra("sms_body",
					"您好，我从车易估了解到您发布的" + carName + "车源信息，希望能和您进一步沟通！");
			it.putExtra("address", mPhone);
			it.setType("vnd.android-dir/mms-sms");
			startActivity(it);
			StepRecord.recordStep(self, "B车辆详情2-短信联系", "");
			break;
		case R.id.wish:
			// Posts the same sell_service_id that getData stored. On success the screen switches
			// to the contact row, the same state the "wanted" status starts in.
			DhNet net1 = new DhNet("https://api7.dealer-service.example/mobile/dealer/add-wanted-car/");
			net1.addParam("sell_service_id", sell_service_id);
			net1.doPostInDialog(new NetTask(self) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (response.isSuccess()) {
						button.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						messageB.setVisibility(View.VISIBLE);
						telB.setVisibility(View.VISIBLE);
						// Refreshes the shared ViewedFragment instance after the wish succeeds.
						ViewedFragment.getInstance().refresh();
					}
				}
			});
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes with the same RESULT_OK intent as the on-screen back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    Intent in = getIntent();
            setResult(Activity.RESULT_OK, in);
			finish();
		}
		return false;
	}
}
