/*
 * Puts one car on a timed promotion. The dialog shows the car's title and listed price, suggests a
 * promotional price, and lets the user choose 3, 5 or 7 days and one of three cities. The
 * constructor reads car_id, title and price from the JSON and restores the last-used days and city
 * from preferences. show builds and opens the view, and onClick handles every tap. A valid
 * submission is posted to the server; on success the choices are saved and the pick listener
 * receives 1. show must run before any click, because it assigns the views and listedPrice.
 */
package com.dalritor.dealer.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritor.dealer.R;
import com.dalritor.dealer.util.SharedPreferencesUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.UserLocation;

import org.json.JSONObject;

public class DealsDialog implements View.OnClickListener {
	private Context mContext;
	private AlertDialog mDialog;
	RadioButton three_day, fives_day, seven_day;
	TextView dialog_title, dialog_prive;
	ImageView dialog_close;
	EditText dialog_deals;
	RadioButton city_beijing, city_nanjing, city_chengdu;
	String title;
	String price;
	JSONObject object;
	double listedPrice;
	double price_two;
	Integer days = 3;
	private String city = "北京";
	OnPickResultListener onPickResultListener;
	int car_id;
	public static int flag;

	public DealsDialog(Context context, JSONObject jo) {
		mContext = context;
		// mContext is assigned first because both lookups read preferences through it.
		city = getDiscountCityName();
		days = getDayTime();
		car_id = JSONUtil.getInt(jo, "car_id");
		title = JSONUtil.getString(jo, "title");
		price = JSONUtil.getString(jo, "price");
	}

	/**
	 * A saved "citys" value wins. Otherwise the located city is used if it is in the discount_city
	 * array, and 北京 is used in every other case. A saved city that matches none of the three
	 * buttons is returned unchanged.
	 */
	private String getDiscountCityName() {
		String city_String;
		city_String = (String) SharedPreferencesUtil.get(mContext,
				"citys", "");
		if (TextUtils.isEmpty(city_String)) {
			if (UserLocation.getInstance().isIslocation()) {

				String loc_city = UserLocation.getInstance().getCity();
				List<String> citys = Arrays.asList(mContext.getResources()
						.getStringArray(R.array.discount_city));
				if (citys.contains(loc_city)) {
					city_String = loc_city;
				} else {
					city_String = "北京";
				}
			} else {
				city_String = "北京";
			}
		}
		return city_String;
	}

	/**
	 * Returns the saved duration, or 3 if none has been stored. The stored value must be an
	 * Integer for the cast to succeed.
	 */
	private Integer getDayTime() {
		int day = (Integer) SharedPreferencesUtil.get(mContext,
				"days", 3);
		return day;
	}

