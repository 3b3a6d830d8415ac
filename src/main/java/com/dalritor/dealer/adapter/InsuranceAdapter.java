/*
 * Binds a list of string maps to rows and caches each row's text views in a ViewHolder kept in the
 * row's tag. The constructor picks the layout, the date view id and the date key, so a subclass
 * changes only those three. The licence, risk type and paid views are found by fixed ids in every
 * layout. setData swaps the list and redraws.
 */
package com.dalritor.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritor.dealer.R;

import java.util.List;
import java.util.Map;

/**
 * Claim records of an insurance query: each row shows the claim date, licence number, risk type
 * and the sum paid. RiskCovrAdapter shows the purchase records through it, with their own row.
 */
public class InsuranceAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	/**
	 * Null until setData; getCount treats null as an empty list.
	 */
	List<Map<String, String>> mDatas;

	private final int layout;
	private final int dateId;
	private final String dateKey;

	public InsuranceAdapter(Context context) {
		// Claim rows use list_insurance_record, its claim_date view and the ClaimDate key.
		this(context, R.layout.list_insurance_record, R.id.claim_date, "ClaimDate");
	}

	protected InsuranceAdapter(Context context, int layout, int dateId, String dateKey) {
		mInflater = LayoutInflater.from(context);
		this.layout = layout;
		this.dateId = dateId;
		this.dateKey = dateKey;
	}

	public void setData(List<Map<String, String>> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.dateT = (TextView) convertView.findViewById(dateId);
			holder.licenseT = (TextView) convertView.findViewById(R.id.license_no);
			holder.typeT = (TextView) convertView.findViewById(R.id.risk_type);
			holder.paidT = (TextView) convertView.findViewById(R.id.sum_paid);
			// The holder is stored on the row, so a reused row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> record = getItem(position);
		// A missing key gives null from Map.get, and TextView shows null text as empty.
		holder.dateT.setText(record.get(dateKey));
		holder.licenseT.setText(record.get("LicenseNo"));
		holder.typeT.setText(record.get("RiskType"));
		// A layout with no sum_paid view leaves paidT null, and such rows show no paid sum.
		if (holder.paidT != null) {
			holder.paidT.setText(record.get("SumPaid"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView dateT;
		TextView licenseT;
		TextView typeT;
		TextView paidT;
	}
}
