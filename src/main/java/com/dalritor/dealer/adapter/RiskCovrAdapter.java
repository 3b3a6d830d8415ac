/*
 * Reuses InsuranceAdapter's binding with its own row layout, the start_date view and the StartDate
 * key.
 */
package com.dalritor.dealer.adapter;

import android.content.Context;

import com.dalritor.dealer.R;

/**
 * Risk cover (purchase) records of an insurance query: each row shows the start date, licence
 * number and risk type.
 */
public class RiskCovrAdapter extends InsuranceAdapter {

	public RiskCovrAdapter(Context context) {
		super(context, R.layout.list_risk_cover_record, R.id.start_date, "StartDate");
	}
}
