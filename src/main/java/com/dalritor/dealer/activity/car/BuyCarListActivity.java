/*
 * Shows a paged network list of cars offered for collection and opens a detail screen when a row
 * is tapped. initView builds a NetJSONAdapter that reads rows from "car_list", binds city, logo,
 * date and title, and uses a FieldMap hook to fill mileage, year, price and a status marker.
 * Tapping a row sets that row's "status" to true in the adapter's JSON, and a delayed Handler
 * message then redraws the list so the marker appears.
 */
package com.dalritor.dealer.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.util.StepRecord;

import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCarListActivity extends DealerBaseActivity {
	NetJSONAdapter adapter;
	NetRefreshAndMoreListView listV;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there; any message,
	 * whatever its what value, causes one redraw of the list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycar_list);

	}

	@Override
	public void initView() {
		setTitle("公平价收车");
		listV = (NetRefreshAndMoreListView) findViewById(R.id.listview);
		listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {

			@Override
			public void onEmpty(boolean showeEptyView) {
				findViewById(R.id.empty).setVisibility(
						showeEptyView ? View.VISIBLE : View.GONE);
			}

		});
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped position is lowered by one before the adapter lookup, so list
				// position 1 reads adapter item 0.
				JSONObject jo = (JSONObject) adapter.getItem(position - 1);
				final String sell_service_id = JSONUtil.getString(jo,
						"sell_service_id");
				Intent it = new Intent(self, CarDetailNoPicActivity.class);
				it.putExtra("sell_service_id", sell_service_id);
				// The status extra is read here, before the put below overwrites the same key with
				// true.
				it.putExtra("status", JSONUtil.getString(jo, "status"));
				startActivity(it);
				StepRecord.recordStep(self, "B公平价收车-车辆详情2", "");
				try {
					jo.put("status", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// After a one-second delay the list redraws; the fix hook then reads status true
				// and shows the marker on this row.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		});
		adapter = new NetJSONAdapter("http://api.carsite.example/mobile/dealer/collect-car-list/", self,
				R.layout.item_buy_car_list);
		adapter.fromWhat("car_list");
		adapter.addField("city", R.id.city);
		adapter.addField("brand_logo", R.id.pic, "carpic");
		adapter.addField("pub_time", R.id.date);
		adapter.addField(new FieldMap("title", R.id.carName) {

			@Override
			public Object fix(View itemV, Integer position, Object o, Object jo) {
				JSONObject json = (JSONObject) jo;
				View statusI = itemV.findViewById(R.id.status);
				statusI.setVisibility(JSONUtil.getBoolean(json, "status")?View.VISIBLE:View.GONE);
				String mile = JSONUtil.getString(json, "mile");
				String year = JSONUtil.getString(json, "year");
				ViewUtil.bindView(itemV.findViewById(R.id.des), mile+"万公里  "+year+"年上牌");
				
				ViewUtil.bindView(itemV.findViewById(R.id.price), "￥"+JSONUtil.getString(json, "eval_price")+"万元");
				return o;
			}
		});
		adapter.setOnTempLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				StepRecord.recordStep(self, "B首页-公平价收车", "");
			}
		});

		listV.setAdapter(adapter);

	}

}