	public void show() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		View view = View.inflate(mContext, R.layout.deals, null);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_title.setText(title);
		dialog_prive = (TextView) view.findViewById(R.id.dialog_prive);
		dialog_prive.setText(price + "万");
		dialog_deals = (EditText) view.findViewById(R.id.dialog_selling);
		// Suggests 97% of the listed price: a price of "10" gives 9.7, shown as "9.70". price must
		// parse as a number.
		double Selling_price = Double.parseDouble(price) * 0.97;
		DecimalFormat df = new DecimalFormat("0.00");
		dialog_deals.setText(df.format(Selling_price));
		dialog_deals.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps at most two decimals. In "12.345" the dot is at index 2, which leaves
				// 6-1-2 = 3 digits after it, so the text is cut to its first 5 characters,
				// "12.34", and the cursor moves to the end. setText fires this watcher again with
				// the shorter text.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						dialog_deals.setText(s);
						dialog_deals.setSelection(s.length());
					}
				}
				// A lone "." becomes "0.", with the cursor placed after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					dialog_deals.setText(s);
					dialog_deals.setSelection(2);
				}

				// A leading zero may be followed only by a dot: "05" is reset to "0", while "0.5"
				// is kept.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						dialog_deals.setText(s.subSequence(0, 1));
						dialog_deals.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		dialog_close = (ImageView) view.findViewById(R.id.dialog_close);
		dialog_close.setOnClickListener(this);
		three_day = (RadioButton) view.findViewById(R.id.three_day);
		fives_day = (RadioButton) view.findViewById(R.id.fives_day);
		seven_day = (RadioButton) view.findViewById(R.id.seven_day);
		// Only 3, 5 or 7 preselect a button. Any other stored value leaves none checked, while
		// days keeps that value.
		if (days == 3) {
			three_day.setChecked(true);
		} else if (days == 5) {
			fives_day.setChecked(true);
		} else if (days == 7) {
			seven_day.setChecked(true);
		}
		city_beijing = (RadioButton) view.findViewById(R.id.city_beijing);
		city_chengdu = (RadioButton) view.findViewById(R.id.city_chengdu);
		city_nanjing = (RadioButton) view.findViewById(R.id.city_nanjing);
		if ("北京".equals(city)) {
			city_beijing.setChecked(true);
		} else if ("成都".equals(city)) {
			city_chengdu.setChecked(true);
		} else if ("南京".equals(city)) {
			city_nanjing.setChecked(true);
		}
		// Choices reach days and city through these click listeners, not through the
		// RadioGroup's checked state.
		three_day.setOnClickListener(this);
		fives_day.setOnClickListener(this);
		seven_day.setOnClickListener(this);
		city_beijing.setOnClickListener(this);
		city_chengdu.setOnClickListener(this);
		city_nanjing.setOnClickListener(this);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.RG);
		// listedPrice is the upper limit that onClick checks the promotional price against.
		listedPrice = Double.parseDouble(price);
		Button yes = (Button) view.findViewById(R.id.dialog_btn);
		yes.setOnClickListener(this);
		dlg.setView(view);
		mDialog = dlg.create();
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setWindowAnimations(R.style.mystyle);
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.show();
	}

	protected DecimalFormat newDecimalFormat(String string) {
		return null;
	}

	private void dismiss() {
		mDialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_close:
			dismiss();
			break;
		case R.id.three_day:
			days = 3;
			break;
		case R.id.fives_day:
			days = 5;
			break;
		case R.id.seven_day:
			days = 7;
			break;
		case R.id.city_beijing:
			city = "北京";
			break;
		case R.id.city_nanjing:
			city = "南京";
			break;
		case R.id.city_chengdu:
			city = "成都";
			break;
		case R.id.dialog_btn:
			// The checks run in order: empty, then not above zero, then not below the listed
			// price. With a listed price of 10, an entry of 10 is rejected and 9.7 passes. Each
			// failure shows a toast and leaves the dialog open.
			if (TextUtils.isEmpty(dialog_deals.getText().toString())) {
				Toast.makeText(mContext, "请输入特卖价", Toast.LENGTH_SHORT).show();
				break;
			}
			Double promoPrice = Double
					.parseDouble(dialog_deals.getText().toString());
			if (promoPrice <= 0) {
				Toast.makeText(mContext, "请输入特卖价", Toast.LENGTH_SHORT).show();
				break;
			} else if (promoPrice >= listedPrice) {
				Toast.makeText(mContext, "特卖价格不得高于挂牌价", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog closes before the request goes out, and promo_price is sent as the typed
			// text, not as the parsed double.
			dismiss();
			DhNet net1 = new DhNet(
					"http://api7.dealer.example/mobile/dealer/set-car-promote/");
			net1.addParam("car", car_id);
			net1.addParam("promo_price", dialog_deals.getText().toString());
			net1.addParam("last_days", days);
			net1.addParam("city", city);
			net1.doPostInDialog(new NetTask(mContext) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					// days and city are saved only on success, so the next DealsDialog preselects
					// them through getDayTime and getDiscountCityName.
					if (response.isSuccess()) {
						showSelectedResult(1);
						SharedPreferencesUtil.put(mContext, "days",
								days);
						SharedPreferencesUtil.put(mContext, "citys",
								city);
						Toast.makeText(mContext, "加入特卖成功!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		default:
			break;
		}
	}

	/**
	 * Calls the listener only if one is set; this class passes only 1, after a successful post.
	 */
	private void showSelectedResult(int result) {
		if (onPickResultListener != null) {
			onPickResultListener.onResult(result);
		}
	}

	public OnPickResultListener getOnPickResultListener() {
		return onPickResultListener;
	}

	public void setOnPickResultListener(
			OnPickResultListener onPickResultListener) {
		this.onPickResultListener = onPickResultListener;
	}

	public interface OnPickResultListener {
		public void onResult(int result);
	}
}
