/*
 * Lists the dealer's cars for sale through a paging MyshopAdapter and lets the user mark selected
 * cars as sold. The right-hand title text is both the button and the mode flag. It is visible only
 * when the loaded data holds a car whose status is false. The first tap turns on check boxes and
 * relabels it "完成"; a tap on "完成" submits. After a successful submit, selection mode is reset and
 * the list reloads.
 */
package com.dalritor.dealer.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.adapter.MyshopAdapter;
import com.dalritor.dealer.util.StepRecord;

import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

import org.json.JSONArray;
import org.json.JSONException;

public class MyShopActivity extends DealerBaseActivity {
	NetRefreshAndMoreListView listV;
	MyshopAdapter adapter;
	TextView titlteRightT;
	/**
	 * Written by checkNoSellCar, then read by the load callback to decide whether the title action
	 * is visible.
	 */
	boolean hasNoSellCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshop);
	}

	@Override
	public void initView() {
		setTitle("我的店铺");
		titlteRightT = (TextView) findViewById(R.id.right_text);
		titlteRightT.setText("标记为售出");
		// Stays hidden until a load finds at least one car with a false status.
		titlteRightT.setVisibility(View.GONE);
		titlteRightT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The current label decides the action, so the label and the adapter's check mode
				// must change together.
				if (titlteRightT.getText().toString().equals("完成")) {
					sumbit();
				} else {
					adapter.showCheck(true);
					titlteRightT.setText("完成");
				}
			}
		});

		listV = (NetRefreshAndMoreListView) findViewById(R.id.listview);
		listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {

			@Override
			public void onEmpty(boolean showeEptyView) {
				findViewById(R.id.empty).setVisibility(
						showeEptyView ? View.VISIBLE : View.GONE);
			}
		});
		adapter = new MyshopAdapter("https://api.dealer-app.example/mobile/dealer/dealer-sale-car-list/", self,
				R.layout.item_myshop_list);
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				// The JSON array is rebuilt from adapter.mVaules after every successful load, so
				// visibility follows the loaded data.
				JSONArray jsa = new JSONArray(adapter.mVaules);
				checkNoSellCar(jsa);
				titlteRightT.setVisibility(hasNoSellCar ? View.VISIBLE
						: View.GONE);
			}
		});
		adapter.fromWhat("car_list");
		listV.setAdapter(adapter);
		// The first page loads behind a dialog.
		adapter.showNextInDialog();
	}

	private void sumbit() {
		String carids = adapter.getCheckCarIds();
		// With nothing checked, no request is sent and selection mode stays on.
		if (TextUtils.isEmpty(carids)) {
			showToast("你未选择需要标记的车辆");
		} else {
			DhNet net = new DhNet("https://api.dealer-app.example/mobile/dealer/set-car-sold/");
			net.addParam("car_ids", carids);
			net.doPostInDialog("提交中...", new NetTask(self) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					// Only a success changes state. On failure the checks and the "完成" label
					// remain.
					if (response.isSuccess()) {
						showToast("标记成功!");
						adapter.showCheck(false);
						adapter.cleanCheck();
						titlteRightT.setText("标记为售出");
						// The reload triggers the load callback, which recomputes whether the
						// title action shows.
						adapter.refreshDialog();
						StepRecord.recordStep(self, "B我的店铺-标记已出售", "");

					}
				}
			});
		}

	}

	public boolean checkNoSellCar(JSONArray jsa) {
		// The flag is reset before the scan so a result from an earlier load cannot persist. For
		// example, statuses [true, false] give true, while all true or an empty list give false.
		// An element that throws JSONException is skipped.
		hasNoSellCar = false;
		for (int i = 0; i < jsa.length(); i++) {
			try {
				if (!JSONUtil.getBoolean(jsa.getJSONObject(i), "status")) {
					hasNoSellCar = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return hasNoSellCar;
	}
}
