/*
 * Loads a list of contacts for one promoted car from a network endpoint, sending the "promo_id"
 * intent extra as the "promo_car_id" request parameter, and binds each JSON row into
 * item_customer_details. Each row shows the account, the "date_time" value cut to minutes, and a
 * phone icon that opens the dialer. When the list reports no data, the empty view is shown
 * instead.
 */
package com.dalritor.dealer.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView.OnEmptyDataListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetails extends DealerBaseActivity {
	NetRefreshAndMoreListView listV;
	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_details);
		setTitle("意向客户明细");
		
		
	}

	@Override
	public void initView() {
		//获取PromoCid
		String promo_car_id =	getIntent().getStringExtra("promo_id");
		
		listV = (NetRefreshAndMoreListView) findViewById(R.id.listview);
		// The list reports emptiness through this callback, and the flag alone decides whether the
		// placeholder view is visible or gone.
		listV.setOnEmptyDataListener(new OnEmptyDataListener() {
			@Override
			public void onEmpty(boolean showeEptyView) {
				findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
			}
		});
		
		adapter = new NetJSONAdapter("https://api.carsvc.example/mobile/sell/car/promo-car-contact-and-phone/", self, R.layout.item_customer_details);
		adapter.addparam("promo_car_id", promo_car_id);
		adapter.fromWhat("account");
		adapter.addField("account",R.id.contact_name);
		// The raw value is ignored here; the whole row object goes to getDateTime, which reads
		// "date_time" again and reformats it.
		adapter.addField(new FieldMap("date_time", R.id.contact_data){
				@Override
				public Object fix(View itemV, Integer position, Object value , Object data){
					JSONObject json = (JSONObject) data;
					  return getDateTime(json);
					  
				}
		});
		// The phone text view is always set to an empty string. The number is instead bound to the
		// row's dial icon. If "phone" is missing, the icon's listener is cleared.
		adapter.addField(new FieldMap("phone", R.id.phone_txt){
				@Override
				public Object fix(View itemV, Integer position, Object value , Object data){
					JSONObject json = (JSONObject) data;
					ImageView img = (ImageView) itemV.findViewById(R.id.contact_phone);
					try {
						// Declared final so the click listener captures the number of the row
						// being bound.
						final String mPhone = json.getString("phone");
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_DIAL only opens the dialer with the number filled in, so
								// the user still has to place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mPhone)); 
								startActivity(intent);
							}
						});
					} catch (JSONException e) {
						img.setOnClickListener(null);
						e.printStackTrace();
					}
					return "";
				}
		});
		listV.setAdapter(adapter);
		
		listV.setOnEmptyDataListener(new OnEmptyDataListener() {
			@Override
			public void onEmpty(boolean showeEptyView) {
				findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
			}
		});
		
	}

	/**
	 * Returns "date_time" without seconds, e.g. a value ending in 14:05:37 comes back ending in
	 * 14:05. A missing key leaves time empty, which fails to parse. Any parse failure returns an
	 * empty string.
	 */
	private String getDateTime(JSONObject json) {
		String time = "";
		try {
			time = json.getString("date_time");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String newDate = "";
		SimpleDateFormat	sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			SimpleDateFormat	sdf2= new SimpleDateFormat("yyyy-MM-dd HH:mm");
			newDate = sdf2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		   return newDate;
	}
}
