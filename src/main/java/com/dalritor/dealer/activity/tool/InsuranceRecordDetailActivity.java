/*
 * Shows every field of one claim record, which InsuranceActivity passes as a string map under the
 * "record" extra. initView casts that extra, getViews binds the text views, and then setTexts
 * copies each map value into its view by key. getViews must run before setTexts, because setTexts
 * writes into the views it binds.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;

import java.util.Map;

public class InsuranceRecordDetailActivity extends DealerBaseActivity {
	/**
	 * Each view shows one key of the record map. The view name and the key it shows are paired
	 * only inside setTexts.
	 */
	private TextView reportDate, startDate, operateDate, endDate, claimQueryNo,
			claimStatus, licenseNo, estimateLoss, sumPaid, cliamDate,
			endCaseDate, damageDate, companyCode, policyNo, riskType,
			driverName,IndemnityDuty;
	private Button backImg;
	private Map<String, String> record;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_record_detail);
	}

	@Override
	public void initView() {
		setTitle("出险记录详情");
		Intent intent = getIntent();
		// Requires the activity to be started with extras that contain "record". The raw Map cast
		// relies on the sender putting a string map there.
		record = (Map) intent.getExtras().get("record");
		getViews();
		setTexts();
	}

	private void getViews() {
		reportDate = (TextView) findViewById(R.id.report_date);
		startDate = (TextView) findViewById(R.id.start_date);
		operateDate = (TextView) findViewById(R.id.operate_date);
		endDate = (TextView) findViewById(R.id.end_date);
		claimQueryNo = (TextView) findViewById(R.id.claim_query_no);
		claimStatus = (TextView) findViewById(R.id.claim_status);
		licenseNo = (TextView) findViewById(R.id.license_no);
		estimateLoss = (TextView) findViewById(R.id.estimated_loss);
		sumPaid = (TextView) findViewById(R.id.sum_paid);
		cliamDate = (TextView) findViewById(R.id.claim_date);
		endCaseDate = (TextView) findViewById(R.id.end_case_date);
		damageDate = (TextView) findViewById(R.id.damage_date);
		companyCode = (TextView) findViewById(R.id.company_code);
		policyNo = (TextView) findViewById(R.id.policy_no);
		riskType = (TextView) findViewById(R.id.risk_type);
		driverName = (TextView) findViewById(R.id.driver_name);
		reportDate = (TextView) findViewById(R.id.report_date);
		IndemnityDuty=(TextView) findViewById(R.id.IndemnityDuty);
	}

	/**
	 * Keys are matched case-sensitively against the names in the server JSON. For example, the
	 * end-case date is read as "EndcaseDate", with a lowercase c.
	 */
	private void setTexts() {
		reportDate.setText(record.get("ReportDate"));
		startDate.setText(record.get("StartDate"));
		operateDate.setText(record.get("OperateDate"));
		endDate.setText(record.get("EndDate"));
		claimQueryNo.setText(record.get("ClaimQueryNo"));
		claimStatus.setText(record.get("ClaimStatus"));
		licenseNo.setText(record.get("LicenseNo"));
		estimateLoss.setText(record.get("EstimateLoss"));
		sumPaid.setText(record.get("SumPaid"));
		cliamDate.setText(record.get("ClaimDate"));
		endCaseDate.setText(record.get("EndcaseDate"));
		damageDate.setText(record.get("DamageDate"));
		companyCode.setText(record.get("CompanyCode"));
		policyNo.setText(record.get("PolicyNo"));
		riskType.setText(record.get("RiskType"));
		driverName.setText(record.get("DriverName"));
		reportDate.setText(record.get("ReportDate"));
		IndemnityDuty.setText(record.get("IndemnityDuty"));
	}
}
