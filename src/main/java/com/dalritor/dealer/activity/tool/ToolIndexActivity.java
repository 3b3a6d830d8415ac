/*
 * Acts as a tool menu: initView registers this activity as the click listener on five entry views.
 * onClick then opens the tool screen that matches the tapped view and logs the step through
 * StepRecord with a fixed label.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.util.StepRecord;

public class ToolIndexActivity extends DealerBaseActivity implements View.OnClickListener {

	View guzhi_buyV, guzhi_sellV, recordV, accessV, illegalV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_index_activity);
	}

	@Override
	public void initView() {
		setTitle("工具箱");

		guzhi_buyV = findViewById(R.id.guzhi_buy);
		guzhi_sellV = findViewById(R.id.guzhi_sell);
		recordV = findViewById(R.id.record);
		accessV = findViewById(R.id.access);
		illegalV = findViewById(R.id.illegal);

		guzhi_buyV.setOnClickListener(this);
		guzhi_sellV.setOnClickListener(this);
		recordV.setOnClickListener(this);
		accessV.setOnClickListener(this);
		illegalV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, and an id outside the five cases does nothing.
		switch (v.getId()) {
		case R.id.guzhi_buy:
			Intent it = new Intent(self, AssessmentActivity.class);
			// Both valuation entries open AssessmentActivity and are told apart by the type extra:
			// 1 for buying, 2 for selling.
			it.putExtra("type", 1);
			startActivity(it);

			// Each branch records its step only after starting the activity, passing an empty
			// final argument.
			StepRecord.recordStep(self, "B工具箱-买车估值", "");
			break;
		case R.id.guzhi_sell:
			Intent it2 = new Intent(self, AssessmentActivity.class);
			it2.putExtra("type", 2);
			startActivity(it2);

			StepRecord.recordStep(self, "B工具箱-卖车估值", "");
			break;
		case R.id.record:
			Intent it3 = new Intent(self, InsuranceActivity.class);
			startActivity(it3);

			StepRecord.recordStep(self, "B工具箱-出险记录查询", "");
			break;
		case R.id.access:
			Intent it4 = new Intent(self, AccessToCityActivity.class);
			startActivity(it4);

			StepRecord.recordStep(self, "B工具箱-准入标准查询", "");
			break;
		case R.id.illegal:
			Intent it5 = new Intent(self, LicenceActivity.class);
			startActivity(it5);

			StepRecord.recordStep(self, "B工具箱-车辆违章查询", "");
			break;

		}
	}

}
