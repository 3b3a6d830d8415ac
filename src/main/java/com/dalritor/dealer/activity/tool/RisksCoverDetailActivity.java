/*
 * Shows one insurance purchase record, passed in as a string map under the Intent extra record.
 * onCreate only sets the layout. initView reads the map, then looks up the seven TextViews and
 * fills each one from its matching key.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;

import java.util.Map;

public class RisksCoverDetailActivity extends DealerBaseActivity {

	private Button backImg;
	private TextView startDate, operateDate, endDate, licenseNo, companyCode, policyNo, riskType;
	private Map<String, String> record;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_risks_cover_detail);
	}

	@Override
	public void initView() {
		setTitle("购险记录详情");

		Intent intent = getIntent();
		record = (Map<String, String>) intent.getExtras().get("record");

		// getViews must run before setTexts, because setTexts writes into the fields that getViews
		// assigns.
		getViews();
		setTexts();
	}

	private void getViews() {
		startDate = (TextView) findViewById(R.id.start_date);
		operateDate = (TextView) findViewById(R.id.operate_date);
		endDate = (TextView) findViewById(R.id.end_date);
		licenseNo = (TextView) findViewById(R.id.license_no);
		companyCode = (TextView) findViewById(R.id.company_code);
		policyNo = (TextView) findViewById(R.id.policy_no);
		riskType = (TextView) findViewById(R.id.risk_type);
	}

	private void setTexts() {
		// Keys are matched exactly, so the map must use StartDate and not startDate.
		startDate.setText(record.get("StartDate"));
		operateDate.setText(record.get("OperateDate"));
		endDate.setText(record.get("EndDate"));
		licenseNo.setText(record.get("LicenseNo"));
		companyCode.setText(record.get("CompanyCode"));
		policyNo.setText(record.get("PolicyNo"));
		riskType.setText(record.get("RiskType"));
	}
}
